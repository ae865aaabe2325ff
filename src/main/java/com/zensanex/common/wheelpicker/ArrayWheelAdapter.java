package com.zensanex.common.wheelpicker;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows each array item as one centred line of text. An optional suffix is added to the shown
 * text only; the items themselves are left as they are.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
  private static final int TEXT_SIZE_SP = 18;
  private static final int TEXT_COLOR = 0xFF333333;

  private final Context context;
  private final T[] items;
  private String textSuffix = "";
  private final DataSetObservable dataSetObservable = new DataSetObservable();

  public ArrayWheelAdapter(Context context, T[] items) {
    this.context = context;
    this.items = items;
  }

  /**
   * Sets the text shown after every item, e.g. "年" after "2024".
   */
  public void setTextSuffix(String textSuffix) {
    this.textSuffix = textSuffix;
    dataSetObservable.notifyChanged();
  }

  @Override
  public int getItemsCount() {
    return items.length;
  }

  @Override
  public View getItem(int index, View convertView, ViewGroup parent) {
    TextView view = textView(convertView);
    view.setText(String.valueOf(items[index]) + textSuffix);
    return view;
  }

  @Override
  public View getEmptyItem(View convertView, ViewGroup parent) {
    TextView view = textView(convertView);
    view.setText("");
    return view;
  }

  @Override
  public void registerDataSetObserver(DataSetObserver observer) {
    dataSetObservable.registerObserver(observer);
  }

  @Override
  public void unregisterDataSetObserver(DataSetObserver observer) {
    dataSetObservable.unregisterObserver(observer);
  }

  private TextView textView(View convertView) {
    if (convertView instanceof TextView) {
      return (TextView) convertView;
    }
    TextView view = new TextView(context);
    // A TextView drawn and re-texted outside a parent still needs layout params.
    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    view.setGravity(Gravity.CENTER);
    // One line cut short at the end: setSingleLine would scroll the text out of sight in a view
    // that is drawn without being attached.
    view.setMaxLines(1);
    view.setEllipsize(TextUtils.TruncateAt.END);
    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
    view.setTextColor(TEXT_COLOR);
    return view;
  }
}
