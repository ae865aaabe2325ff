/*
 * Shows a full-width transparent dialog with an affirm button, whose text is set by setTitle, and
 * reports a confirmation to a React Native Callback. show stores the callback and recreates the
 * AlertDialog around the single inflated content view. A click on the top area, cancel or affirm
 * closes it, and only affirm invokes the callback with 0. A back press or an outside touch also
 * closes it without invoking the callback.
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

public class DialDialog implements View.OnClickListener {
    private AlertDialog alertDlg;

    private View contentView;
    private View topView;
    private TextView tvAffirm;
    private TextView tvCancel;

    private Context mContext;

    private Callback callback;
    private String mTitle;

    public DialDialog(Context context) {
        super();
        mContext = context;
        setupViews();
        setupListener();
    }

    private void setupViews() {
        contentView = LayoutInflater.from(mContext).inflate(
                R.layout.dial_dialog_layout, null);
        topView = contentView
                .findViewById(R.id.call_phone_top_view);
        tvAffirm = (TextView) contentView
                .findViewById(R.id.dialog_button_affirm);
        tvCancel = (TextView) contentView
                .findViewById(R.id.dialog_button_cancel);
    }

    private void setupListener() {
        topView.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvAffirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes before the callback, and any exception the callback throws is swallowed.
        alertDlg.dismiss();
        alertDlg = null;

        try {
            if (v == tvAffirm) {
                callback.invoke(0);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Each call dismisses any previous showing dialog and replaces the stored callback.
     */
    public void show(Callback callback) {
        dismiss();
        alertDlg = new AlertDialog.Builder(mContext).create();
        alertDlg.setCancelable(true);
        alertDlg.setCanceledOnTouchOutside(true);
        alertDlg.show();
        this.callback = callback;
        Window window = alertDlg.getWindow();
        window.setBackgroundDrawableResource(R.color.ColorTransparent);
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        window.setContentView(contentView);

        // After show, the width is forced to the screen width so the content spans the full
        // screen.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = PhoneHelper.getScreenWidth(mContext);
        window.setAttributes(lp);
    }

    public void dismiss() {
        if (alertDlg != null) {
            if (alertDlg.isShowing()) {
                alertDlg.dismiss();
                alertDlg = null;
            }
        }
    }

    /**
     * mTitle is stored, but the text that appears on screen is the affirm button's.
     */
    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
        tvAffirm.setText(mTitle);
    }
}
