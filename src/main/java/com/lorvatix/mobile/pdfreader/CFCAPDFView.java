package com.lorvatix.mobile.pdfreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.lorvatix.mobile.pdfreader.core.CFCAPDFDocument;
import com.lorvatix.mobile.pdfreader.core.CFCAPDFPage;
import com.lorvatix.mobile.pdfreader.core.CFCAPDFPageInfo;
import com.lorvatix.mobile.pdfreader.core.PassClickResult;
import com.lorvatix.mobile.pdfreader.core.PassClickResultChoice;
import com.lorvatix.mobile.pdfreader.core.PassClickResultSignature;
import com.lorvatix.mobile.pdfreader.core.PassClickResultText;
import com.lorvatix.mobile.pdfreader.core.PassClickResultVisitorAdapter;
import com.lorvatix.mobile.pdfreader.listener.OnErrorListener;
import com.lorvatix.mobile.pdfreader.listener.OnLoadCompleteListener;
import com.lorvatix.mobile.pdfreader.listener.OnPageChangeListener;
import com.lorvatix.mobile.pdfreader.listener.OnPageScrollListener;
import com.lorvatix.mobile.pdfreader.listener.OnWidgetClickedListener;
import com.lorvatix.mobile.pdfreader.render.RenderManager;
import com.lorvatix.mobile.pdfreader.render.RenderTask;
import com.lorvatix.mobile.pdfreader.scroll.ScrollHandle;
import com.lorvatix.mobile.pdfreader.util.Callback;
import com.lorvatix.mobile.pdfreader.util.FloatUtils;
import com.lorvatix.mobile.pdfreader.util.logging.LoggerFacade;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * PDF视图：页面自上而下排列，按视图宽度适配；可拖动、快速滑动、双指缩放、双击放大，点击表单控件时通知监听器。
 *
 * <p>用法：{@code CFCAPDFView.fromFile(file).onLoad(listener).onError(listener).load(view)}。</p>
 *
 * <p>Offsets are the position of the document's top left corner in the view, zero or negative.
 * Document units are view pixels at zoom 1, as {@link CFCAPDFDocument#calculateOptimal} lays the
 * pages out for the view's width.</p>
 */
public class CFCAPDFView extends RelativeLayout {

    private static final String TAG = "CFCA-PDF";

    private static final float MIN_ZOOM = 1f;

    /**
     * The pinch limit of GestureHandler.
     */
    private static final float MAX_ZOOM = 5f;

    /**
     * The zoom a double tap goes to.
     */
    private static final float ZOOM_AMOUNT = 2.5f;

    /**
     * The direction of the last move: END towards the document's end.
     */
    enum ScrollDir {
        NONE, START, END
    }

    CFCAPDFDocument document;

    final PageCache pageCache = new PageCache();

    /**
     * Receives the rendered page patches on the main thread.
     */
    final Callback<CFCAPDFPage> renderHandler = new Callback<CFCAPDFPage>() {
        @Override
        public void onResult(CFCAPDFPage page) {
            if (page != null) {
                pageCache.addPage(page);
                invalidate();
            }
        }

        @Override
        public void onError(Exception error) {
            LoggerFacade.error(TAG, "Page rendering failed", error);
        }
    };

    private final AnimationManager animationManager;
    private final PagePreloader pagePreloader;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private DocumentLoadTask loadTask;
    private OnLoadCompleteListener onLoadCompleteListener;
    private OnErrorListener onErrorListener;
    private OnPageChangeListener onPageChangeListener;
    private OnPageScrollListener onPageScrollListener;
    private OnWidgetClickedListener onWidgetClickedListener;
    private ScrollHandle scrollHandle;

    /**
     * The document is laid out for the view's size; the layout getters of the document work.
     */
    private boolean laidOut;
    private float contentWidth;
    private float contentHeight;
    private float currentXOffset;
    private float currentYOffset;
    private float zoom = MIN_ZOOM;
    private int currentPage;
    private ScrollDir scrollDir = ScrollDir.NONE;

    public CFCAPDFView(Context context) {
        this(context, null);
    }

    public CFCAPDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup draws nothing of its own unless told to.
        setWillNotDraw(false);
        animationManager = new AnimationManager(this);
        GestureHandler gestureHandler = new GestureHandler(this, animationManager);
        gestureHandler.enableDoubleTap(true);
        // Without it a drag moves nothing at zoom 1.
        gestureHandler.setForceScroll(true);
        pagePreloader = new PagePreloader(this);
    }

    /**
     * @throws FileNotFoundException when there is no such file.
     */
    public static Configurator fromFile(File file) throws FileNotFoundException {
        if (!file.exists()) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        return new Configurator(file.getAbsolutePath());
    }

    public static class Configurator {
        private final String filePath;
        private String password;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnErrorListener onErrorListener;
        private OnPageChangeListener onPageChangeListener;
        private OnPageScrollListener onPageScrollListener;
        private OnWidgetClickedListener onWidgetClickedListener;
        private ScrollHandle scrollHandle;

        private Configurator(String filePath) {
            this.filePath = filePath;
        }

        /**
         * The user password of an encrypted document.
         */
        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoadCompleteListener = listener;
            return this;
        }

        /**
         * Receives the failure to open, {@link com.lorvatix.mobile.pdfreader.exception.PasswordRequiredException}
         * for a missing or wrong password.
         */
        public Configurator onError(OnErrorListener listener) {
            this.onErrorListener = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChangeListener = listener;
            return this;
        }

        /**
         * Told on each move: the current page, the scrolled fraction of the document (0 at the
         * top, 1 at the bottom) and whether the move went towards the document's end.
         */
        public Configurator onPageScroll(OnPageScrollListener listener) {
            this.onPageScrollListener = listener;
            return this;
        }

        public Configurator onWidgetClick(OnWidgetClickedListener listener) {
            this.onWidgetClickedListener = listener;
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            this.scrollHandle = scrollHandle;
            return this;
        }

        /**
         * Lets go of the view's earlier document and opens this one in the background.
         */
        public void load(CFCAPDFView view) {
            view.recycle();
            view.onLoadCompleteListener = onLoadCompleteListener;
            view.onErrorListener = onErrorListener;
            view.onPageChangeListener = onPageChangeListener;
            view.onPageScrollListener = onPageScrollListener;
            view.onWidgetClickedListener = onWidgetClickedListener;
            view.scrollHandle = scrollHandle;
            view.loadTask = new DocumentLoadTask(filePath, password, view);
            view.loadTask.execute();
        }
    }

    void loadComplete(CFCAPDFDocument document) {
        loadTask = null;
        this.document = document;
        // The first page shown is reported as a change.
        currentPage = -1;
        if (scrollHandle != null) {
            scrollHandle.setupLayout(this);
        }
        if (onLoadCompleteListener != null) {
            onLoadCompleteListener.onLoadCompleted(document.getPages());
        }
        layoutDocument();
    }

    void loadError(Throwable t) {
        loadTask = null;
        recycle();
        if (onErrorListener != null) {
            onErrorListener.onError(t);
        } else {
            LoggerFacade.error(TAG, "Cannot open the PDF document", t);
        }
    }

    /**
     * Lays the document out for the view's size, once both are there, and shows the pages at the
     * current offsets.
     */
    private void layoutDocument() {
        if (document == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (laidOut) {
            // The page sizes are read again before the pages are laid out anew.
            document.parseDocument();
        }
        document.calculateOptimal(getContext(), getWidth(), getHeight(), true);
        laidOut = true;
        contentWidth = 0;
        for (int i = 0; i < document.getPages(); i++) {
            contentWidth = Math.max(contentWidth, document.getPageWidth(i));
        }
        contentHeight = document.getDocumentSize(true);
        // Patches of the old layout no longer fit.
        pageCache.clear();
        moveTo(currentXOffset, currentYOffset);
        loadPageByOffset();
        loadPages();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutDocument();
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    /**
     * Stops the load, the animations and this document's renders, and frees the pages and the
     * document.
     */
    void recycle() {
        // first, so the end of a cancelled animation loads no pages
        laidOut = false;
        animationManager.cancelAnimation();
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }
        if (document != null) {
            cancelRenders();
            if (scrollHandle != null) {
                scrollHandle.destroyLayout();
            }
            document.closeDocument();
            document = null;
        }
        pageCache.clear();
        contentWidth = contentHeight = 0;
        currentXOffset = currentYOffset = 0;
        zoom = MIN_ZOOM;
        currentPage = 0;
        scrollDir = ScrollDir.NONE;
    }

    private void cancelRenders() {
        final CFCAPDFDocument rendered = document;
        RenderManager.getInstance(getContext()).cancelMatching(new RenderManager.TaskPredicate() {
            @Override
            public boolean apply(RenderTask task) {
                return task.getDocument() == rendered;
            }
        });
    }

    /**
     * Renders the visible patches and their neighbours, or takes them from the cache.
     */
    void loadPages() {
        if (!laidOut) {
            return;
        }
        cancelRenders();
        pageCache.demoteActivePages();
        pagePreloader.updateVisiblePages();
        invalidate();
    }

    void submitRenderTask(RenderTask task) {
        RenderManager.getInstance(getContext()).submit(task);
    }

    /**
     * Works out the page at the middle of the view and reports it when it changed.
     */
    void loadPageByOffset() {
        if (!laidOut) {
            return;
        }
        int page = getPageAtOffset(currentYOffset - getHeight() / 2f, true);
        if (page != currentPage) {
            currentPage = page;
            if (scrollHandle != null) {
                scrollHandle.setPageNum(page + 1);
            }
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChanged(page, getPageCount());
            }
        }
    }

    /**
     * Moves the document to the offsets, kept within its edges.
     */
    public void moveTo(float offsetX, float offsetY) {
        if (!laidOut) {
            return;
        }
        offsetX = clampOffset(offsetX, getWidth() - contentWidth * zoom);
        offsetY = clampOffset(offsetY, getHeight() - contentHeight * zoom);
        if (offsetY < currentYOffset) {
            scrollDir = ScrollDir.END;
        } else if (offsetY > currentYOffset) {
            scrollDir = ScrollDir.START;
        } else {
            scrollDir = ScrollDir.NONE;
        }
        currentXOffset = offsetX;
        currentYOffset = offsetY;

        float range = contentHeight * zoom - getHeight();
        float position = range > 0 ? -currentYOffset / range : 0;
        if (scrollHandle != null) {
            scrollHandle.setScroll(position);
        }
        if (onPageScrollListener != null) {
            onPageScrollListener.onPageScrolled(currentPage, position, scrollDir == ScrollDir.END);
        }
        invalidate();
    }

    /**
     * @param min the offset that shows the content's far edge at the view's edge.
     */
    private static float clampOffset(float offset, float min) {
        return offset > 0 || min > 0 ? 0 : Math.max(offset, min);
    }

    public void moveRelativeTo(float dx, float dy) {
        moveTo(currentXOffset + dx, currentYOffset + dy);
    }

    /**
     * Zooms keeping the pivot, a point of the view, over the same point of the document.
     */
    public void zoomCenteredTo(float zoom, PointF pivot) {
        float dzoom = zoom / this.zoom;
        this.zoom = zoom;
        moveTo(pivot.x - (pivot.x - currentXOffset) * dzoom, pivot.y - (pivot.y - currentYOffset) * dzoom);
    }

    public void zoomCenteredRelativeTo(float dzoom, PointF pivot) {
        zoomCenteredTo(zoom * dzoom, pivot);
    }

    public void zoomWithAnimation(float centerX, float centerY, float scale) {
        animationManager.animateZoom(centerX, centerY, zoom, scale);
    }

    /**
     * Shows the page at the top of the view.
     */
    public void jumpTo(int page, boolean withAnimation) {
        if (!laidOut) {
            return;
        }
        page = Math.max(0, Math.min(page, getPageCount() - 1));
        float offset = -document.getPageOffset(page, true) * zoom;
        if (withAnimation) {
            animationManager.animateYOffset(currentYOffset, offset);
        } else {
            moveTo(currentXOffset, offset);
            loadPageByOffset();
            loadPages();
        }
    }

    /**
     * Taps on a form widget go to the widget listener.
     *
     * @return whether the tap hit a widget.
     */
    boolean handleSingleTap(final MotionEvent e) {
        if (!laidOut) {
            return false;
        }
        final int page = getPageAtOffset(currentYOffset - e.getY(), true);
        float x = (e.getX() - currentXOffset) / zoom;
        float y = (e.getY() - currentYOffset) / zoom - document.getPageOffset(page, true);
        if (x < 0 || y < 0 || x > document.getPageWidth(page) || y > document.getPageHeight(page)) {
            // between the pages
            return false;
        }
        // The document takes the page's own units.
        float optimalZoom = document.getOptimalZoom(page);
        final PassClickResult result = document.passClickEvent(page, x / optimalZoom, y / optimalZoom);
        final OnWidgetClickedListener listener = onWidgetClickedListener;
        if (listener != null) {
            result.acceptVisitor(new PassClickResultVisitorAdapter() {
                @Override
                public void visitChoice(PassClickResultChoice passClickResultChoice) {
                    listener.onNormalWidgetClicked(e, page);
                }

                @Override
                public void visitText(PassClickResultText passClickResultText) {
                    listener.onNormalWidgetClicked(e, page);
                }

                @Override
                public void visitDefault(PassClickResult passClickResult) {
                    // A widget of a kind the viewer has no result for.
                    if (passClickResult.changed) {
                        listener.onNotSupportedWidgetClicked(e, page);
                    }
                }

                @Override
                public void visitSignature(PassClickResultSignature signature) {
                    switch (signature.state) {
                        case Signed:
                            listener.onSignedWidgetClicked(e, page);
                            break;
                        case Unsigned:
                            listener.onUnsignedWidgetClicked(e, page, signature.rect);
                            break;
                        default:
                            listener.onNotSupportedWidgetClicked(e, page);
                    }
                }
            });
        }
        return result.changed;
    }

    /**
     * Draws the rendered patches; one rendered at another zoom is stretched to the current zoom
     * until its new render comes.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!laidOut) {
            return;
        }
        RectF dest = new RectF();
        for (CFCAPDFPage page : pageCache.snapshotPages()) {
            Bitmap bitmap = page.getRenderedBitmap();
            if (bitmap.isRecycled()) {
                continue;
            }
            CFCAPDFPageInfo info = page.getPageInfo();
            Rect patch = info.getPatch();
            float scale = zoom / info.getZoom();
            float top = currentYOffset + zoom * document.getPageOffset(info.getPage(), true);
            dest.set(currentXOffset + patch.left * scale, top + patch.top * scale,
                    currentXOffset + patch.right * scale, top + patch.bottom * scale);
            canvas.drawBitmap(bitmap, null, dest, bitmapPaint);
        }
    }

    /**
     * @param offset an offset of the view, as the document offsets.
     * @return the page there.
     */
    int getPageAtOffset(float offset, boolean vertical) {
        int page = document.getPage(toDocumentOffset(-offset), vertical);
        return Math.max(0, Math.min(page, getPageCount() - 1));
    }

    /**
     * View pixels at the current zoom to document units.
     */
    float toDocumentOffset(float offset) {
        return offset / zoom;
    }

    boolean documentFitsView() {
        return contentHeight * zoom <= getHeight();
    }

    public ScrollHandle getScrollHandle() {
        return scrollHandle;
    }

    ScrollDir getScrollDir() {
        return scrollDir;
    }

    public float getCurrentXOffset() {
        return currentXOffset;
    }

    public float getCurrentYOffset() {
        return currentYOffset;
    }

    public float getZoom() {
        return zoom;
    }

    public float getMinZoom() {
        return MIN_ZOOM;
    }

    public float getMaxZoom() {
        return MAX_ZOOM;
    }

    public float getZoomAmount() {
        return ZOOM_AMOUNT;
    }

    public boolean isZooming() {
        return !FloatUtils.isEqual(zoom, MIN_ZOOM);
    }

    public boolean isZoomEnable() {
        return true;
    }

    /**
     * Pages are kept as RGB_565, half the memory of ARGB.
     */
    public boolean isBestQuality() {
        return false;
    }

    /**
     * Pages are stacked from top to bottom.
     */
    public boolean isVerticalContinuous() {
        return true;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return document == null ? 0 : document.getPages();
    }
}
