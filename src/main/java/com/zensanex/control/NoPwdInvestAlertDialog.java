/*
 * Shows a modal dialog that asks for a six-character SMS code. Tapping the countdown label posts a
 * code request and, once the server accepts it, runs a resend countdown of about a minute. Tapping
 * confirm passes the dialog itself to a listener, which reads the code through getCaptcha(). The
 * dialog object alertDlg is rebuilt by each show() and cleared by confirm, cancel or dismiss().
 * The network callbacks, the countdown runnable and dismiss() all share timerCounter, handler and
 * the countdown label, and show() must run before any button tap, since cancel dismisses alertDlg.
 */
package com.zensanex.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zensanex.MainApplication;
import com.zensanex.R;
import com.zensanex.common.network.nethandler.NetHandler;
import com.zensanex.common.utility.PhoneHelper;
import com.zensanex.module.vo.NoPWDInvestCaptchaResult;

import org.json.JSONException;
import org.json.JSONObject;

public class NoPwdInvestAlertDialog implements View.OnClickListener {
    /**
     * When true, a confirm with a valid code also closes the dialog. The second constructor always
     * sets it false, so with that constructor the listener must call dismiss() itself.
     */
    private boolean isCloseDialog = false;
    private Activity mContext;
    private View contentView;
    private NoPwdInvestDialogListener mListener;
    private TextView tvAffirm;
    private TextView tvCancel;
    private TextView tvMsg;
    private TTEditText captcha;
    private TextView countDown;
    private String mPhoneNum;
    private String mUserId;
    private String mToken;
    private String mSudaiAppVersion;
    /**
     * A no-argument Handler uses the looper of the thread that builds the dialog, and the
     * countdown ticks are posted there.
     */
    private Handler handler = new Handler();
    /**
     * Seconds left before a new code may be requested. It is set to 60 after a successful send and
     * lowered by each tick.
     */
    private int timerCounter;
    /**
     * Null whenever no dialog is on screen.
     */
    private android.app.AlertDialog alertDlg;

    /**
     * onDismiss fires on confirm with a code of the right length; onCancel fires just before the
     * cancel button closes the dialog.
     */
    public interface NoPwdInvestDialogListener {
        public void onDismiss(NoPwdInvestAlertDialog v);

        public void onCancel();
    }

    /**
     * This constructor leaves phone, user, token and app version null. The message then shows an
     * empty number, and a send request carries none of these values.
     */
    public NoPwdInvestAlertDialog(Activity context, NoPwdInvestDialogListener listener, boolean isClose) {
        mContext = context;
        mListener = listener;
        isCloseDialog = isClose;
        setupView();
        setupListener();
    }

    public NoPwdInvestAlertDialog(Activity context, String phoneNum, String token, String userId, String sudaiAppVersion, NoPwdInvestDialogListener listener) {
        mContext = context;
        mListener = listener;
        isCloseDialog = false;
        mPhoneNum = phoneNum;
        mUserId = userId;
        mToken = token;
        mSudaiAppVersion = sudaiAppVersion;
        setupView();
        setupListener();

    }

    private void setupView() {
        // Inflated once with no parent and reused by every show().
        contentView = LayoutInflater.from(mContext).inflate(R.layout.tuotian_diaglog_nopwd_msg_view, null);
        tvCancel = (TextView) contentView.findViewById(R.id.tuotian_message_cancel);
        tvAffirm = (TextView) contentView.findViewById(R.id.tuotian_message_go);
        tvMsg = (TextView) contentView.findViewById(R.id.tuotian_message);
        captcha = (TTEditText) contentView.findViewById(R.id.dialog_verification_code);
        countDown = (TextView) contentView.findViewById(R.id.dialog_count_down);

        String phoneNumb = mPhoneNum == null ? "" : mPhoneNum;
        // No number shows as empty. Numbers of 5 characters or fewer are shown unmasked. Longer
        // ones keep the first 3 and last 4, e.g. "13812345678" becomes "138****5678".
        if (phoneNumb.length() > 5) {
            phoneNumb = phoneNumb.substring(0, 3) + "****" + phoneNumb.substring(phoneNumb.length() - 4);
        }
        tvMsg.setText("向" + phoneNumb + "发送验证码");
    }

    private void setupListener() {
        tvCancel.setOnClickListener(this);
        tvAffirm.setOnClickListener(this);
        countDown.setOnClickListener(this);
    }

    /**
     * Returns an empty string while nothing has been typed.
     */
    public String getCaptcha() {
        return this.captcha.getText().toString();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Reports the tap to the analytics agent before it is handled.
        VdsAgent.onClick(this, view);
        try {

            if (view == tvAffirm) {
                // Taps with any other code length are ignored and the dialog stays open. The
                // listener runs before dismissal, so it can still read the code.
                if (getCaptcha()!=null&&getCaptcha().length()==6) {
                    mListener.onDismiss(NoPwdInvestAlertDialog.this);
                    if (isCloseDialog) {
                        alertDlg.dismiss();
                        alertDlg = null;
                    }
                }
            }else if (view == tvCancel) {
                    // Cancel always closes the dialog, whatever isCloseDialog says.
                    mListener.onCancel();
                    alertDlg.dismiss();
                    alertDlg = null;
                }else if (view == countDown) {
                        // The countdown label doubles as the send and resend button.
                        sendVerification();
                    }

            } catch (Exception e) {

            }
    }

