package com.lorvatix.mobile.pdfreader;

import android.content.res.Configuration;
import android.graphics.RectF;

import com.lorvatix.mobile.pdfreader.core.CFCAPDFPageInfo;
import com.lorvatix.mobile.pdfreader.render.RenderTask;
import com.lorvatix.mobile.pdfreader.util.FloatUtils;

/**
 * Decides which pages to render or reuse from the cache for the visible area and its neighbours.
 */
class PagePreloader {
    private CFCAPDFView view;
    private int requestId;

    // offsets of the view's position on the document
    private float offsetX;
    private float offsetY;

    // visible portion of the document
    private RectF visibleRect = new RectF();

    private int currentPage;

    public PagePreloader(CFCAPDFView viewForPdf) {
        this.view = viewForPdf;
    }

    /**
     * The request id becomes the render priority. Only renders at minimum zoom may be cached, and
     * ARGB output is kept only in best quality.
     */
    private void renderPage(CFCAPDFPageInfo pageInfo, float zoom, int requestId) {
        RenderTask renderTask = new RenderTask(view.document, pageInfo,
                this.view.renderHandler);
        renderTask.setKeepArgb(this.view.isBestQuality());
        renderTask.setShouldCache(this.isAtMinZoom(zoom));
        renderTask.setPriority(requestId);
        this.view.submitRenderTask(renderTask);
    }

    private boolean isAtMinZoom(float zoom) {
        return FloatUtils.isEqual(zoom, this.view.getMinZoom());
    }

    private boolean isValidPage(int page) {
        return page >= 0 && page < this.view.getPageCount();
    }

    /**
     * Return true if it requests a preload for a specified page
     */
    private boolean preparePage(int page, boolean containsPage, float zoom) {
        // An out-of-range page returns false, which ends the callers' loops.
        if (!isValidPage(page)) {
            return false;
        }
        float pageWidth = view.document.getPageWidth(page);
        float pageHeight = view.document.getPageHeight(page);

        float displayedWidth = zoom * pageWidth;
        float displayedHeight = zoom * pageHeight;

        float documentYOffset = zoom * view.document.getPageOffset(page, true);
        float documentXOffset = zoom * view.document.getPageOffset(page, false);

        RectF clip = new RectF();
        RectF pageRect = new RectF();

        if (this.view.isVerticalContinuous()) {
            pageRect.set(0, documentYOffset, displayedWidth, documentYOffset
                    + displayedHeight);
        } else {
            pageRect.set(documentXOffset, 0, documentXOffset + displayedWidth,
                    displayedHeight);
        }

        // With containsPage set, the intersection test is skipped and clip stays empty unless zoom
        // is the minimum. Callers passing true therefore pass the minimum zoom, or the call
        // returns false.
        if (containsPage || clip.setIntersect(pageRect, this.visibleRect)) {
            //当前为适应窗口时，使用整页而不是可见区域作为clip。
            if(isAtMinZoom(zoom)){
                clip.set(pageRect);
            }
            // A clip that rounds to zero width or height is not rendered.
            if (FloatUtils.round(clip.width()) == 0 || FloatUtils.round(clip.height()) == 0) {
                return false;
            }
            // Converts the clip from document coordinates to coordinates within the page.
            if (this.view.isVerticalContinuous()) {
                clip.offset(0, -documentYOffset);
            } else {
                clip.offset(-documentXOffset, 0);
            }
            CFCAPDFPageInfo pageInfo = new CFCAPDFPageInfo(displayedWidth,
                    displayedHeight, page, clip, zoom);
            // A cached page is reactivated with the new order; otherwise it is rendered. Either
            // way the id advances, so each page gets its own order.
            if (!this.view.pageCache.activatePage(pageInfo, this.requestId)) {
                this.renderPage(pageInfo, zoom, this.requestId);
            }
            ++this.requestId;
            return true;
        } else {
            return false;
        }

    }

    /**
     * The count of visible pages from the current page that are prepared at
     * the current zoom level.
     */
    private int countPagesAhead() {
        // Counts consecutive visible pages from the current one and stops at the first page that
        // is invalid or not visible.
        int nPages = 0;
        int pageIndex = 0;
        do {
            if (!this.preparePage(this.currentPage + pageIndex, false, this.view.getZoom())) {
                break;
            }
            ++pageIndex;
            ++nPages;
        } while (true);
        return nPages;
    }

    private int currentTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    public void updateVisiblePages() {
        int envisagePages = 2;
        // In landscape with vertical continuous mode, only one page is preloaded.
        if (view.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (this.view.isVerticalContinuous()) {
                envisagePages = 1;
            }
        }
        // Offsets are zero or negative while scrolled, so they are negated: -300 becomes 300, and
        // positive offsets become 0.
        offsetX = -FloatUtils.min(this.view.getCurrentXOffset(), 0.0F);
        offsetY = -FloatUtils.min(this.view.getCurrentYOffset(), 0.0F);

        // set the coordination of the visible area
        visibleRect.set(offsetX, offsetY, offsetX
                + this.view.getWidth(), offsetY + this.view.getHeight());

        if (this.view.isVerticalContinuous()) {
            this.currentPage = this.view.document
                    .getPage(view.toDocumentOffset(offsetY), true);
        } else {
            this.currentPage = this.view.document
                    .getPage(view.toDocumentOffset(offsetX), false);
        }
        // The large constant keeps ids for visible pages above the ones used for the neighbours
        // below, so visible pages win in priority and in cache order.
        this.requestId = 268435457 + this.currentTimeSeconds();
        int pagesAhead = this.countPagesAhead();

        this.requestId = this.currentTimeSeconds() + 1;
        if (this.view.getScrollDir()
                .equals(CFCAPDFView.ScrollDir.END)
                || this.view.getScrollDir().equals(
                CFCAPDFView.ScrollDir.NONE)) {
            int lastIndex = 0;
            if (this.isAtMinZoom(this.view.getZoom())) {
                lastIndex = pagesAhead;
            }
            // Prepares pages after the visible ones, from the farthest down but not past the last
            // page, and stops at the first failure. With 2 envisaged pages, 1 page ahead and
            // minimum zoom, lastIndex is 1 and pages current+2 and current+1 are prepared.
            for (int current = Math.min(envisagePages + pagesAhead, this.view.getPageCount() - this.currentPage); current
                    - 1 >= lastIndex
                    && this.preparePage(this.currentPage + current - 1,
                    true, this.view.getMinZoom()); --current) {
            }
        } else {
            if (this.isAtMinZoom(this.view.getZoom())) {
                pagesAhead = 0;
            }
            // Prepares pages before the current one, not before the first page. With 2 envisaged
            // pages and 0 pages ahead, pageIndex runs -1..0, so pages current-2 and current-1 are
            // prepared.
            for (int pageIndex = Math.max(-envisagePages + 1, 1 - this.currentPage); pageIndex <= pagesAhead
                    && this.preparePage(this.currentPage + pageIndex - 1,
                    true, this.view.getMinZoom()); ++pageIndex) {
            }
        }
    }
}
