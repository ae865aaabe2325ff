/*
 * Drives the contract PDF screen and the PDF component under Robolectric, serving PDFs built with
 * PDFBox from a MockWebServer and recording JS events through JsRecorder. setUp clears the
 * renderer singleton, every CFCApdfVC still registered with ActivityCollector and the PdfManager
 * component, so each test starts with none of them. Each test then opens a screen or mounts a
 * component and lets the download run. shows idles the main looper until the view reports the page
 * count and has drawn a page. The server's request count and the number of files in the download
 * directory show what was fetched and what was kept.
 */
package com.zensanex;

import static com.zensanex.JsRecorder.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.lorvatix.mobile.pdfreader.CFCAPDFView;
import com.lorvatix.mobile.pdfreader.render.RenderManager;
import com.zensanex.approot.ActivityCollector;
import com.zensanex.common.utility.PhoneHelper;
import com.zensanex.module.JumpActModule;
import com.zensanex.module.JumpActPackage;
import com.zensanex.module.PdfviewModule;
import com.zensanex.vc.CFCApdfVC;
import com.zensanex.view.PdfManager;
import com.zensanex.view.PdfView;
import com.zensanex.view.PdfviewPackage;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * The contract PDF jobs: the CFCApdfVC screen that JumpActModule opens and closes, and the
 * "PdfManager" component with PdfviewModule. Contracts are served by MockWebServer.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractPdfTest {

    /**
     * Both storage permissions, in the order the screen is expected to request them;
     * assertArrayEquals checks order too, and the same array is granted and passed back as the
     * permission answer.
     */
    private static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * JUnit builds a new instance for each test, so each test gets its own server and its request
     * count starts at zero.
     */
    private final MockWebServer server = new MockWebServer();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reinstalled in setUp as MainApplication.reactContext, so events recorded in one test don't
     * carry into the next.
     */
    private JsRecorder js;
    /**
     * Set only by mountPdfComponent; a test calling updateProperties or createView on it must
     * mount first.
     */
    private PdfManager manager;

    @Before
    public void setUp() throws IOException {
        server.start();
        js = JsRecorder.install();
        // Storage is reported as mounted before any screen or component looks for a place to write
        // the download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // statics the app keeps: the renderer (with its cache folder), open screens, the PDF component
        RenderManager.instance = null;
        // Removes one registered screen per pass and stops only when getActivity returns null, so
        // any number of leftover screens go.
        while (ActivityCollector.getActivity(CFCApdfVC.class) != null) {
            ActivityCollector.removeActivity(ActivityCollector.getActivity(CFCApdfVC.class));
        }
        PdfManager.destroy();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    @Test
    public void contractScreenOpensDownloadsShowsAndCloses() throws Exception {
        server.enqueue(pdf(2));
        // The package's first native module opens and closes the contract screen; js serves as its
        // React context.
        JumpActModule jump = (JumpActModule) new JumpActPackage().createNativeModules(js).get(0);
        String url = server.url("/contracts/c1.pdf").toString();
        // Robolectric only records the started intent; it is read back below and used to build the
        // screen by hand.
        jump.jumpToPdfVC(url);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CFCApdfVC.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // setup runs create, start, postCreate, resume and visible, so the screen is fully shown
        // before the permission checks.
        ActivityController<CFCApdfVC> screen = Robolectric.buildActivity(CFCApdfVC.class, intent).setup();
        CFCApdfVC vc = screen.get();
        assertEquals("合同信息", vc.customNavBar.titleView.getText().toString());
        // storage permission first; the download waits for the answer
        assertArrayEquals(STORAGE, shadowOf(vc).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, server.getRequestCount());
        shadowOf(app).grantPermissions(STORAGE);
        // 107 is the request code passed with the answer, and the two zeros are PERMISSION_GRANTED
        // for each entry of STORAGE; granting on the shadow first keeps later permission checks
        // consistent with this answer.
        vc.onRequestPermissionsResult(107, STORAGE, new int[]{0, 0});
        // The contract view is the container's first child; shows returns once it has two pages
        // drawn, by which time the download has been served.
        shows(contractView(vc), 2);
        // takeRequest returns the one recorded request, so its path confirms the URL given to
        // jumpToPdfVC was fetched as given.
        assertEquals("/contracts/c1.pdf", server.takeRequest().getPath());

        // Pausing alone sends PdfViewClose to JS, exactly once; closePdfVC then finishes the
        // screen from the module's side.
        screen.pause();
        assertEquals(1, js.payloads("PdfViewClose").size());
        jump.closePdfVC();
        assertTrue(vc.isFinishing());
    }

    @Test
    public void eachContractIsKeptUnderItsOwnNameAndNotFetchedAgain() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        server.enqueue(pdf(2));
        server.enqueue(pdf(3));
        String first = server.url("/contracts/a.pdf").toString();
        String second = server.url("/contracts/b.pdf").toString();
        // The two contracts differ in page count, so 2 then 3 pages show each screen displays its
        // own file and not the last one downloaded.
        shows(contractView(open(first)), 2);
        shows(contractView(open(second)), 3);
        // Reopening the first URL must still show two pages with only two requests served, and the
        // download directory holds one file per contract name.
        CFCApdfVC again = open(first);
        shows(contractView(again), 2);
        assertEquals(2, server.getRequestCount());
        assertEquals(2, new File(PhoneHelper.downloadDirectory()).list().length);

        // Back empties the container before finishing, so no PDF view is left attached.
        again.customNavBar.btnBack.performClick();
        assertEquals(0, ((ViewGroup) again.findViewById(R.id.pdf_contariner_grop)).getChildCount());
        assertTrue(again.isFinishing());
    }

    @Test
    public void pdfComponentDownloadsOnceWithTheLoadingDialogAndShowsThePdf() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        server.enqueue(pdf(2));
        PdfView view = mountPdfComponent(server.url("/contracts/c.pdf").toString());
        // Taken right after mounting, the latest dialog is the loading dialog the download shows.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // By the time the document is drawn the dialog is dismissed and exactly one file sits in
        // the download directory.
        shows((CFCAPDFView) view.findViewById(R.id.pdf_view_cfca), 2);
        assertFalse(loading.isShowing());
        assertEquals(1, new File(PhoneHelper.downloadDirectory()).list().length);

        // the same URL again: the file there is shown, nothing fetched, no dialog
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("pdfUrl", server.url("/contracts/c.pdf").toString())));
        assertEquals(1, server.getRequestCount());
        // The same dialog object is still the latest, so setting the same URL opened no new
        // loading dialog.
        assertEquals(loading, ShadowDialog.getLatestDialog());

        // a second component mounted while this one is gets a view of its own
        PdfView second = manager.createView(new ThemedReactContext(js, MainActivity.instance), null);
        MainActivity.instance.addContentView(second, new ViewGroup.LayoutParams(-1, -1));
        assertNotSame(view, second);
    }

    @Test
    public void pdfModuleLoadsIntoTheComponentRetriesAFailedDownloadAndStopsAfterDestroy() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // Served in order: the first loadPdf gets the 404, the retry gets the one-page PDF.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(pdf(1));
        PdfView view = mountPdfComponent(null);
        PdfviewModule module = (PdfviewModule) new PdfviewPackage().createNativeModules(js).get(0);
        String url = server.url("/contracts/d.pdf").toString();
        module.loadPdf(url);
        // loadPdf returns before the download ends: the first await waits for the request, the
        // second for the loading dialog to be dismissed after the failure.
        await("request", () -> server.getRequestCount() == 1);
        await("failure", () -> !ShadowDialog.getLatestDialog().isShowing());
        // the failed download leaves no directory in the file's place: the next call fetches again
        module.loadPdf(url);
        // One page shows the retry's body was displayed in the mounted component, after a second
        // request.
        shows((CFCAPDFView) view.findViewById(R.id.pdf_view_cfca), 1);
        assertEquals(2, server.getRequestCount());

        // After destoryPdf the component is cleared from PdfManager; idling the looper runs any
        // work the next loadPdf posted, and still no third request and no new view appear.
        module.destoryPdf();
        module.loadPdf(server.url("/contracts/e.pdf").toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(PdfManager.getPdfView());
        assertEquals(2, server.getRequestCount());
    }

    /** The component as React Native mounts it on the main screen, then its pdfUrl prop set. */
    private PdfView mountPdfComponent(String url) {
        // Built first because the component's context and parent come from MainActivity.instance.
        Robolectric.buildActivity(MainActivity.class).setup();
        manager = (PdfManager) new PdfviewPackage().createViewManagers(js).get(0);
        assertEquals("PdfManager", manager.getName());
        // Must come before createView, since a ThemedReactContext needs a CatalystInstance; null
        // offers no UIManagerModule.
        js.attachBridge(null);
        PdfView view = manager.createView(new ThemedReactContext(js, MainActivity.instance), null);
        MainActivity.instance.addContentView(view, new ViewGroup.LayoutParams(-1, -1));
        // null leaves pdfUrl unset, for the test that loads through PdfviewModule instead.
        if (url != null) {
            manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("pdfUrl", url)));
        }
        return view;
    }

    private CFCApdfVC open(String url) {
        // Starts the screen as JS would and builds the recorded intent into a resumed screen;
        // callers grant storage first, so the download starts without a permission answer.
        CFCApdfVC.startActivity(js, url);
        return Robolectric.buildActivity(CFCApdfVC.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static CFCAPDFView contractView(CFCApdfVC vc) {
        // getChildAt gives null while the container is still empty, and the cast lets that null
        // through.
        return (CFCAPDFView) ((ViewGroup) vc.findViewById(R.id.pdf_contariner_grop)).getChildAt(0);
    }

    /** Waits until the view has the document open with that many pages, and draws page patches. */
    private static void shows(CFCAPDFView view, int pages) {
        await("document of " + pages + " pages drawn", () -> {
            // Checked first so the canvas is drawn only once the view reports the expected page
            // count.
            if (view.getPageCount() != pages) return false;
            // The bitmap takes the view's own size, so the view must be laid out: createBitmap
            // rejects a zero width or height.
            Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
            view.draw(canvas);
            // Robolectric's legacy canvas records each draw as text; a bitmap drawn at x 0.0
            // matches " at (0.0,", the sign that a page patch was placed at the left edge.
            String drawn = ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDescription();
            return drawn.contains(" at (0.0,");
        });
    }

    private static MockResponse pdf(int pages) throws IOException {
        // Builds a blank PDF with that many 300 by 400 point pages; pages of 0 gives a document
        // with no pages.
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (int i = 0; i < pages; i++) {
                doc.addPage(new PDPage(new PDRectangle(300, 400)));
            }
            doc.save(out);
            // The bytes are copied into the Buffer before the try block closes doc and out.
            return new MockResponse().setBody(new Buffer().write(out.toByteArray()));
        }
    }
}
