/*
 * Builds and shows a non-cancelable update prompt from an ApkUpdateResult and reports the user's
 * choice to a DialogDismissListener. The constructor inflates the layout, fills in the text and
 * wires both buttons before any show() call. show() then puts that view into a fresh AlertDialog
 * window. The confirm button calls onDismiss and leaves the dialog open, while cancel calls
 * onCancel and then closes it.
 */
package com.zensanex.checkupdate.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zensanex.R;
import com.zensanex.checkupdate.vo.ApkUpdateResult;
import com.zensanex.control.DialogDismissListener;

/**
 * 版本更新检查提示框
 * 
 */
public class AppVersionUpdateDialog implements View.OnClickListener {
    private View contentView;
    private TextView msgTitle;
    private TextView cancel;
    private TextView affirm;
    private TextView message;
    private View seperatorV;

    private Context mContext;
    private DialogDismissListener mListener;

    private android.app.AlertDialog alertDlg = null;
    private ApkUpdateResult result;

    public AppVersionUpdateDialog(Context context, ApkUpdateResult result, DialogDismissListener listener) {
        mContext = context;
        mListener = listener;
        this.result = result;
        setupView();
        setupListener();
    }

    private void setupView(){
        contentView = LayoutInflater.from(mContext).inflate(R.layout.update_view_layout, null);
        msgTitle = (TextView)contentView.findViewById(R.id.tuotian_message_title);
        cancel = (TextView)contentView.findViewById(R.id.tuotian_message_cancl);
        affirm = (TextView)contentView.findViewById(R.id.tuotian_message_ok);
        message = (TextView)contentView.findViewById(R.id.tuotian_message);
        seperatorV = contentView.findViewById(R.id.seperator_v);

        // A forced update hides the cancel button and its separator, leaving confirm as the only
        // choice.
        if(result.force){
            cancel.setVisibility(View.GONE);
            seperatorV.setVisibility(View.GONE);
        }else{
            cancel.setVisibility(View.VISIBLE);
        }

        // For version "2.4.4", the text starts with "新版本特性_2.4.4" and a newline, followed by the
        // update notes.
        message.setText(String.format("新版本特性_%s\n",result.version)+result.message);
    }

    private void setupListener(){
        affirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Any exception thrown by the listener or by dismiss is printed and swallowed, so it does
        // not propagate out of onClick.
        try{
            if(v == affirm){
                mListener.onDismiss();
            }else{
                mListener.onCancel();
                dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void show() {
        // Closes any dialog this object is already showing, so only one window holds contentView.
        dismiss();

        alertDlg = new AlertDialog.Builder(mContext).create();

        alertDlg.setCancelable(false);
        alertDlg.setCanceledOnTouchOutside(false);
        if (!(alertDlg instanceof AlertDialog)) {
            alertDlg.show();
        } else {
            VdsAgent.showDialog(alertDlg);
        }

        Window window = alertDlg.getWindow();

        window.setBackgroundDrawableResource(R.color.ColorTransparent);

        window.setContentView(contentView);
    }

    public void dismiss() {

        if (alertDlg != null && alertDlg.isShowing()) {
            alertDlg.dismiss();
            alertDlg = null;
        }
    }
}
