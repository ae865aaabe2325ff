/*
 * Renders one patch of a PDF page into a bitmap and shades the page's widget rectangles over it in
 * translucent gray. The patch rectangle sets both the bitmap size and the region requested from
 * the document. Widget rectangles are fetched at the document's optimal zoom times the page info's
 * zoom, clipped to the patch and shifted into bitmap coordinates. Unless the task keeps ARGB, the
 * bitmap is copied to RGB_565 and the original recycled before the page object is built.
 */
package com.lorvatix.mobile.pdfreader.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lorvatix.mobile.pdfreader.core.CFCAPDFDocument;
import com.lorvatix.mobile.pdfreader.core.CFCAPDFPage;
import com.lorvatix.mobile.pdfreader.core.CFCAPDFPageInfo;

public class WidgetPageRenderer implements PageRenderer {
    private final Paint highlightPaint;

    public WidgetPageRenderer() {
        this.highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.highlightPaint.setStyle(Paint.Style.FILL);
        // Alpha 0x80 is 128 of 255, so the gray shade is about half transparent.
        this.highlightPaint.setColor(0x80444444);
    }

    // Draws the part of the widget rectangle that falls inside the rendered patch
    private void drawWidgetArea(RectF widgetRect, Canvas canvas, Rect patch) {
        RectF patchRect = new RectF(patch);
        RectF intersect = new RectF();
        if (intersect.setIntersect(patchRect, widgetRect)) {
            // With patch (200,300)-(400,500) and widget (250,350)-(600,450), the intersection is
            // (250,350)-(400,450). After the shift it becomes (50,50)-(200,150) in bitmap
            // coordinates.
            intersect.offset(-patch.left, -patch.top);
            canvas.drawRect(intersect, highlightPaint);
        }
    }

    @Override
    public CFCAPDFPage render(RenderTask task) {
        CFCAPDFDocument document = task.getDocument();
        CFCAPDFPageInfo pageInfo = task.getPageInfo();
        Rect patch = pageInfo.getPatch();

        // A patch with zero width or height makes createBitmap throw. RenderThread then delivers
        // that exception as an error.
        Bitmap bitmap = Bitmap.createBitmap(patch.width(), patch.height(), Bitmap.Config.ARGB_8888);
        document.renderPage(bitmap,
                pageInfo.getPage(), pageInfo.getPageWidth(), pageInfo.getPageHeight(),
                patch.left, patch.top, patch.width(), patch.height());

        float optimalZoom = document.getOptimalZoom(pageInfo.getPage());
        // For example, an optimal zoom of 1.5 and a page zoom of 2 look up the widgets at 3.
        float zoom = optimalZoom * pageInfo.getZoom();
        RectF[] widgetArea = document.getFixedWidgetArea(pageInfo.getPage(), zoom);

        // No Canvas is created when there are no widget rectangles.
        if (widgetArea != null && widgetArea.length > 0) {
            Canvas canvas = new Canvas(bitmap);
            for (RectF widgetRect : widgetArea) {
                drawWidgetArea(widgetRect, canvas, patch);
            }
        }

        if (!task.keepArgb()) {
            // RGB_565 takes 2 bytes per pixel instead of 4 and drops alpha. The ARGB original is
            // recycled once the copy exists.
            Bitmap rgbBitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
            bitmap.recycle();
            bitmap = rgbBitmap;
        }

        // The widget rectangles are passed on as fetched, even when null.
        return CFCAPDFPage.newInstance(pageInfo, widgetArea, bitmap);
    }
}
