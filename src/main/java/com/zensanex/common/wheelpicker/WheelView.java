package com.zensanex.common.wheelpicker;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * A non-cyclic vertical wheel showing five rows of its adapter's items, the current one in the
 * centre band. It is dragged and flung by touch and always comes to rest on a row. Changing
 * listeners hear of every change of the current item: at once on a plain setCurrentItem, and when
 * the movement ends for an animated one, a drag or a fling.
 */
public class WheelView extends View {
  private static final int VISIBLE_ITEMS = 5;
  private static final int ITEM_HEIGHT_DP = 44;
  private static final int SCROLL_DURATION = 400;
  private static final int FRAME_DELAY = 16;
  /** Opacity (0-255) of the rows above and below the centre one. */
  private static final int SIDE_ROW_ALPHA = 96;

  private WheelViewAdapter viewAdapter;
  private int currentItem = 0;
  /** Offset of the wheel in pixels: row i sits in the centre when it is i * itemHeight. */
  private int scrollPos = 0;
  private final int itemHeight;
  private View[] itemViews = new View[VISIBLE_ITEMS + 2];
  private final List<OnWheelChangedListener> changingListeners =
      new LinkedList<OnWheelChangedListener>();

  private final Scroller scroller;
  private final Handler animationHandler = new Handler(Looper.getMainLooper());
  private VelocityTracker velocityTracker;
  private float lastTouchY;
  private final int minFlingVelocity;
  private final int maxFlingVelocity;

  private final Paint centerPaint = new Paint();
  private final Paint linePaint = new Paint();

  private final DataSetObserver dataObserver = new DataSetObserver() {
    @Override
    public void onChanged() {
      reset();
    }

    @Override
    public void onInvalidated() {
      reset();
    }
  };

  /** Steps the scroller one frame, and settles on a row when it is done. */
  private final Runnable animation = new Runnable() {
    @Override
    public void run() {
      if (scroller.computeScrollOffset()) {
        scrollPos = scroller.getCurrY();
        invalidate();
      }
      if (scroller.isFinished()) {
        settle();
      } else {
        animationHandler.postDelayed(this, FRAME_DELAY);
      }
    }
  };

  public WheelView(Context context) {
    this(context, null);
  }

