/*
 * Presents a full-width transparent menu for choosing an image source and reports the choice to a
 * React Native Callback. show stores the callback and recreates the AlertDialog around the single
 * inflated content view. A click on the top area, library, camera or cancel closes the dialog.
 * Library reports 0 and camera reports 1 through the callback, while closing by the top area,
 * cancel, back press or outside touch reports nothing.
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

public class ImageSelectMenuDialog implements View.OnClickListener {
    private AlertDialog alertDlg;

    private View contentView;
    private View topView;
    private TextView tvPhotoLibrary;
    private TextView tvCamera;
    private TextView tvCancel;

    private Context mContext;

    private Callback callback;
    private String mTitle;

    public ImageSelectMenuDialog(Context context) {
        super();
        mContext = context;
        setupViews();
        setupListener();
    }

    private void setupViews() {
        contentView = LayoutInflater.from(mContext).inflate(
                R.layout.image_select_menu_dialog_layout, null);
        topView = contentView
                .findViewById(R.id.call_phone_top_view);
        tvPhotoLibrary = (TextView) contentView
                .findViewById(R.id.dialog_button_library);
        tvCamera = (TextView) contentView
                .findViewById(R.id.dialog_button_camera);
        tvCancel = (TextView) contentView
                .findViewById(R.id.dialog_button_cancel);
    }

    private void setupListener() {
        topView.setOnClickListener(this);
        tvPhotoLibrary.setOnClickListener(this);
        tvCamera.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before the callback runs, and any exception from the callback is
        // swallowed.
        alertDlg.dismiss();
        alertDlg = null;

        try {
            if (v == tvPhotoLibrary) {
                callback.invoke(0);
            } else if (v == tvCamera) {
                callback.invoke(1);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Each call dismisses a previous showing dialog and replaces the stored callback, so only the
     * latest caller receives the choice.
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
        // The content view is inflated once and reused, so it must leave any earlier dialog's
        // window before it is attached.
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        window.setContentView(contentView);

        // After show, the width is forced to the full screen width.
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

}
