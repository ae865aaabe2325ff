/*
 * Bridges native Android UI and device services to React Native JavaScript under the name
 * CarRentModule. It covers wheel pickers, alert dialogs, a loading overlay, toasts, status bar
 * styling, contacts, image selection, push aliases and a face-certification flow with video
 * upload. Most UI methods post a Runnable through runOnUiQueueThread, build a dialog on
 * MainActivity.instance and report back through the React Callback. The static loadingDialog and
 * noPwdInvestAlertDialog persist across bridge calls, so a later hide or close call can dismiss
 * what an earlier show call opened. zmVideoPath is shared between the certification video listener
 * and the upload callbacks so a failed upload can be retried.
 */
package com.zensanex.module;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.zensanex.MainActivity;
import com.zensanex.MainApplication;
import com.zensanex.common.datacontroller.DataController;
import com.zensanex.common.network.nethandler.NetHandler;
import com.zensanex.common.utility.PhoneHelper;
import com.zensanex.common.utility.SettingsUtils;
import com.zensanex.common.utility.SystemBarCompat;
import com.zensanex.common.utility.SystemVersion;
import com.zensanex.control.CommitLoadingDialog;
import com.zensanex.control.CustomAlertDialog;
import com.zensanex.control.DialDialog;
import com.zensanex.control.DialogDismissListener;
import com.zensanex.control.ImageSelectMenuDialog;
import com.zensanex.control.NoPwdInvestAlertDialog;
import com.zensanex.control.WheelDatePickerDialog;
import com.zensanex.control.WheelDatePickerIIDialog;
import com.zensanex.control.WheelDoublePickerDialog;
import com.zensanex.control.WheelDoublePickerIndexDialog;
import com.zensanex.control.WheelSinglePickerDialog;
import com.zensanex.module.vo.AlertVO;
import com.zensanex.module.vo.OpenNOPWDVO;
import com.zensanex.module.vo.OpenNoPWDAlertVO;
import com.zensanex.module.vo.ScreenHeightVO;
import com.zensanex.module.vo.SinglePickerVO;
import com.zensanex.module.vo.UploadPicManager;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zmxy.ZMCertification;
import com.zmxy.ZMCertificationListener;
import com.zmxy.ZMRecordVideoListener;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarRentModule extends ReactContextBaseJavaModule {
    private static final String REACT_CLASS = "CarRentModule";
    /**
     * Static, so showLoadingView and hideLoadingView act on one overlay even across module
     * instances; null means no overlay is showing.
     */
    private static CommitLoadingDialog loadingDialog = null;
    /**
     * Kept static so closeOpenNOPWDInvestAlert, a separate bridge call, can dismiss the dialog
     * that showOpenNoPWDInvestAlertView opened.
     */
    private static NoPwdInvestAlertDialog noPwdInvestAlertDialog = null;

    /**
     * The context passed to the constructor, used to post work to the UI queue and shared with
     * MainApplication by setupReactContext.
     */
    private ReactContext reactContext;


    public CarRentModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void setupReactContext() {
        // Publishes this module's context through a static field on MainApplication, so JavaScript
        // must call this before any code that reads MainApplication.reactContext.
        MainApplication.reactContext = reactContext;
    }


    @ReactMethod
    public void showSingleWheelPicker(String jsonParams,final Callback callback) {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                WheelSinglePickerDialog dialog = new WheelSinglePickerDialog(MainActivity.instance);
                Gson gson = new Gson();
                // The JSON is parsed on the UI thread into SinglePickerVO, and only its titles
                // reach the dialog.
                final SinglePickerVO VO = gson.fromJson(jsonParams,SinglePickerVO.class);
                dialog.setTitles(VO.titles);
                dialog.show(callback);
            }
        });
    }

    @ReactMethod
    public void showDoubleWheelPicker(String jsonParams, final Callback callback) {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                WheelDoublePickerDialog dialog = new WheelDoublePickerDialog(MainActivity.instance);
                try
                {
                    // Malformed JSON is swallowed by the empty catch, so the picker still opens,
                    // just without object info.
                    JSONObject object = new JSONObject(jsonParams);
                    dialog.setObjectInfo(object);
                } catch(Exception ex) {
                }
                // The dialog takes the callback itself and reports the selection through it.
                dialog.show(callback);
            }
        });
    }

    @ReactMethod
    public void showDoubleWheelIndexPicker(String jsonParams, final Callback callback) {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                WheelDoublePickerIndexDialog dialog = new WheelDoublePickerIndexDialog(MainActivity.instance);
                try {
                    // This picker expects a JSON array at the top level, unlike
                    // showDoubleWheelPicker, which expects an object.
                    JSONArray object = new JSONArray(jsonParams);
                    dialog.setObjectInfo(object);
                } catch (Exception ex) {
                }
                dialog.show(callback);
            }
        });
    }

    @ReactMethod
    public void showDateWheelPicker(String jsonParams, final Callback callback) {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                WheelDatePickerDialog dialog = new WheelDatePickerDialog(MainActivity.instance);
                // jsonParams is not read; the dialog opens with its own defaults.
                dialog.show(callback);
            }
        });
    }

    @ReactMethod
    public void showFutureDateWheelPicker(String jsonParams, final Callback callback) {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                WheelDatePickerIIDialog dialog = new WheelDatePickerIIDialog(MainActivity.instance);
                // As in showDateWheelPicker, jsonParams is ignored.
                dialog.show(callback);
            }
        });
    }

    @ReactMethod
    public void showAlertView(String jsonParams,final Callback callback) {
        Gson gson = new Gson();
        // Parsing happens on the calling bridge thread before the UI work is posted, so the
        // Runnable only reads the finished VO.
        final AlertVO VO = gson.fromJson(jsonParams,AlertVO.class);
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run(){
                // With no confirm text, a single-button dialog is shown, and both dismiss and
                // cancel report 0, so JavaScript hears back whichever way it closes.
                if(TextUtils.isEmpty(VO.confirmText)) {
                    // No dialog is shown and the callback is never invoked when there is no
                    // current activity.
                    if (MainActivity.instance != null) {
                        CustomAlertDialog alertDialog = new CustomAlertDialog(MainActivity.instance, VO.title, VO.message, VO.cancelText, null, new DialogDismissListener() {
                            @Override
                            public void onDismiss() {
                                if (callback != null) {
                                    callback.invoke(0);
                                }
                            }

                            @Override
                            public void onCancel() {
                                if (callback != null) {
                                    callback.invoke(0);
                                }
                            }
                        });
                        VdsAgent.showDialog(alertDialog);
                    }
                } else {
                    if (MainActivity.instance != null) {
                        // With a confirm button, only onDismiss calls back with 0 (confirm);
                        // onCancel is empty, so a cancel produces no callback at all.
                        CustomAlertDialog alertDialog = new CustomAlertDialog(MainActivity.instance, VO.title, VO.message,VO.cancelText,VO.confirmText, new DialogDismissListener() {
                            @Override
                            public void onDismiss() {
                                if (callback != null) {
                                    callback.invoke(0);//确定
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        VdsAgent.showDialog(alertDialog);
                    }
                }
            }
        });
    }

    @ReactMethod
    public void showOpenNoPWDInvestAlertView(String jsonParams,final Callback callback) {
        Gson gson = new Gson();
        final OpenNoPWDAlertVO VO = gson.fromJson(jsonParams, OpenNoPWDAlertVO.class);
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                // Assigning the static field lets closeOpenNOPWDInvestAlert dismiss this dialog
                // later; a second call replaces the reference to any earlier one.
                noPwdInvestAlertDialog = new NoPwdInvestAlertDialog(MainActivity.instance, VO.phoneNum, VO.token, VO.userId, VO.sudaiAppVersion, new NoPwdInvestAlertDialog.NoPwdInvestDialogListener() {

                    @Override
                    public void onDismiss(NoPwdInvestAlertDialog alertDialog) {
                        // Only a captcha of exactly six digits leads to a request; anything else
                        // shows a toast asking for a 6-digit code and does not invoke the
                        // callback.
                        if (isValidVerifyCode(alertDialog.getCaptcha())) {
                            JSONObject baseParam = new JSONObject();
                            JSONObject dictParam = new JSONObject();
                            try {
                                // These base fields mirror what baseParam() returns, but
                                // appVersion, userId, phoneNum and token come from the JavaScript
                                // VO rather than the device.
                                baseParam.put("platform", "android");
                                baseParam.put("channel", PhoneHelper.getChannelName());
                                baseParam.put("appVersion", VO.sudaiAppVersion);
                                baseParam.put("osVersion", Build.VERSION.RELEASE);
                                baseParam.put("deviceId", PhoneHelper.getUdid());
                                baseParam.put("deviceModel", Build.MODEL);
                                baseParam.put("userId", VO.userId);
                                baseParam.put("phoneNum", VO.phoneNum);
                                baseParam.put("token", VO.token);
                                dictParam.put("baseParam", baseParam);
                                dictParam.put("captcha", alertDialog.getCaptcha());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The request goes to the endpoint named by VO.api, with the base
                            // fields nested under baseParam and the captcha beside them.
                            NetHandler.sharedInstance().sendPostRequest(VO.api, dictParam, new NetHandler.Listener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.i("TAG", "成功开启免密支付" + response.toString());
                                    Gson gson = new Gson();
                                    // This local VO shadows the outer OpenNoPWDAlertVO, so inside
                                    // onResponse VO refers to the server reply.
                                    OpenNOPWDVO VO = gson.fromJson(response.toString(),OpenNOPWDVO.class);
                                    String code = VO.code;
                                    String message = VO.message;
                                    // The code arrives as a string; "0" invokes the callback with
                                    // 0, and any other numeric code shows the server's message as
                                    // a toast without calling back.
                                    if (Integer.parseInt(code) == 0) {
                                        if (callback != null) {
                                            callback.invoke(0);//成功
                                        }
                                    } else {
                                        Toast toast = Toast.makeText(MainApplication.getAppContext(), message, Toast.LENGTH_SHORT);
                                        VdsAgent.showToast(toast);
                                    }
                                }

                                @Override
                                public void onErrorResponse(NetworkResponse response) {
                                    // A network failure only shows a fixed failure toast, and the
                                    // callback is left uninvoked.
                                    Toast toast =Toast.makeText(MainApplication.getAppContext(), "开启免密支付失败", Toast.LENGTH_SHORT);
                                    VdsAgent.showToast(toast);
                                }
                            });
                        } else {
                            showToast("请输入6位验证码");
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling reports 1, distinct from the 0 sent on success.
                        if (callback != null) {
                            callback.invoke(1);//取消
                        }
                    }
                });
                VdsAgent.showDialog(noPwdInvestAlertDialog);
            }
        });
    }

    private boolean isValidVerifyCode(String verifyCode) {
        // Anchored on both ends, so "123456" matches while "12345" and "1234567" do not.
        final String verifyCodePattern = "^\\d{6}$";
        Pattern pattern = Pattern.compile(verifyCodePattern);
        return pattern.matcher(verifyCode).matches();
    }

    @ReactMethod
    public void closeOpenNOPWDInvestAlert() {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                // The null check makes repeated close calls harmless, and clearing the field means
                // the next show starts fresh.
                if (noPwdInvestAlertDialog != null) {
                    noPwdInvestAlertDialog.dismiss();
                    noPwdInvestAlertDialog = null;
                }
            }
        });
    }

    @ReactMethod
    public void showDialView(final String title, final Callback callback) {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                // No null check on MainActivity.instance here, unlike showAlertView.
                DialDialog dialog = new DialDialog(MainActivity.instance);
                dialog.setTitle(title);
                dialog.show(callback);
            }
        });
    }

    @ReactMethod
    public void showLoadingView() {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                // The null check on loadingDialog stops a second call from stacking another
                // overlay. Both show and hide run on the UI queue, so the check and the assignment
                // happen on one thread.
                if (loadingDialog == null && MainActivity.instance != null) {
                    loadingDialog = new CommitLoadingDialog(MainActivity.instance);
                    VdsAgent.showDialog(loadingDialog);
                }
            }
        });
    }

    @ReactMethod
    public void hideLoadingView() {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    // Clearing the reference lets the next showLoadingView create a new dialog.
                    loadingDialog = null;
                }
            }
        });
    }

    @ReactMethod
    public void showToast(final String message) {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
            // TextUtils.isEmpty is true for both null and "", so neither produces a toast.
            if (!TextUtils.isEmpty(message)) {
                Toast toast =Toast.makeText(MainApplication.getAppContext(), message, Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
            }
            }
        });

    }

    @ReactMethod
    public void initialize(Callback callback) {
        // Runs on the calling bridge thread and returns the values as one JSON string, not a map.
        HashMap<String, Object> params = new HashMap<>();

        String appVersion = PhoneHelper.getAppVersionName();
        params.put("appVersion", appVersion);
        params.put("fullScreen", SystemVersion.atLeast(Build.VERSION_CODES.KITKAT));

        int statusbarHeight = SystemBarCompat.getStatusBarHeight(MainApplication.getAppContext());
        // The compound /= puts the result back into an int and drops the fraction, e.g. 73 pixels
        // at scale 3 becomes 24.
        statusbarHeight /= PhoneHelper.scale();
        params.put("statusbarHeight", statusbarHeight);

        // Width comes from display metrics, while height below comes from
        // PhoneHelper.getFullScreenHeight.
        int screenW = MainApplication.getAppResources().getDisplayMetrics().widthPixels;
        screenW /= PhoneHelper.scale();
        params.put("screenW", screenW);

        int screenH = PhoneHelper.getFullScreenHeight(MainApplication.getAppContext());
        screenH /= PhoneHelper.scale();
        params.put("screenH", screenH);

        params.put("userCity", DataController.getUserCity());
        // debug is reported as false unconditionally.
        params.put("debug", false);

        Gson gson = new Gson();
        String content = gson.toJson(params);
        callback.invoke(content);
    }

    @ReactMethod
    public void refreshScreenHeight() {
        // Does nothing when there is no activity. It runs on the calling thread rather than being
        // posted to the UI queue.
        if (MainActivity.instance != null) {
            View decorView = MainActivity.instance.getWindow().getDecorView();
            Rect visibleRect = new Rect();
            decorView.getWindowVisibleDisplayFrame(visibleRect);
            // The bottom of the visible frame is used as the height, so it drops when something
            // such as the soft keyboard shrinks the visible frame.
            int visibleHeight = visibleRect.bottom;
            try {
                ScreenHeightVO heightVO = new ScreenHeightVO();
                // The height is scaled like the sizes in initialize, and the cast truncates it to
                // an int.
                heightVO.height = (int)(visibleHeight / PhoneHelper.scale());

                Gson gson = new Gson();
                String content = gson.toJson(heightVO);
                // The result is pushed to JavaScript as an onGlobalLayout event instead of through
                // a callback.
                MainApplication.sendDeviceEvent("onGlobalLayout",content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @ReactMethod
    public void baseParam(Callback callback) {
        // All values are strings. screenW and screenH are raw pixels here, unlike the scaled
        // values in initialize.
        HashMap baseParamInfo = new HashMap<String, String>();
        baseParamInfo.put("platform","android");
        baseParamInfo.put("channel",PhoneHelper.getChannelName());
        baseParamInfo.put("appVersion", PhoneHelper.getAppVersionName());
        baseParamInfo.put("osVersion",Build.VERSION.RELEASE);
        baseParamInfo.put("deviceId",PhoneHelper.getUdid());
        baseParamInfo.put("deviceModel",Build.MODEL);

        DisplayMetrics dm = MainApplication.getAppResources().getDisplayMetrics();
        baseParamInfo.put("screenW", String.valueOf(dm.widthPixels));
        baseParamInfo.put("screenH", String.valueOf(dm.heightPixels));

        Gson gson = new Gson();
        String content = gson.toJson(baseParamInfo);
        callback.invoke(content);
    }

    @ReactMethod
    public void setMiPushAlias(String phoneNum) {
        Log.d("CarRentApp", "setMiPushAlias: phoneNum->"+phoneNum);

        if (!TextUtils.isEmpty(phoneNum)) {
            // The push alias is the phone number itself. Empty or null numbers are skipped, and no
            // completion callback is passed.
            MiPushClient.setAlias(MainApplication.getAppContext(), miPushAlias(phoneNum), null);
        }
    }

    @ReactMethod
    public void unsetMiPushAlias(String phoneNum) {
        Log.d("CarRentApp", "unsetMiPushAlias: phoneNum->"+phoneNum);

        if (!TextUtils.isEmpty(phoneNum)) {
            MiPushClient.unsetAlias(MainApplication.getAppContext(), miPushAlias(phoneNum), null);
        }
    }

    /**
     * Identity mapping, so set and unset always use the same alias for the same number.
     */
    private String miPushAlias(String phoneNum) {
        return phoneNum;
    }

    @ReactMethod
    public void getMiPushData(Callback callback) {
        SharedPreferences sharedpreferences = MainApplication.getAppContext().getSharedPreferences("xiaomipushdata", Activity.MODE_PRIVATE);
        // Defaults to "" when nothing has been stored, and that "" is what the callback receives.
        String content = sharedpreferences.getString("receivedMiPushData", "");
        if (!TextUtils.isEmpty(content)) {
            // Clearing the stored payload after reading it means each received push is handed to
            // JavaScript only once.
            SharedPreferences.Editor editor = sharedpreferences.edit();
            try {
                editor.putString("receivedMiPushData","");
            } catch (Exception ex) { }
            editor.apply();
        }
        callback.invoke(content);
    }

    @ReactMethod
    public void getDays(String start, String end, Callback callback){
        // The long day count is cast to int before it goes back to JavaScript.
        int daynumber = (int)dateDiff(start,end,"yyyy-MM-dd");
        callback.invoke(daynumber);

    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * Parses in UTC. A new SimpleDateFormat is created per call, so no
     * formatter is shared between threads.
     */
    public long dateDiff(String startTime, String endTime, String format) {
        // The pattern comes from the caller; getDays always passes "yyyy-MM-dd".
        SimpleDateFormat sd = new SimpleDateFormat(format);
        // UTC has no daylight-saving shift, so every calendar day is 24 hours long.
        sd.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Milliseconds per day, hour, minute and second. Start and end three days apart give a
        // diff of 259,200,000 ms, and 259,200,000 / 86,400,000 = 3.
        long nd = 1000 * 24 * 60 * 60;
        long nh = 1000 * 60 * 60;
        long nm = 1000 * 60;
        long ns = 1000;
        long diff;
        long day = 0;
        try {
            diff = sd.parse(endTime).getTime() - sd.parse(startTime).getTime();
            // Integer division truncates toward zero, so an end before the start gives a negative
            // day count.
            day = diff / nd;
            long hour = diff % nd / nh;
            long min = diff % nd % nh / nm;
            long sec = diff % nd % nh % nm / ns;
            // The hour, minute and second breakdown is only printed; the method returns just the
            // day count.
            System.out.println("时间相差：" + day + "天" + hour + "小时" + min + "分钟" + sec + "秒。");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Still 0 if either string fails to parse, so a parse failure looks the same as a same-day
        // range.
        return day;
    }

    @ReactMethod
    public void setupLightStatusBar() {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.instance != null) {
                    // Delegates to MainActivity and is skipped when there is no activity.
                    MainActivity.instance.setLightStatusBar();
                }
            }
        });
    }

    @ReactMethod
    public void setupDarkStatusBar() {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.instance != null) {
                    MainActivity.instance.setDarkStatusBar();
                }
            }
        });
    }

    @ReactMethod
    public void getContacts(final Callback callback) {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.instance != null) {
                    // MainActivity gets the callback and answers JavaScript itself.
                    MainActivity.instance.getContacts(callback);
                }
            }
        });
    }

    @ReactMethod
    public void openContactSettings(final Callback callback) {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.instance != null) {
                    // Opens the app's permission settings. The callback passed in is not invoked.
                    SettingsUtils.gotoPermissionSetting(MainActivity.instance);
                }
            }
        });
    }

    private String zmVideoPath;
    @ReactMethod
    public void startZMCert(String bizNum, final Callback callback) {
        String zmMerchangeId = "YOUR_ZM_MERCHANT_ID"; //商户id，以官方分配为准
        HashMap<String, Object> params = new HashMap<>();
        params.put("RecordVideo", "True");
        //实人认证结果监听器
        ZMCertification.getInstance().setZMCertificationListener(new ZMCertificationListener() {
            @Override
            public void onFinish(boolean isCanceled, boolean isPassed, int errorCode) {
                if (isCanceled) {
                    System.out.println("用户取消了认证");
                    callback.invoke(1);
                } else if (isPassed) {
                    System.out.println("认证成功");
                    callback.invoke(0);
                } else {
                    System.out.println("认证失败了 errorCode: " + errorCode);
                    callback.invoke(-1);
                }
            }
        });

        ZMCertification.getInstance().setZMRecordVideoListener(new ZMRecordVideoListener() {
            @Override
            public void onRecordVideoFinish(String videoPath) {
                System.out.println("videoPath："+ videoPath);
                // Uploads only when the path is non-empty and the file exists, and remembers the
                // path so the error handler can retry.
                if (!TextUtils.isEmpty(videoPath)) {
                    File file = new File(videoPath);
                    if (file.exists()) {
                        uploadZMCertVideoToServer(videoPath);
                        zmVideoPath = videoPath;
                    }
                }
            }
        });

        // The listeners are set on the shared ZMCertification instance beforehand, so a later
        // startZMCert call replaces them.
        ZMCertification.getInstance().startCertification(MainActivity.instance, bizNum, zmMerchangeId, params);
    }


    @ReactMethod
    public void uploadZMCertVideo(){
        // Uploads whatever file sits at PhoneHelper.apkDownloadFilePath(4), independent of
        // zmVideoPath.
        String filePath = PhoneHelper.apkDownloadFilePath(4);
        uploadZMCertVideoToServer(filePath);
    }


    private void uploadZMCertVideoToServer(String filePath) {
        // A relative path that NetHandler sends as a file upload with no extra form parameters.
        String serverUrl = "v2/zm/face-recognition/upload-video";
        ArrayList<String> arrFilePaths = new ArrayList<>();
        arrFilePaths.add(filePath);
        NetHandler.sharedInstance().sendUploadFileRequest(serverUrl, null, arrFilePaths, new NetHandler.Listener() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("upload videoPath response："+response.toString());
                // Clearing the path on success means a later error callback finds nothing to
                // retry.
                zmVideoPath = null;
            }

            @Override
            public void onErrorResponse(NetworkResponse response) {
                System.out.println("upload videoPath error response："+response.toString());
                // A null path means a successful upload or the one retry already cleared it, so
                // there is nothing to retry.
                if (zmVideoPath == null) {
                    return;
                }
                // retry once while the recorded video is still on disk
                File file = new File(zmVideoPath);
                zmVideoPath = null;
                if (file.exists()) {
                    uploadZMCertVideoToServer(file.getPath());
                }
            }
        }, new Response.ProgressListener() {
            @Override
            public void onProgress(long transferredBytes, long totalSize) {
                // Progress is only printed.
                System.out.println("upload videoPath progress sended："+transferredBytes+"totalSize: "+totalSize);
            }
        });
    }

    @ReactMethod
    public void showSelectImageMenu(final Callback callback) {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                // The menu dialog returns the user's choice through the callback.
                ImageSelectMenuDialog dialog = new ImageSelectMenuDialog(MainActivity.instance);
                dialog.show(callback);
            }
        });
    }

    @ReactMethod
    public void selectImageFromCamera(final String containerId) {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                // containerId is passed through so MainActivity can route the chosen image.
                // Nothing checks MainActivity.instance for null here.
                MainActivity.instance.selectImageFromCamera(containerId);
            }
        });
    }

    @ReactMethod
    public void selectImageFromAlbum(final String containerId) {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.instance.selectImageFromAlbum(containerId);
            }
        });
    }

    @ReactMethod
    public void upload(final  String groupId, final String picId) {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                // Hands the group and picture ids to the shared UploadPicManager on the UI thread.
                UploadPicManager.sharedInstance().upload(groupId, picId);
            }
        });
    }
}
