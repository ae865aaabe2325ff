// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.SmartRefreshLayout (the library is not
// served): a small pull-to-refresh layout. Its content is the one child that is neither the header's nor the
// footer's view (picked up in onFinishInflate). Dragging the content down while it is scrolled to its top moves it
// down by the drag times the drag rate, up to the header height times the max drag rate, with the header coming into
// view above it; letting go at or past the header height times the trigger rate starts a refresh (the listener is
// told once, the content rests at the header height), otherwise it springs back. finishRefresh() ends the refresh and
// springs back; springs take the rebound duration. In pure scroll mode the content only springs, never refreshes.
// Load-more, over-scroll on fling and nested scrolling are not done: those setters only keep their values.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final int HEADER_HEIGHT_DP = 100;

    private final int headerHeight;
    private final int touchSlop;
    private View content;
    private RefreshHeader header;
    private RefreshFooter footer;
    private OnRefreshListener onRefreshListener;

    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean enableLoadMoreWhenContentNotFull = true;
    private boolean enableOverScrollBounce = true;
    private boolean enableOverScrollDrag;
    private boolean enableHeaderTranslationContent = true;
    private boolean disableContentWhenRefresh;
    private boolean enablePureScrollMode;
    private boolean enableNestedScroll = true;
    private float dragRate = 0.5f;
    private float headerMaxDragRate = 2.5f;
    private float headerTriggerRate = 1f;
    private int reboundDuration = 300;

    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private float dragStartY;
    private int spinner;
    private ValueAnimator rebound;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unlike the library, this constructor reads none of the srl attributes from XML (header
        // height, drag and trigger rates, enable flags), so the header height is always 100dp and
        // every setting keeps its field default until a setter changes it.
        headerHeight = (int) (HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = null;
        // The library takes an XML child that implements RefreshHeader or RefreshFooter as the
        // header or footer. Here only setRefreshHeader and setRefreshFooter set them, so such a
        // child placed first becomes the content.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((header == null || child != header.getView()) && (footer == null || child != footer.getView())) {
                content = child;
                break;
            }
        }
        moveSpinner(spinner);
    }

    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        if (this.header != null) {
            removeView(this.header.getView());
        }
        this.header = header;
        if (header != null) {
            addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        }
        moveSpinner(spinner);
        return this;
    }

    public RefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (this.footer != null) {
            removeView(this.footer.getView());
        }
        this.footer = footer;
        if (footer != null) {
            addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
        return this;
    }

    /** Ends a refresh: the content springs back to its place. */
    public RefreshLayout finishRefresh() {
        // The library first lets the header show its finished state for a short delay before
        // springing back. Here the spring starts at once.
        if (refreshing) {
            refreshing = false;
            animateSpinner(0);
        }
        return this;
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    public RefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        enableLoadMoreWhenContentNotFull = enabled;
        return this;
    }

    public RefreshLayout setEnableOverScrollBounce(boolean enabled) {
        enableOverScrollBounce = enabled;
        return this;
    }

    /**
     * This value is only kept. With it on, the library lets the content be dragged past its edges
     * even when refresh is off, but here a drag still needs refresh or pure scroll mode.
     */
    public RefreshLayout setEnableOverScrollDrag(boolean enabled) {
        enableOverScrollDrag = enabled;
        return this;
    }

    public RefreshLayout setEnableHeaderTranslationContent(boolean enabled) {
        enableHeaderTranslationContent = enabled;
        moveSpinner(spinner);
        return this;
    }

    public RefreshLayout setDisableContentWhenRefresh(boolean disable) {
        disableContentWhenRefresh = disable;
        return this;
    }

    public RefreshLayout setEnablePureScrollMode(boolean enabled) {
        enablePureScrollMode = enabled;
        moveSpinner(spinner);
        return this;
    }

    public RefreshLayout setEnableNestedScroll(boolean enabled) {
        enableNestedScroll = enabled;
        return this;
    }

    public RefreshLayout setDragRate(float rate) {
        dragRate = rate;
        return this;
    }

    public RefreshLayout setHeaderMaxDragRate(float rate) {
        headerMaxDragRate = rate;
        return this;
    }

    public RefreshLayout setHeaderTriggerRate(float rate) {
        headerTriggerRate = rate;
        return this;
    }

    public RefreshLayout setReboundDuration(int duration) {
        reboundDuration = duration;
        return this;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            width = content.getMeasuredWidth();
            height = content.getMeasuredHeight();
        }
        width = resolveSize(Math.max(width + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()),
                widthMeasureSpec);
        height = resolveSize(Math.max(height + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()),
                heightMeasureSpec);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (header != null) {
            header.getView().measure(exactWidth, MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        }
        if (footer != null) {
            footer.getView().measure(exactWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        setMeasuredDimension(width, height);
    }

    /** The content fills the padded box; the header sits just above it and the footer just below, out of sight. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (content != null) {
            content.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + content.getMeasuredWidth(),
                    getPaddingTop() + content.getMeasuredHeight());
        }
        if (header != null) {
            header.getView().layout(0, -headerHeight, width, 0);
        }
        if (footer != null) {
            View view = footer.getView();
            view.layout(0, height, width, height + view.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (refreshing && disableContentWhenRefresh) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleTouch(ev, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return handleTouch(ev, false) || super.onTouchEvent(ev);
    }

    private boolean canPull() {
        return content != null && !refreshing && (enableRefresh || enablePureScrollMode)
                && !content.canScrollVertically(-1);
    }

    /** Returns, for interception, whether a drag has begun; for a touch of its own, whether it takes the gesture. */
    private boolean handleTouch(MotionEvent ev, boolean intercepting) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return !intercepting && canPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (ev.getY() - downY > touchSlop && canPull()) {
                        dragging = true;
                        dragStartY = ev.getY();
                        if (rebound != null) {
                            rebound.cancel();
                        }
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    return dragging;
                }
                float max = headerHeight * headerMaxDragRate;
                // The pull grows linearly up to the cap here. The library damps it past the header
                // height, so it eases toward the max drag height.
                moveSpinner((int) Math.max(0, Math.min(max, (ev.getY() - dragStartY) * dragRate)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && enableRefresh && !enablePureScrollMode
                        && spinner >= headerHeight * headerTriggerRate) {
                    refreshing = true;
                    animateSpinner(headerHeight);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh(this);
                    }
                } else {
                    animateSpinner(0);
                }
                return true;
            default:
                return dragging;
        }
    }

    private void animateSpinner(int to) {
        if (rebound != null) {
            rebound.cancel();
        }
        rebound = ValueAnimator.ofInt(spinner, to);
        rebound.setDuration(reboundDuration);
        rebound.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue());
            }
        });
        rebound.start();
    }

    /**
     * Only the views move here. The library also tells the header of each move and state change,
     * so a header's own pull and refreshing animations never run.
     */
    private void moveSpinner(int offset) {
        spinner = offset;
        if (header != null) {
            header.getView().setTranslationY(enablePureScrollMode ? 0 : offset);
        }
        if (content != null) {
            content.setTranslationY(enableHeaderTranslationContent || enablePureScrollMode ? offset : 0);
        }
    }
}
