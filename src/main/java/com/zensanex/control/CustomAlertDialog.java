/*
 * Builds a modal message dialog with an optional title, content text and one or two buttons, and
 * reports which button closed it through a DialogDismissListener. The constructors chain down to
 * the six-argument form, which inflates the layout once and sets texts and visibility; the static
 * show overloads construct and display in one call. show recreates the AlertDialog each time and
 * reattaches the kept content view. The setters restyle that view and may be called before or
 * after show. A click on either button dismisses the dialog and calls onDismiss for affirm or
 * onCancel for cancel.
 */
package com.zensanex.control;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zensanex.MainActivity;
import com.zensanex.R;
import com.zensanex.common.utility.PhoneHelper;

public class CustomAlertDialog implements View.OnClickListener {
    private AlertDialog alertDlg;

    private View contentView;
    private LinearLayout dlgContentView;
    private ImageView imgTitle;
    private TextView tvTitle;
    private TextView tvContentTitle;
    private TextView tvContent;
    private TextView tvAffirm;
    private TextView tvCancel;
    private View seperator;
    private ImageView imgCartoon;

    private Context mContext;

    private DialogDismissListener mListener;

    public CustomAlertDialog(Context context,
                              String content) {

        // A content-only dialog has no title, no listener and a single affirm button with the
        // default label.
        this(context, content, null);

    }

    public CustomAlertDialog(Context context,
                              String content, DialogDismissListener listener) {

        this(context, null, content, listener);
    }

    public CustomAlertDialog(Context context, String title, String content,
                              DialogDismissListener listener) {

        this(context, title, content, null, listener);
    }

    public CustomAlertDialog(Context context, String title, String content, String affirmText,
                              DialogDismissListener listener) {

        this(context, title, content, null, affirmText, listener);
    }

    public CustomAlertDialog(Context context, String title, String content, String cancelText, String affirmText,
                              DialogDismissListener listener) {
        super();
        mContext = context;
        mListener = listener;
        setupView(title, content, cancelText, affirmText);
        setupListener();
    }

    public static void show(Context context, String content) {
        new CustomAlertDialog(context, content).show();
    }

    public static void show(Context context, String content, DialogDismissListener listener) {
        new CustomAlertDialog(context, content, listener).show();
    }

    public static void show(Context context, String title, String content, DialogDismissListener listener) {
        new CustomAlertDialog(context, title, content, listener).show();
    }

    public static void show(Context context, String title, String content, String affirmText, DialogDismissListener listener) {
        new CustomAlertDialog(context, title, content, affirmText, listener).show();
    }

    public static void show(Context context, String title, String content, String cancelText, String affirmText, DialogDismissListener listener) {
        new CustomAlertDialog(context, title, content, cancelText, affirmText, listener).show();
    }

    private void setupView(String title, String content, String cancelText, String affirmText) {

        contentView = LayoutInflater.from(mContext).inflate(
                R.layout.common_custom_alert_dialog_layout, null);
        dlgContentView = (LinearLayout) contentView.findViewById(R.id.dialog_content_view);
        imgCartoon = (ImageView) contentView.findViewById(R.id.dialog_img_cartoon);
        tvTitle = (TextView) contentView
                .findViewById(R.id.dialog_title);

        imgTitle = (ImageView) contentView
                .findViewById(R.id.dialog_title_icon);

        tvContentTitle = (TextView) contentView
                .findViewById(R.id.dialog_content_title);

        tvContent = (TextView) contentView
                .findViewById(R.id.dialog_content);

        tvAffirm = (TextView) contentView
                .findViewById(R.id.dialog_button_affirm);

        tvCancel = (TextView) contentView
                .findViewById(R.id.dialog_button_cancel);

        seperator = contentView.findViewById(R.id.dialog_seperator);

        // A null or empty title hides the text title, so the layout closes up around it.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);

        } else {
            tvTitle.setText(title);

        }


        tvContent.setText(content);

        // with only one button text, it is shown on the affirm button alone
        if (TextUtils.isEmpty(cancelText) || TextUtils.isEmpty(affirmText)) {
            // When only cancelText was given, it moves onto the affirm button: for example, cancel
            // "No" with affirm null becomes a single affirm button reading No. cancelText is then
            // cleared, so the cancel button is hidden below.
            if (TextUtils.isEmpty(affirmText)) {
                affirmText = cancelText;
            }

            cancelText = null;
        }

