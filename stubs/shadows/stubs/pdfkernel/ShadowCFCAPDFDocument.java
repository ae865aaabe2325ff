// Stands in for the PDF reader's native kernel (libcfcaMLog, libsmkernel, libcfcaSign: the CFCA PDF
// kernel, not to be had) behind CFCAPDFDocument's native methods: a Robolectric shadow that skips the
// System.loadLibrary block and hands on to Apache PDFBox. Open (with the user password), password
// check, page count and sizes, rendering a patch of a page into the Bitmap, form widget rectangles
// and clicks (AcroForm). Sealing and signature verification: plain failure code and empty list.
// Page units: PDF points from the page's top left corner, as the page is shown (rotation applied).
package stubs.pdfkernel;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.lorvatix.mobile.pdfreader.core.CFCAPDFDocument;
import com.lorvatix.mobile.pdfreader.signature.SignatureHandle;
import com.lorvatix.mobile.pdfreader.signature.VerifySignatureResult;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDChoice;
import org.apache.pdfbox.pdmodel.interactive.form.PDComboBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDListBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Loads the PDF with PDFBox in openDocument, which keeps the File so that verifyPasswordInternal
 * can reload it with a password when the first load failed for want of one. Until then document
 * stays null, the page count is 0 and the page getters throw IllegalStateException.
 * gotoPageInternal only sets currentPage, which the size getters and renderPageInternal then read,
 * with width and height swapped for pages turned by 90 or 270 degrees. Each open that succeeds,
 * including one still waiting for a password, takes the next value of a counter shared by all
 * instances, so handles start at 1 and 0 stays the failure value. Form widgets are found again on
 * each call by matching the AcroForm fields' widgets to the page's annotations.
 * passClickEventInternal sets the focused field and rectangle that the text, choice,
 * signature-state and rectangle getters read; these cast the field to the type they expect, so
 * they need a click that first hit a widget of that type.
 */
@Implements(value = CFCAPDFDocument.class, isInAndroidSdk = false)
public class ShadowCFCAPDFDocument {

    // WidgetType ordinals
    private static final int NONE = 0, TEXT = 1, LISTBOX = 2, COMBOBOX = 3, SIGNATURE = 4;
    // PassClickResultSignature.SignatureState ordinals
    private static final int UNSIGNED = 1, SIGNED = 2;

    private static final AtomicLong handles = new AtomicLong();

    private File file;
    private PDDocument document;
    private boolean needsPassword;
    private PDFRenderer renderer;
    private int currentPage;
    private PDField focusedField;
    private RectF focusedRect;

    @Implementation
    protected static void __staticInitializer__() {
        // the native libraries are not loaded
    }

    /**
     * 0 when the file is no PDF. An encrypted file opens too, waiting for its password.
     */
    @Implementation
    protected long openDocument(String filePath) {
        file = new File(filePath);
        try {
            setDocument(Loader.loadPDF(file));
        } catch (InvalidPasswordException e) {
            needsPassword = true;
        } catch (IOException e) {
            return 0;
        }
        return handles.incrementAndGet();
    }

    private void setDocument(PDDocument document) {
        this.document = document;
        this.renderer = new PDFRenderer(document);
    }

    @Implementation
    protected void closeDocumentInternal(long globals) {
        if (document != null) {
            try {
                document.close();
            } catch (IOException ignored) {
            }
            document = null;
        }
    }

    @Implementation
    protected boolean needsPasswordInternal() {
        return needsPassword;
    }

