/*
 * Shows a non-cancelable, transparent, undimmed, full-width dialog whose content is an inflated
 * loading layout with a frame animation on its image background. The constructor inflates that
 * layout once and keeps it. Each show call first dismisses any current dialog, builds a fresh
 * AlertDialog, detaches the kept view from its old parent and attaches it, then starts the
 * animation. dismiss stops the animation and releases the dialog, so show and dismiss can be
 * called repeatedly and in either order.
 */
package com.zensanex.control;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zensanex.MainActivity;
import com.zensanex.R;
import com.zensanex.common.utility.PhoneHelper;

public class CommitLoadingDialog {
    private AlertDialog alertDlg;
    private View contentView;
    private ImageView loadingImgView;

    private Context mContext;

    public CommitLoadingDialog(Context context) {
        super();
        mContext = context;
        setupViews();
        setupListener();
    }

    private void setupViews() {

        if (mContext != null) {

            contentView = LayoutInflater.from(mContext).inflate(
                    R.layout.common_commit_loading, null);

            loadingImgView = (ImageView) contentView
                    .findViewById(R.id.loading_imgView);
        }
    }

    private void setupListener() {

    }



    public void show() {
        dismiss();
        try {
            if (MainActivity.instance != null) {
                alertDlg = new AlertDialog.Builder(mContext).create();
                alertDlg.setCancelable(false);
                alertDlg.setCanceledOnTouchOutside(false);
                alertDlg.show();
                Window window = alertDlg.getWindow();
                window.setBackgroundDrawableResource(R.color.ColorTransparent);
                window.setDimAmount(0);
                // The same contentView is reused across dialogs, and a view can have only one
                // parent, so it has to be removed from the previous dialog's window before
                // setContentView.
                if (contentView.getParent() != null) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                window.setContentView(contentView);
                // The cast requires the layout's image background to be an AnimationDrawable; any
                // exception here is caught below.
                AnimationDrawable frameAnim = (AnimationDrawable)loadingImgView.getBackground();
                frameAnim.start();

                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = PhoneHelper.getScreenWidth(mContext);
                window.setAttributes(lp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            if (alertDlg != null) {
                if (alertDlg.isShowing()) {
                    AnimationDrawable frameAnim = (AnimationDrawable)loadingImgView.getBackground();
                    frameAnim.stop();
                    alertDlg.dismiss();
                    alertDlg = null;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