    /**
     * The body nests device and session details under "baseParam" and puts the request type and
     * phone number at the top level.
     */
    private void sendVerification(){
        JSONObject baseParam = new JSONObject();
        JSONObject dictParam = new JSONObject();
        try {
            baseParam.put("platform", "android");
            baseParam.put("channel", PhoneHelper.getChannelName());
            baseParam.put("appVersion", mSudaiAppVersion);
            baseParam.put("osVersion", Build.VERSION.RELEASE);
            baseParam.put("deviceId", PhoneHelper.getUdid());
            baseParam.put("deviceModel", Build.MODEL);

            baseParam.put("userId", mUserId);
            baseParam.put("phoneNum", mPhoneNum);
            baseParam.put("token", mToken);

            dictParam.put("baseParam", baseParam);
            dictParam.put("type", "NO_PASSWORD_INVEST");
            dictParam.put("phoneNum", mPhoneNum);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://api.lending-app.example/v2.0/sms-captcha/send";
        // The label is disabled before the request, so repeat taps cannot start parallel sends.
        // Only a failed response or the end of the countdown enables it again.
        countDown.setEnabled(false);
        countDown.setTextColor(Color.parseColor("#e5e5e5"));


        NetHandler.sharedInstance().sendPostRequest(url, dictParam, new NetHandler.Listener() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("TAG", "成功发送短信验证码:" + response.toString());
                Gson gson = new Gson();
                // The response code is read with Integer.parseInt, so it must be a decimal string.
                // Zero means the code was sent.
                NoPWDInvestCaptchaResult captchaResult = gson.fromJson(response.toString(), NoPWDInvestCaptchaResult.class);
                String code = captchaResult.code;
                String message = captchaResult.message;

                if (Integer.parseInt(code) == 0) {
                    Toast toast = Toast.makeText(MainApplication.getAppContext(), "验证码已发送", Toast.LENGTH_SHORT);
                    VdsAgent.showToast(toast);
                    // The runnable is posted at once and decrements before it draws. The label
                    // shows "59s" first, then "0s" about 59 seconds later, and the next tick at -1
                    // restores the send label, so the wait is about a minute.
                    timerCounter = 60;
                    handler.post(runnable);

                } else {
                    // The server refused the request, so the label is enabled again and the
                    // server's message is shown.
                    countDown.setEnabled(true);
                    countDown.setTextColor(Color.parseColor("#13AEFF"));
                    Toast toast = Toast.makeText(MainApplication.getAppContext(), message, Toast.LENGTH_SHORT);
                    VdsAgent.showToast(toast);
                }


            }

            @Override
            public void onErrorResponse(NetworkResponse error) {
                // A network failure also enables the label again so the user can retry.
                countDown.setEnabled(true);
                countDown.setTextColor(Color.parseColor("#13AEFF"));
                Toast toast = Toast.makeText(MainApplication.getAppContext(), "发送验证码失败", Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
            }


        });

    }

    /**
     * Counts the resend timer down once per second and updates the send button.
     */
    private Runnable runnable = new Runnable() {

        @Override

        public void run() {
            timerCounter--;
            if (countDown != null) {
                if (timerCounter >= 0) {
                    // Views are changed through runOnUiThread because they may only be touched on
                    // the UI thread.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            countDown.setEnabled(false);
                            countDown.setTextColor(Color.parseColor("#e5e5e5"));
                            countDown.setText(timerCounter + "s");
                        }
                    });
                    // The runnable reposts itself, and this is the only thing that keeps the
                    // countdown going.
                    handler.postDelayed(this, 1000);
                } else {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            countDown.setEnabled(true);
                            countDown.setTextColor(Color.parseColor("#13AEFF"));
                            countDown.setText("发送");
                        }
                    });
                    // Nothing is reposted on this branch, so the chain of ticks ends here.
                    handler.removeCallbacks(runnable);
                }

            } else {
                handler.removeCallbacks(runnable);
            }
        }
    };

    /**
     * Any dialog already showing is closed first, so only one is ever on screen.
     */
    public void show() {
        dismiss();
        alertDlg = new AlertDialog.Builder(mContext).create();
        // Back presses and outside taps do nothing. Only the buttons or dismiss() close the
        // dialog.
        alertDlg.setCancelable(false);
        alertDlg.setCanceledOnTouchOutside(false);
        // A placeholder view that takes text input keeps the dialog window from blocking the soft
        // keyboard. It is replaced by contentView below.
        alertDlg.setView(new EditText(mContext));
        VdsAgent.showDialog(alertDlg);
        Window window = alertDlg.getWindow();
        window.setBackgroundDrawableResource(R.color.ColorTransparent);
        // contentView survives between shows and may still belong to the old window. Adding a view
        // that already has a parent throws, so it is detached first.
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        window.setContentView(contentView);
    }

    /**
     * Does nothing unless a dialog is showing; otherwise it also stops any running countdown.
     */
    public void dismiss() {
        if (alertDlg != null && alertDlg.isShowing()) {
            alertDlg.dismiss();
            alertDlg = null;
            try {
                handler.removeCallbacks(runnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
