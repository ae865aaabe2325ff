/*
 * Drives CFCAPDFView under Robolectric the way an app would. setUp places a fresh view in a
 * running Activity, and each test writes a PDF with PDFBox into its temporary folder. load chains
 * the builder calls and waits until the shared Listener has recorded something in heard; touch,
 * drag, pinch and tap feed MotionEvents through dispatchTouchEvent. Loads and renders finish on
 * other threads, so await polls the main looper against the wall clock, while idle moves the
 * paused looper's clock forward for gestures and animations. Assertions read heard, the view's
 * getters and its pageCache.
 */
package com.lorvatix.mobile.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lorvatix.mobile.pdfreader.core.CFCAPDFPage;
import com.lorvatix.mobile.pdfreader.exception.PasswordRequiredException;
import com.lorvatix.mobile.pdfreader.listener.OnErrorListener;
import com.lorvatix.mobile.pdfreader.listener.OnLoadCompleteListener;
import com.lorvatix.mobile.pdfreader.listener.OnPageChangeListener;
import com.lorvatix.mobile.pdfreader.listener.OnWidgetClickedListener;
import com.lorvatix.mobile.pdfreader.render.RenderManager;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The viewer as the app drives it: fromFile(...).onLoad(...).onError(...).load(view) on a view an
 * Activity shows, then touches. PDF pages are 300 x 400 points, filled red, green, blue, ...
 * The library needs nothing of the app: a plain Application hosts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CFCAPDFViewTest {

    /**
     * Pages cycle through opaque red, green and blue; pdf splits each ARGB int into channel floats
     * between 0 and 1.
     */
    private static final int[] COLORS = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;
    private CFCAPDFView view;
    /**
     * Each listener callback appends one string, in arrival order; tests compare its toString, for
     * example "[loaded 3, page 0/3]".
     */
    private final List<String> heard = new ArrayList<>();

    private final Listener listener = new Listener();

    @Before
    public void setUp() {
        // one renderer per test, with this test's cache folder
        RenderManager.instance = null;
        // setup() takes the Activity through create, start and resume, so the view can be laid
        // out.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new CFCAPDFView(activity);
        activity.setContentView(view);
        // Runs what setContentView queued on the main looper before any test begins.
        idle(0);
    }

    @Test
    public void opensDocumentAndReportsPageCount() throws Exception {
        // By now both the load and the first page change are in heard: load waits for the first
        // callback, then idles the looper once more.
        load(view, pdf(3, null, false), null);
        assertEquals("[loaded 3, page 0/3]", heard.toString());
        assertEquals(3, view.getPageCount());

        // Text in place of PDF data fails later, through onError; a file that does not exist makes
        // fromFile itself throw.
        File notPdf = folder.newFile("a.pdf");
        Files.write(notPdf.toPath(), "no pdf".getBytes());
        heard.clear();
        load(view, notPdf, null);
        assertTrue(heard.toString(), heard.get(0).startsWith("error IOException"));
        try {
            CFCAPDFView.fromFile(new File(folder.getRoot(), "missing.pdf"));
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void passwordIsAskedForAndChecked() throws Exception {
        File file = pdf(2, "secret", false);
        load(view, file, null);
        // Without a password, and then with a wrong one, the listener hears two different
        // messages.
        load(view, file, "wrong");
        assertEquals("[error PasswordRequiredException: Password is required,"
                + " error PasswordRequiredException: Password is wrong]", heard.toString());
        heard.clear();
        load(view, file, "secret");
        assertEquals("[loaded 2, page 0/2]", heard.toString());
        // Waiting for page 0's bitmap also checks that pages render from the decrypted file.
        await("page 0 rendered", () -> rendered(view, 0) != null);
    }

    @Test
    public void rendersPagesAndServesRevisitsFromTheCaches() throws Exception {
        File file = pdf(3, null, false);
        load(view, file, null);
        // Both of the first pages are awaited before either one is read.
        await("pages 0 and 1 rendered", () -> rendered(view, 0) != null && rendered(view, 1) != null);
        CFCAPDFPage first = rendered(view, 0);
        Bitmap bitmap = first.getRenderedBitmap();
        // The band fills page y 150 to 400 of 400, with the PDF origin at the bottom, so it covers
        // the top 62.5% of the bitmap and the centre falls inside it.
        assertEquals(COLORS[0], bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        // white paper between the band and the text, and the text dark on it
        assertEquals(Color.WHITE, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() * 3 / 4));
        // The text starts at x 20 with its baseline at y 40. The fractions 0.84 to 0.9 from the
        // top are page y 64 down to 40, and 0.07 to 0.6 across is x 21 to 180.
        assertTrue(hasDarkPixel(bitmap, 0.07f, 0.84f, 0.6f, 0.9f));
        // drawn at the page's place: below the 1 px gap, as wide as the view
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        String drawn = ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDescription();
        int w = view.getWidth();
        // The page is scaled to the view width w, so its height is w * 400 / 300; a 320 px view
        // gives 426.67, rounded to 427.
        assertTrue(drawn, drawn.contains(" at (0.0,1.0) with height=" + Math.round(w * 4 / 3f) + ".0 and width=" + w + ".0"));

        // to the end and back: page 0 comes back from the view's memory cache, not rendered again
        drag(view, -2000);
        // The drag goes far enough to reach the last of the three pages.
        await("page 2 rendered", () -> rendered(view, 2) != null);
        drag(view, 2000);
        idle(100);
        // Same object, so page 0 was not rendered again; the count then shows the cache holds a
        // single page-0 entry.
        assertSame(first, rendered(view, 0));
        assertEquals(1, view.pageCache.snapshotPages().stream().filter(p -> p.getPageInfo().getPage() == 0).count());

        // a second viewer of the same file reads page 0 from the disk cache (a decoded ARGB copy)
        assertEquals(Bitmap.Config.RGB_565, bitmap.getConfig());
        // A second view replaces the first as the Activity's content and loads the same file.
        CFCAPDFView second = new CFCAPDFView(activity);
        activity.setContentView(second);
        idle(0);
        load(second, file, null);
        await("page 0 from disk", () -> rendered(second, 0) != null);
        // The second view holds its own page object, not the first view's.
        assertNotSame(first, rendered(second, 0));
        // The first render was RGB_565, so this ARGB_8888 bitmap came from a different path.
        assertEquals(Bitmap.Config.ARGB_8888, rendered(second, 0).getRenderedBitmap().getConfig());
    }

    @Test
    public void dragAndFlingMoveTheDocumentAndLoadThePagesThere() throws Exception {
        load(view, pdf(8, null, false), null);
        drag(view, -200);
        // drag holds still for 300 ms before lifting, so the release speed is about zero and the
        // offset stays at the finger's travel, within half a pixel.
        assertEquals(-200, view.getCurrentYOffset(), 0.5f);

        long down = SystemClock.uptimeMillis();
        float y = 400;
        // Five 40 px moves 10 ms apart give about 4000 px/s upward at release, which the test
        // expects to start a fling.
        touch(view, MotionEvent.ACTION_DOWN, down, 160, y);
        for (int i = 0; i < 5; i++) {
            idle(10);
            touch(view, MotionEvent.ACTION_MOVE, down, 160, y -= 40);
        }
        idle(10);
        touch(view, MotionEvent.ACTION_UP, down, 160, y);
        float released = view.getCurrentYOffset();
        idle(3000);
        // carried on well past where the finger let go, pages on
        assertTrue(view.getCurrentYOffset() < released - 300);
        // With eight pages there is room for the fling to cross page 4 and report it.
        assertTrue(heard.toString(), heard.contains("page 4/8"));
        // Read after the fling has settled, so the awaited page is where the document stopped.
        int page = view.getCurrentPage();
        await("the page in view rendered", () -> rendered(view, page) != null);
    }

    @Test
    public void animatedJumpEndsOnThePageAndLoadsIt() throws Exception {
        load(view, pdf(8, null, false), null);
        // true animates the jump; 500 ms of looper time lets the animation finish before the page
        // is checked.
        view.jumpTo(5, true);
        idle(500);
        assertEquals(5, view.getCurrentPage());
        assertTrue(heard.toString(), heard.contains("page 5/8"));
        await("page 5 rendered", () -> rendered(view, 5) != null);
    }

    @Test
    public void layingTheDocumentOutAgainKeepsItsOptimalZoom() throws Exception {
        load(view, pdf(2, null, false), null);
        // The optimal zoom fits the 300-point page width to the view; a 320 px view gives 320 /
        // 300, about 1.067.
        assertEquals(view.getWidth() / 300f, view.document.getOptimalZoom(0), 0.001f);
        // as after a resize, without parsing the document again
        view.document.calculateOptimal(activity, view.getWidth(), view.getHeight(), true);
        // The value must come out of calculateOptimal unchanged.
        assertEquals(view.getWidth() / 300f, view.document.getOptimalZoom(0), 0.001f);
    }

    @Test
    public void pinchZoomsWithinItsLimits() throws Exception {
        load(view, pdf(2, null, false), null);
        long down = SystemClock.uptimeMillis();
        // Pointer 0 goes down first. Pointer 1 then goes down with its index shifted into the
        // action, which is how Android encodes a second finger.
        pinch(MotionEvent.ACTION_DOWN, down, 150, 1);
        pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, 150, 2);
        // The half spread grows from 150 to 300 and then to 3000. That asks for far more zoom than
        // allowed, so the zoom must clamp at getMaxZoom.
        for (float half : new float[]{300, 3000}) {
            pinch(MotionEvent.ACTION_MOVE, down, half, 2);
        }
        assertEquals(view.getMaxZoom(), view.getZoom(), 0.001f);
        // Going from 3000 back to 300 shrinks the spread tenfold below the maximum, and the zoom
        // must clamp at getMinZoom.
        pinch(MotionEvent.ACTION_MOVE, down, 300, 2);
        assertEquals(view.getMinZoom(), view.getZoom(), 0.001f);
        // Pointer 1 lifts, then pointer 0, so no finger is left down for later tests.
        pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, 300, 2);
        pinch(MotionEvent.ACTION_UP, down, 300, 1);
    }

    @Test
    public void doubleTapZoomsInAndRendersAtThatZoom() throws Exception {
        load(view, pdf(2, null, false), null);
        // Each tap is 50 ms down and 50 ms apart from the next, inside the platform's double-tap
        // window.
        for (int tap = 0; tap < 2; tap++) {
            long down = SystemClock.uptimeMillis();
            touch(view, MotionEvent.ACTION_DOWN, down, 100, 100);
            idle(50);
            touch(view, MotionEvent.ACTION_UP, down, 100, 100);
            idle(50);
        }
        // Gives the zoom animation time to finish.
        idle(500);
        assertEquals(view.getZoomAmount(), view.getZoom(), 0.001f);
        // A cache entry for page 0 at exactly getZoomAmount shows a new render at the new zoom.
        await("page 0 rendered zoomed", () -> view.pageCache.snapshotPages().stream().anyMatch(
                p -> p.getPageInfo().getPage() == 0 && p.getPageInfo().getZoom() == view.getZoomAmount()));
    }

    @Test
    public void tapOnFormWidgetReachesTheWidgetListener() throws Exception {
        load(view, pdf(1, null, true), null);
        heard.clear();
        // m maps page points to view pixels because pages scale to the view width; each y adds the
        // gap and is measured from the page top.
        float m = view.getWidth() / 300f;
        tap(150 * m, 1 + 75 * m);     // text field: 50,50 - 250,100 in page units
        tap(150 * m, 1 + 225 * m);    // unsigned signature field: 50,200 - 250,250
        tap(150 * m, 1 + 350 * m);    // no widget
        // The text field reports as normal and the signature field as unsigned, with its rectangle
        // in top-down page units; the third tap adds nothing.
        assertEquals("[normal 0, unsigned 0 RectF(50.0, 200.0, 250.0, 250.0)]", heard.toString());
    }

    /**
     * Every listener slot gets the one Listener. The wait ends when heard grows, through onLoad or
     * onError alike. The extra idle(0) then lets callbacks queued just after, such as the first
     * page change, run.
     */
    private void load(CFCAPDFView target, File file, String password) throws FileNotFoundException {
        int before = heard.size();
        CFCAPDFView.fromFile(file).password(password).onLoad(listener).onError(listener)
                .onPageChange(listener).onWidgetClick(listener).load(target);
        await("load", () -> heard.size() > before);
        idle(0);
    }

    /** Whether the part of the bitmap between those fractions of its size holds a near-black pixel. */
    private static boolean hasDarkPixel(Bitmap bitmap, float left, float top, float right, float bottom) {
        // Bounds are fractions of the bitmap size; a pixel counts as dark when its three channels
        // sum to below 150 of 765.
        for (int x = (int) (bitmap.getWidth() * left); x < bitmap.getWidth() * right; x++) {
            for (int y = (int) (bitmap.getHeight() * top); y < bitmap.getHeight() * bottom; y++) {
                int p = bitmap.getPixel(x, y);
                if (Color.red(p) + Color.green(p) + Color.blue(p) < 150) return true;
            }
        }
        return false;
    }

    private static CFCAPDFPage rendered(CFCAPDFView target, int page) {
        for (CFCAPDFPage p : target.pageCache.snapshotPages()) {
            // Recycled bitmaps are skipped, so a page whose bitmap was freed counts as not
            // rendered.
            if (p.getPageInfo().getPage() == page && !p.getRenderedBitmap().isRecycled()) {
                return p;
            }
        }
        return null;
    }

    private File pdf(int pages, String userPassword, boolean form) throws IOException {
        // The name comes from the folder's current entry count, so successive calls in a test
        // write doc0.pdf, doc1.pdf, and so on.
        File file = new File(folder.getRoot(), "doc" + folder.getRoot().list().length + ".pdf");
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage(new PDRectangle(300, 400));
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    int c = COLORS[i % COLORS.length];
                    // c >> 16 & 0xFF takes the red byte: for 0xFFFF0000 that is 255, giving 1.0f,
                    // with green and blue at 0.
                    content.setNonStrokingColor((c >> 16 & 0xFF) / 255f, (c >> 8 & 0xFF) / 255f, (c & 0xFF) / 255f);
                    // a coloured band over the top, white paper below it and dark text near the bottom
                    content.addRect(0, 150, 300, 250);
                    // Black is set after the fill, so only the text is dark.
                    content.fill();
                    content.beginText();
                    content.setNonStrokingColor(0f, 0f, 0f);
                    content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD), 36);
                    content.newLineAtOffset(20, 40);
                    content.showText("LEASE 8841");
                    content.endText();
                }
            }
            if (form) {
                PDAcroForm acroForm = new PDAcroForm(doc);
                doc.getDocumentCatalog().setAcroForm(acroForm);
                // PDF y counts from the bottom: 300 to 350 on a 400-point page is 50 to 100 from
                // the top, and the signature's 150 to 200 becomes 200 to 250, the rectangle the
                // listener reports.
                addField(doc.getPage(0), acroForm, new PDTextField(acroForm), new PDRectangle(50, 300, 200, 50));
                addField(doc.getPage(0), acroForm, new PDSignatureField(acroForm), new PDRectangle(50, 150, 200, 50));
            }
            if (userPassword != null) {
                // Only the user password varies; opening the file needs that password.
                StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", userPassword, new AccessPermission());
                policy.setEncryptionKeyLength(128);
                doc.protect(policy);
            }
            doc.save(file);
        }
        return file;
    }

    private static void addField(PDPage page, PDAcroForm form, PDField field, PDRectangle rect) throws IOException {
        // Partial names f0, f1 come from the field count, so no two fields clash.
        field.setPartialName("f" + form.getFields().size());
        // The field's first widget is placed on the page and added to its annotations, so the
        // viewer finds it at that spot.
        PDAnnotationWidget widget = field.getWidgets().get(0);
        widget.setRectangle(rect);
        widget.setPage(page);
        page.getAnnotations().add(widget);
        form.getFields().add(field);
    }

    /** A slow drag by dy: no fling. */
    private static void drag(CFCAPDFView target, float dy) {
        long down = SystemClock.uptimeMillis();
        // Upward drags start low at y 400 and downward ones high at 20.
        float x = 160, y = dy < 0 ? 400 : 20;
        touch(target, MotionEvent.ACTION_DOWN, down, x, y);
        idle(50);
        touch(target, MotionEvent.ACTION_MOVE, down, x, y + dy);
        idle(300);
        touch(target, MotionEvent.ACTION_MOVE, down, x, y + dy);
        idle(50);
        touch(target, MotionEvent.ACTION_UP, down, x, y + dy);
        idle(0);
    }

    private void tap(float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, x, y);
        idle(50);
        touch(view, MotionEvent.ACTION_UP, down, x, y);
        // 400 ms is longer than the double-tap timeout, so each tap is settled before the next tap
        // begins.
        idle(400);
    }

    private static void touch(CFCAPDFView target, int action, long down, float x, float y) {
        // All events of one gesture share the same down time; metaState is 0.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Two fingers, half apart on each side of the view's middle. */
    private void pinch(int action, long down, float half, int fingers) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits at the middle minus half and pointer 1 at the middle plus half, so
            // they are 2 * half apart.
            coords[i].x = view.getWidth() / 2f + (i == 0 ? -half : half);
            coords[i].y = view.getHeight() / 2f;
        }
        // Each event comes 20 ms of looper time after the last one.
        idle(20);
        // After the coordinates come metaState, buttonState, x and y precision (1, 1), deviceId,
        // edgeFlags, source and flags.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, fingers, props, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void idle(long millis) {
        // Moves the paused looper's clock, and SystemClock.uptimeMillis with it, then runs
        // whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until done: loads and renders finish on other threads. */
    private static void await(String what, BooleanSupplier done) {
        // A real 20-second limit, because worker threads run on wall time, not the looper clock.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: " + what);
            }
            // idle() runs posted callbacks without moving the clock; the 10 ms sleep gives worker
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private class Listener implements OnLoadCompleteListener, OnErrorListener, OnPageChangeListener,
            OnWidgetClickedListener {
        @Override
        public void onLoadCompleted(int numberOfPages) {
            heard.add("loaded " + numberOfPages);
        }

        @Override
        public void onError(Throwable t) {
            // Only PasswordRequiredException adds its message, so other errors show as the class
            // name alone, for example "error IOException".
            heard.add("error " + t.getClass().getSimpleName() + (t instanceof PasswordRequiredException ? ": " + t.getMessage() : ""));
        }

        @Override
        public void onPageChanged(int page, int pageCount) {
            heard.add("page " + page + "/" + pageCount);
        }

        @Override
        public void onSignedWidgetClicked(MotionEvent e, int pageIndex) {
            heard.add("signed " + pageIndex);
        }

        @Override
        public void onUnsignedWidgetClicked(MotionEvent e, int pageIndex, RectF rect) {
            // RectF prints its left, top, right and bottom.
            heard.add("unsigned " + pageIndex + " " + rect);
        }

        @Override
        public void onNormalWidgetClicked(MotionEvent e, int pageIndex) {
            heard.add("normal " + pageIndex);
        }

        @Override
        public void onNotSupportedWidgetClicked(MotionEvent e, int pageIndex) {
            heard.add("not supported " + pageIndex);
        }
    }
}