        // When both texts are empty, the affirm button falls back to a fixed default label, so it
        // is never blank.
        if (TextUtils.isEmpty(affirmText)) {
            affirmText = "确定";
        }

        tvAffirm.setText(affirmText);


        // In the one-button case, the cancel button and its separator are both hidden and the
        // affirm text takes color C13; with two buttons the layout's own colors stay.
        if (TextUtils.isEmpty(cancelText)) {
            tvCancel.setVisibility(View.GONE);
            seperator.setVisibility(View.GONE);

            tvAffirm.setTextColor(mContext.getResources().getColor(R.color.C13));

        } else {
            tvCancel.setText(cancelText);
        }
    }

    private void setupListener() {
        tvCancel.setOnClickListener(this);
        tvAffirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Any click closes the dialog first, so the listener runs after dismissal and can open
        // another dialog; exceptions from the listener are swallowed.
        alertDlg.dismiss();
        alertDlg = null;

        try {
            if (mListener != null) {
                // Only the affirm button maps to onDismiss; every other click, which here is only
                // the cancel button, maps to onCancel.
                if (v == tvAffirm) {
                    mListener.onDismiss();
                } else {
                    mListener.onCancel();
                }
            }
        } catch (Exception e) {
        }

    }

    public void setAffirmTextColor(int color) {
        tvAffirm.setTextColor(color);
    }

    public void setCancelTextColor(int color) {
        tvCancel.setTextColor(color);
    }

    public void setTitleColor(int color) {
        tvTitle.setTextColor(color);
    }

    /**
     * Replaces the text title with a fixed icon, and the title text set at construction stays
     * hidden afterwards.
     */
    public void setAsConfirmAlert() {
        tvTitle.setVisibility(View.GONE);
        imgTitle.setVisibility(View.VISIBLE);
        imgTitle.setImageResource(R.mipmap.alert_confirm_title);
    }

    public void setAsWarningAlert() {
        tvTitle.setVisibility(View.GONE);
        imgTitle.setVisibility(View.VISIBLE);
        imgTitle.setImageResource(R.mipmap.alert_warning_title);
    }

    /**
     * A null or empty subtitle hides the secondary title line; otherwise that line is made visible
     * with the given text.
     */
    public void setSubContent(String contentTitle) {
        if (TextUtils.isEmpty(contentTitle)) {
            tvContentTitle.setVisibility(View.GONE);
        } else {
            tvContentTitle.setVisibility(View.VISIBLE);
            tvContentTitle.setText(contentTitle);
        }
    }

    /**
     * Back presses and outside touches cannot close the dialog, so only the buttons or dismiss end
     * it. When MainActivity.instance is null, the dialog is created but not shown.
     */
    public void show() {
        dismiss();
        alertDlg = new AlertDialog.Builder(mContext).create();
        alertDlg.setCancelable(false);
        alertDlg.setCanceledOnTouchOutside(false);
        if (MainActivity.instance != null) {
            alertDlg.show();
            Window window = alertDlg.getWindow();
            window.setBackgroundDrawableResource(R.color.ColorTransparent);
            // The kept content view may still belong to a prior dialog's window and must be
            // detached before it is reused.
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            window.setContentView(contentView);
        }
    }

    public void dismiss() {
        // Only a showing dialog is dismissed and cleared; a dialog that was created but never
        // shown stays referenced.
        if (alertDlg != null) {
            if (alertDlg.isShowing()) {
                alertDlg.dismiss();
                alertDlg = null;
            }
        }
    }

    // 是否显示背景动画
    public void showCartoon(boolean bShow) {
        // The cast requires dlgContentView to sit in a RelativeLayout. Showing the cartoon adds a
        // 50dp top margin to make room for it, and hiding it sets the top margin to zero; the side
        // margins are 40dp in both cases.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)dlgContentView.getLayoutParams();
        if (bShow) {
            params.setMargins(PhoneHelper.dip2px(40), PhoneHelper.dip2px(50), PhoneHelper.dip2px(40), 0);
            imgCartoon.setVisibility(View.VISIBLE);
        } else {
            imgCartoon.setVisibility(View.GONE);
            params.setMargins(PhoneHelper.dip2px(40), 0, PhoneHelper.dip2px(40), 0);
        }
        dlgContentView.setLayoutParams(params);
    }

}