  public WheelView(Context context, AttributeSet attrs) {
    super(context, attrs);
    itemHeight = Math.round(ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
    scroller = new Scroller(context);
    ViewConfiguration configuration = ViewConfiguration.get(context);
    minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    centerPaint.setColor(0xFFF2F2F2);
    linePaint.setColor(0xFFDDDDDD);
    linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
  }

  /**
   * Shows another adapter's items. The current index is kept, brought inside the new item count,
   * and no listener is told.
   */
  public void setViewAdapter(WheelViewAdapter viewAdapter) {
    if (this.viewAdapter != null) {
      this.viewAdapter.unregisterDataSetObserver(dataObserver);
    }
    this.viewAdapter = viewAdapter;
    if (viewAdapter != null) {
      viewAdapter.registerDataSetObserver(dataObserver);
    }
    reset();
  }

  public void addChangingListener(OnWheelChangedListener listener) {
    changingListeners.add(listener);
  }

  public void setCurrentItem(int index) {
    setCurrentItem(index, false);
  }

  /**
   * Makes index the current item; an index outside the items is ignored. Animated, the wheel
   * scrolls there and the listeners are told when it arrives.
   */
  public void setCurrentItem(int index, boolean animated) {
    if (index < 0 || index >= getItemsCount()) {
      return;
    }
    stopScrolling();
    int target = index * itemHeight;
    if (animated && target != scrollPos) {
      scroller.startScroll(0, scrollPos, 0, target - scrollPos, SCROLL_DURATION);
      animationHandler.post(animation);
    } else {
      scrollPos = target;
      invalidate();
      changeCurrentItem(index);
    }
  }

  private int getItemsCount() {
    return viewAdapter != null ? viewAdapter.getItemsCount() : 0;
  }

  private void changeCurrentItem(int index) {
    if (index == currentItem) {
      return;
    }
    int old = currentItem;
    currentItem = index;
    for (OnWheelChangedListener listener : changingListeners) {
      listener.onChanged(this, old, index);
    }
  }

  /** After new items: stops moving and shows the current item, kept within the item count. */
  private void reset() {
    stopScrolling();
    currentItem = Math.max(0, Math.min(currentItem, getItemsCount() - 1));
    scrollPos = currentItem * itemHeight;
    invalidate();
  }

  private void stopScrolling() {
    animationHandler.removeCallbacks(animation);
    scroller.forceFinished(true);
  }

  private int nearestRow(int pos) {
    int row = Math.round((float) pos / itemHeight);
    return Math.max(0, Math.min(row, getItemsCount() - 1));
  }

  /** Snaps to the nearest row if the wheel rests between two, otherwise makes that row current. */
  private void settle() {
    if (getItemsCount() == 0) {
      return;
    }
    int row = nearestRow(scrollPos);
    if (row * itemHeight != scrollPos) {
      scroller.startScroll(0, scrollPos, 0, row * itemHeight - scrollPos, SCROLL_DURATION);
      animationHandler.post(animation);
    } else {
      changeCurrentItem(row);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int height = VISIBLE_ITEMS * itemHeight + getPaddingTop() + getPaddingBottom();
    setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
        resolveSize(height, heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int left = getPaddingLeft();
    int right = getWidth() - getPaddingRight();
    int centerTop = (getPaddingTop() + getHeight() - getPaddingBottom() - itemHeight) / 2;
    canvas.drawRect(left, centerTop, right, centerTop + itemHeight, centerPaint);
    canvas.drawLine(left, centerTop, right, centerTop, linePaint);
    canvas.drawLine(left, centerTop + itemHeight, right, centerTop + itemHeight, linePaint);
    if (viewAdapter == null || right <= left) {
      return;
    }

    int count = getItemsCount();
    int first = (int) Math.floor((float) (scrollPos - centerTop) / itemHeight);
    int last = (int) Math.ceil((float) (scrollPos + getHeight() - centerTop) / itemHeight);
    if (itemViews.length < last - first + 1) {
      itemViews = new View[last - first + 1];
    }
    for (int i = first; i <= last; i++) {
      int slot = i - first;
      View view = i >= 0 && i < count
          ? viewAdapter.getItem(i, itemViews[slot], null)
          : viewAdapter.getEmptyItem(itemViews[slot], null);
      itemViews[slot] = view;
      if (view == null) {
        continue;
      }
      view.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
      view.layout(0, 0, right - left, itemHeight);
      int top = centerTop + i * itemHeight - scrollPos;
      int saveCount = canvas.save();
      canvas.translate(left, top);
      // Rows outside the centre band are drawn faded.
      if (Math.abs(top - centerTop) >= itemHeight / 2) {
        canvas.saveLayerAlpha(0, 0, right - left, itemHeight, SIDE_ROW_ALPHA);
      }
      view.draw(canvas);
      canvas.restoreToCount(saveCount);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled() || getItemsCount() == 0) {
      return false;
    }
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    }
    velocityTracker.addMovement(event);
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        stopScrolling();
        lastTouchY = event.getY();
        if (getParent() != null) {
          getParent().requestDisallowInterceptTouchEvent(true);
        }
        break;
      case MotionEvent.ACTION_MOVE:
        int maxPos = (getItemsCount() - 1) * itemHeight;
        scrollPos -= Math.round(event.getY() - lastTouchY);
        scrollPos = Math.max(0, Math.min(maxPos, scrollPos));
        lastTouchY = event.getY();
        invalidate();
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        int velocity = (int) velocityTracker.getYVelocity();
        velocityTracker.recycle();
        velocityTracker = null;
        if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(velocity) > minFlingVelocity) {
          // The fling keeps its speed curve but is made to end on a row.
          scroller.fling(0, scrollPos, 0, -velocity, 0, 0, 0, (getItemsCount() - 1) * itemHeight);
          scroller.setFinalY(nearestRow(scroller.getFinalY()) * itemHeight);
          animationHandler.post(animation);
        } else {
          settle();
        }
        break;
      default:
        break;
    }
    return true;
  }
}
