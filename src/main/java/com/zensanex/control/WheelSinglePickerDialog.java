/*
 * Shows a full-width dialog with one wheel of string rows and reports the chosen row index to a
 * React Native callback. Callers set the rows with setTitles and then call show, which rebuilds
 * the wheel from them. The wheel's change events keep selectedRow current, and a click on the
 * confirm button passes it to the callback. The inflated content view is built once, in the
 * constructor, and reused by every show.
 */
package com.zensanex.control;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.react.bridge.Callback;
import com.zensanex.R;
import com.zensanex.common.utility.PhoneHelper;
import com.zensanex.common.wheelpicker.ArrayWheelAdapter;
import com.zensanex.common.wheelpicker.OnWheelChangedListener;
import com.zensanex.common.wheelpicker.WheelView;

import java.util.ArrayList;

public class WheelSinglePickerDialog implements View.OnClickListener, OnWheelChangedListener {

    private Context mContext;
    private AlertDialog alertDlg;
    private View contentView;
    private TextView tvAffirm;
    private TextView tvCancel;
    private View empty;
    private WheelView viewPicker;
    private Callback callback;

    private ArrayList<String> mTitles;
    /**
     * Index into mTitles of the row the wheel currently shows; it is reset to 0 on each reload.
     */
    private int selectedRow;

    public WheelSinglePickerDialog(Context context) {
        mContext = context;
        setupViews();
        setupListener();
    }

    private void setupViews() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.whell_single_picker_layout, null);
        empty = contentView.findViewById(R.id.whell_top_empty);
        tvAffirm = (TextView) contentView.findViewById(R.id.dialog_button_affirm);
        tvCancel = (TextView) contentView.findViewById(R.id.dialog_button_cancel);
        viewPicker = (WheelView) contentView.findViewById(R.id.gender_picker_wheel);
    }

    private void setupListener() {
        empty.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvAffirm.setOnClickListener(this);
        viewPicker.addChangingListener(this);
    }

    public void reloadAllRows() {
        // A null or empty list is replaced with a new list holding one empty row, so the wheel
        // always has an item and index 0 stays valid. A caller's empty list is not modified,
        // because a new list is assigned instead.
        if (null == mTitles || mTitles.size() <= 0) {
            mTitles = new ArrayList<String>();
            mTitles.add("");
        }
        viewPicker.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mTitles.toArray(new String[mTitles.size()])));
        viewPicker.setCurrentItem(0);
        selectedRow = 0;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Example: with titles A, B, C, scrolling to C gives newValue 2, so confirming invokes the
        // callback with 2.
        selectedRow = newValue;
    }

    @Override
    public void onClick(View view) {
        // Each of the three click targets closes the dialog, but only the confirm button invokes
        // the callback. An exception thrown by the callback does not leave this handler.
        // Cancelling with back or an outside touch closes the dialog without reaching this method,
        // so no callback runs.
        alertDlg.dismiss();
        alertDlg = null;
        try {
            if (view == tvAffirm) {
                callback.invoke(selectedRow);
            }
        } catch (Exception ex) {
        }
    }

    public void show(Callback callback) {
        // Closes a dialog still showing from an earlier call before a new one is built.
        dismiss();
        this.alertDlg = new AlertDialog.Builder(mContext).create();
        this.alertDlg.setCancelable(true);
        this.alertDlg.setCanceledOnTouchOutside(true);
        alertDlg.show();
        this.callback = callback;
        reloadAllRows();

        Window window = alertDlg.getWindow();
        window.setBackgroundDrawableResource(R.color.ColorTransparent);
        // contentView is reused across calls and may still be attached to an earlier dialog's
        // window, and a view can have only one parent.
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        // The content is set after show(), once the dialog has built its own window layout, so it
        // replaces that layout.
        window.setContentView(contentView);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Stretches the window to the full screen width reported by PhoneHelper.
        lp.width = PhoneHelper.getScreenWidth(mContext);
        window.setAttributes(lp);

    }

    public void dismiss() {
        // The reference is cleared only while the dialog is showing. A dialog closed by cancelling
        // keeps its reference until the next show replaces it.
        if (this.alertDlg != null && this.alertDlg.isShowing()) {
            this.alertDlg.dismiss();
            this.alertDlg = null;
        }
    }

    public void setTitles(ArrayList<String> arrTitles) {
        mTitles = arrTitles;
    }
}
