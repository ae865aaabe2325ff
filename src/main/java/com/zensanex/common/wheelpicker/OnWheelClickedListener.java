package com.zensanex.common.wheelpicker;

/**
 * Reports a click on a wheel item, giving that item's index.
 */
public interface OnWheelClickedListener {
  /**
   * Callback method to be invoked when current item clicked
   *
   * @param wheel     the wheel view whose state has changed
   * @param itemIndex the index of clicked item
   */
  void onItemClicked(WheelView wheel, int itemIndex);
}