    @Implementation
    protected boolean verifyPasswordInternal(String password) {
        try {
            setDocument(Loader.loadPDF(file, password));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected int getPageCountsInternal() {
        return document == null ? 0 : document.getNumberOfPages();
    }

    @Implementation
    protected void gotoPageInternal(int pageIndex) {
        currentPage = pageIndex;
    }

    @Implementation
    protected float getPageWidthInternal() {
        return shownWidth(page(currentPage).getCropBox());
    }

    @Implementation
    protected float getPageHeightInternal() {
        return shownHeight(page(currentPage).getCropBox());
    }

    @Implementation
    protected float getOriginalPageWidthInternal() {
        return shownWidth(page(currentPage).getMediaBox());
    }

    @Implementation
    protected float getOriginalPageHeightInternal() {
        return shownHeight(page(currentPage).getMediaBox());
    }

    /**
     * Renders the current page at pageWidth x pageHeight pixels and puts the patch at (patchX,
     * patchY) of it into the bitmap, which is patchWidth x patchHeight.
     */
    @Implementation
    protected void renderPageInternal(Bitmap bitmap, int pageWidth, int pageHeight, int patchX, int patchY,
                                      int patchWidth, int patchHeight) throws IOException {
        PDPage page = page(currentPage);
        BufferedImage image = new BufferedImage(patchWidth, patchHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, patchWidth, patchHeight);
        // PDFBox first clears the page to the background colour: white paper
        graphics.setBackground(Color.WHITE);
        graphics.translate(-patchX, -patchY);
        renderer.renderPageToGraphics(currentPage, graphics,
                pageWidth / shownWidth(page.getCropBox()), pageHeight / shownHeight(page.getCropBox()));
        graphics.dispose();
        int[] pixels = image.getRGB(0, 0, patchWidth, patchHeight, null, 0, patchWidth);
        bitmap.setPixels(pixels, 0, patchWidth, 0, 0, patchWidth, patchHeight);
    }

    @Implementation
    protected RectF[] getFixedWidgetAreaInternal(int pageIndex, float zoomFactor) {
        List<RectF> rects = new ArrayList<>();
        for (Widget widget : widgets(pageIndex)) {
            RectF rect = widget.rect;
            rects.add(new RectF(rect.left * zoomFactor, rect.top * zoomFactor,
                    rect.right * zoomFactor, rect.bottom * zoomFactor));
        }
        return rects.toArray(new RectF[0]);
    }

    /**
     * Focuses the widget under the point, in page units; 1 when there is one.
     */
    @Implementation
    protected int passClickEventInternal(int pageIndex, float x, float y) {
        focusedField = null;
        focusedRect = null;
        for (Widget widget : widgets(pageIndex)) {
            if (widget.rect.contains(x, y)) {
                focusedField = widget.field;
                focusedRect = widget.rect;
                return 1;
            }
        }
        return 0;
    }

    @Implementation
    protected int getFocusedWidgetTypeInternal() {
        if (focusedField instanceof PDTextField) {
            return TEXT;
        } else if (focusedField instanceof PDListBox) {
            return LISTBOX;
        } else if (focusedField instanceof PDComboBox) {
            return COMBOBOX;
        } else if (focusedField instanceof PDSignatureField) {
            return SIGNATURE;
        }
        return NONE;
    }

    @Implementation
    protected String getFocusedWidgetTextInternal() {
        return ((PDTextField) focusedField).getValue();
    }

    @Implementation
    protected String[] getFocusedWidgetChoiceOptions() {
        return ((PDChoice) focusedField).getOptions().toArray(new String[0]);
    }

    @Implementation
    protected String[] getFocusedWidgetChoiceSelected() {
        return ((PDChoice) focusedField).getValue().toArray(new String[0]);
    }

    @Implementation
    protected int getFocusedWidgetSignatureState() {
        return ((PDSignatureField) focusedField).getSignature() == null ? UNSIGNED : SIGNED;
    }

    @Implementation
    protected RectF getFocusedWidgetRectF() {
        return new RectF(focusedRect);
    }

    /**
     * Sealing needs the CFCA kernel: a failure code.
     */
    @Implementation
    protected long signInternal(String watermarkSrcFile, String watermarkDestFile, String reason, String location,
                                String contact, int freeZone, int signType, int pageNumber, int centerX, int centerY,
                                byte[] image, byte[] zValue, SignatureHandle transformParameters) {
        return -1;
    }

    @Implementation
    protected ArrayList<VerifySignatureResult> verifyPKCS7Signature(String sign, String certHex) {
        return new ArrayList<>();
    }

    @Implementation
    protected ArrayList<VerifySignatureResult> verifyPKCS7SignatureWidget(String signatureHex, String certHex) {
        return new ArrayList<>();
    }

    private PDPage page(int pageIndex) {
        if (document == null) {
            throw new IllegalStateException("The document is not open");
        }
        return document.getPage(pageIndex);
    }

    private static boolean turned(PDPage page) {
        return page.getRotation() % 180 != 0;
    }

    private float shownWidth(PDRectangle box) {
        return turned(page(currentPage)) ? box.getHeight() : box.getWidth();
    }

    private float shownHeight(PDRectangle box) {
        return turned(page(currentPage)) ? box.getWidth() : box.getHeight();
    }

    private static class Widget {
        final PDField field;
        final RectF rect;

        Widget(PDField field, RectF rect) {
            this.field = field;
            this.rect = rect;
        }
    }

    /**
     * The form fields' widgets on the page, with their rectangles in page units.
     */
    private List<Widget> widgets(int pageIndex) {
        List<Widget> widgets = new ArrayList<>();
        PDPage page = page(pageIndex);
        // no fix-ups: they would build appearances, which needs fonts
        PDAcroForm form = document.getDocumentCatalog().getAcroForm(null);
        if (form == null) {
            return widgets;
        }
        try {
            Set<COSDictionary> onPage = new HashSet<>();
            for (PDAnnotation annotation : page.getAnnotations()) {
                onPage.add(annotation.getCOSObject());
            }
            for (PDField field : form.getFieldTree()) {
                for (PDAnnotationWidget widget : field.getWidgets()) {
                    if (onPage.contains(widget.getCOSObject()) && widget.getRectangle() != null) {
                        widgets.add(new Widget(field, shownRect(page, widget.getRectangle())));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return widgets;
    }

    /**
     * A rectangle of PDF user space as the page shows it, from its top left corner.
     */
    private static RectF shownRect(PDPage page, PDRectangle r) {
        PDRectangle box = page.getCropBox();
        float x0 = box.getLowerLeftX(), y0 = box.getLowerLeftY(), w = box.getWidth(), h = box.getHeight();
        float left = r.getLowerLeftX() - x0, right = r.getUpperRightX() - x0;
        float bottom = r.getLowerLeftY() - y0, top = r.getUpperRightY() - y0;
        switch ((page.getRotation() % 360 + 360) % 360) {
            case 90:
                return new RectF(bottom, left, top, right);
            case 180:
                return new RectF(w - right, bottom, w - left, top);
            case 270:
                return new RectF(h - top, w - right, h - bottom, w - left);
            default:
                return new RectF(left, h - top, right, h - bottom);
        }
    }
}
