/*
 * Looks for a newer app build after a short delay, taking a route by distribution channel: the
 * xiaomi channel hands the check to XiaomiUpdateAgent, and the others query /version and parse it
 * with Gson into apkUpdateResult. When the server's versionCode is higher and storage permissions
 * are granted, the APK is downloaded in the background and an update dialog follows. Download
 * results reach onDownloadApkEvent through EventBus, so onActivityCreate must register before a
 * download ends and onActivityDestroy unregisters. Installation goes through
 * checkIsAndroidOAndInstallApk. apkUpdateResult and the two flags are state shared by all these
 * callbacks.
 */
package com.zensanex;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.zensanex.checkupdate.view.ApkDownloadDialog;
import com.zensanex.checkupdate.view.AppVersionUpdateDialog;
import com.zensanex.checkupdate.vo.ApkUpdateResult;
import com.zensanex.common.datacontroller.DataController;
import com.zensanex.common.filedownloader.FileDownloader;
import com.zensanex.common.network.nethandler.NetHandler;
import com.zensanex.common.utility.DebugLog;
import com.zensanex.common.utility.MyLogger;
import com.zensanex.common.utility.PermissionManager;
import com.zensanex.common.utility.PhoneHelper;
import com.zensanex.control.CustomAlertDialog;
import com.zensanex.control.DialogDismissListener;
import com.zensanex.eventbus.DownloadApkEvent;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class CheckUpdateApkHandler implements FileDownloader.DownloadListener {

    /**
     * Non-null while an update dialog exists; showApkUpdateDialog returns early while it is set,
     * and only the dialog's onCancel sets it back to null.
     */
    private AppVersionUpdateDialog updateDialog = null;

    private MyLogger mLogger = MyLogger.getLogger(getClass().getName());

    /**
     * Latest result from /version or MyCPCheckUpdateCallback; the download, dialog and install
     * steps read it and assume it is non-null.
     */
    private ApkUpdateResult apkUpdateResult;

    /**
     * Never changed in this class, so the download always comes before the dialog; the false
     * branches show the dialog first and install straight after a successful download.
     */
    private Boolean isSilentApkInstall = true;
    /**
     * Set by downloadApk and cleared by both downloadFinish and downloadFailed, so only one
     * background download runs at a time.
     */
    private Boolean isApkDownloading = false;
    /**
     * Held weakly so a pending check does not keep a closed activity alive; each use calls get()
     * again.
     */
    private WeakReference<Activity> activityRef;

    public static final int GET_UNKNOWN_APP_SOURCES = 10002;//安装权限的Result Code

    public CheckUpdateApkHandler(Activity activity){
        activityRef = new WeakReference<Activity>(activity);
    }

    public void onActivityCreate(){
        EventBus.getDefault().register(this);
    }

    public void onActivityDestroy(){

        EventBus.getDefault().unregister(this);
    }

    /**
     * Posting on the decor view runs the check on the UI thread 20 ms later; nothing is scheduled
     * if the activity is already gone.
     */
    public void checkUpdate(){
        if(activityRef.get() != null){
            activityRef.get().getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Channels are tested in this order; isBaiduChannel channels currently end up
                    // on the same /version route as the default.
                    if(isBaiduChannel()){
                        checkUpdateApkForBaidu();
                    }else if(isXiaoMiChannel()){
                        checkUpdateApkForXiaoMi();
                    }else{
                        checkUpdateApk();

                    }
                }
            },20);
        }
    }

    /**
     * Case-insensitive match against three channel names; shouldShowUpdateDlgDelay also uses it.
     */
    private boolean isBaiduChannel(){
        String channel = PhoneHelper.getChannelName();
        if ("zhushou91".equalsIgnoreCase(channel) ||"anzhuostore".equalsIgnoreCase(channel) || "baiduzhushou".equalsIgnoreCase(channel)) {
            return true;
        }

        return false;
    }

    private boolean isXiaoMiChannel(){
        String channel = PhoneHelper.getChannelName();
        if ("xiaomi".equalsIgnoreCase(channel)) {
            return true;
        }

        return false;
    }

    /**
     * Used only by shouldShowUpdateDlgDelay to defer the update dialog.
     */
    private boolean isHuaWeiChannel(){
        String channel = PhoneHelper.getChannelName();
        if ("huawei".equalsIgnoreCase(channel)) {
            return true;
        }

        return false;
    }

    private void checkUpdateApkForBaidu(){
        checkUpdateApk();
    }

    private void checkUpdateApkForXiaoMi(){
        // On this route none of this class's dialogs, downloads or install steps run.
        XiaomiUpdateAgent.update(activityRef.get());
    }

    private void checkUpdateApk(){
        // GET /version with no parameters; onErrorResponse is empty, so a failed request shows
        // nothing.
        NetHandler.sharedInstance().sendGetRequest("/version", null, new NetHandler.Listener() {
            @Override
            public void onResponse(JSONObject obj) {
                DebugLog.e("/version", obj.toString());
                Gson gson = new Gson();
                // A parse failure leaves apkUpdateResult at its previous value, null on a first
                // check, which the test below then skips.
                try {
                    apkUpdateResult = gson.fromJson(obj.toString(), ApkUpdateResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Example: server versionCode 37 against installed 36 goes on to the permission
                // request; 36 against 36 does nothing.
                if (apkUpdateResult != null && apkUpdateResult.versionCode > PhoneHelper.getAppVersionCode()) {
                    PermissionManager.sharedInstance().requestPermissions(activityRef.get(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, 107, new PermissionManager.Listener() {
                        @Override
                        public void onGranted(int requestCode) {

                            // If the APK for this versionCode is already on disk the dialog opens
                            // at once; otherwise it downloads first and onDownloadApkEvent opens
                            // the dialog on success.
                            if(isSilentApkInstall){
                                if(PhoneHelper.IsApkExits(apkUpdateResult.versionCode)){
                                    showApkUpdateDialog(apkUpdateResult);
                                }
                                else{
                                    downloadApk();
                                }
                            }else{
                                showApkUpdateDialog(apkUpdateResult);
                            }

                        }

                        @Override
                        public void onDenied(int requestCode) {

                            // Denial shows a short toast and drops this update until the next
                            // checkUpdate.
                            Toast toast = Toast.makeText(MainApplication.getAppContext(), "授权失败", Toast.LENGTH_SHORT);
                            if(toast instanceof Toast){
                                VdsAgent.showToast(toast);
                            }else{
                                toast.show();
                            }

                        }

                        @Override
                        public void onAlwaysDenied(int requestCode, List<String> deniedList) {
                            PermissionManager.sharedInstance().showAlwaysDeniedDialog(activityRef.get(), deniedList);
                        }

                    });
                }
            }

            @Override
            public void onErrorResponse(NetworkResponse error) {

            }
        });
    }

    /**
     * Runs only while registered through onActivityCreate. In silent mode a failed download is
     * dropped without a message; otherwise success goes straight to installation and failure shows
     * a retry toast.
     */
    @Subscribe
    public void onDownloadApkEvent(DownloadApkEvent downloadApkEvent) {
        if(isSilentApkInstall){
            if (downloadApkEvent.isSucceed()) {
                showApkUpdateDialog(apkUpdateResult);
            }
        }else{
            if (downloadApkEvent.isSucceed()) {
                checkIsAndroidOAndInstallApk();

            } else {
                Toast toast = Toast.makeText(activityRef.get(), "下载失败，请稍后重试", Toast.LENGTH_SHORT);
                if(toast instanceof Toast){
                    VdsAgent.showToast(toast);
                }else{
                    toast.show();
                }
            }
        }
    }

    /**
     * Shows at most one update dialog, and only when the update is forced or DataController allows
     * it for this versionCode, after shouldShowUpdateDlgDelay has had its say.
     */
    public void showApkUpdateDialog(final ApkUpdateResult apkUpdateResult) {
        if (updateDialog != null) {
            return;
        }

        if (shouldShowUpdateDlgDelay(apkUpdateResult)) {
            return;
        }

        if(apkUpdateResult.force || DataController.shouldShowFreeUpdateDialog(apkUpdateResult.versionCode) ){
            updateDialog = new AppVersionUpdateDialog(activityRef.get(), apkUpdateResult, new DialogDismissListener() {
                // onDismiss installs the file already saved for the stored versionCode, or else
                // opens ApkDownloadDialog; it reads the apkUpdateResult field, not the parameter,
                // and leaves updateDialog set, so later calls keep returning early.
                @Override
                public void onDismiss() {
                    //下载APK或安装APK
                    if (PhoneHelper.IsApkExits(CheckUpdateApkHandler.this.apkUpdateResult.versionCode)) {
                        checkIsAndroidOAndInstallApk();
                    }
                    else {
                        showApkDownloadDialog(CheckUpdateApkHandler.this.apkUpdateResult);
                    }
                }

                @Override
                public void onCancel() {
                    updateDialog = null;
                }
            });

            updateDialog.show();


        }

    }

    /**
     * Defers the dialog only on isHuaWeiChannel or isBaiduChannel channels when DataController
     * says not to show it for this versionCode; all other channels never defer.
     */
    private boolean shouldShowUpdateDlgDelay(ApkUpdateResult apkUpdateResult) {
        if(isHuaWeiChannel() || isBaiduChannel()){
            return !DataController.shouldShowUpdateDialog(apkUpdateResult.versionCode);
        }else {
            return false;
        }
    }

    /**
     * Needs apkUpdateResult to be set; the file goes to the path for its versionCode, and this
     * handler gets the download callbacks.
     */
    public void downloadApk() {
        if(isApkDownloading){
            return;
        }

        isApkDownloading = true;

        FileDownloader downloader = new FileDownloader(apkUpdateResult.url, PhoneHelper.apkDownloadFilePath(apkUpdateResult.versionCode), this);
        downloader.start();
    }

    /**
     * ApkDownloadDialog starts its own download straight away, so this route skips downloadApk and
     * the isApkDownloading flag.
     */
    public void showApkDownloadDialog(ApkUpdateResult apkUpdateResult) {
        ApkDownloadDialog apkDownloadDialog = new ApkDownloadDialog(activityRef.get(), apkUpdateResult);
        apkDownloadDialog.show();

        apkDownloadDialog.startDownload();
    }

    @TargetApi(26)
    public void checkIsAndroidOAndInstallApk() {
        // From API 26 the app needs the user's unknown-sources permission to install packages.
        // Without it a dialog offers the settings screen, whose result goes to the activity's
        // onActivityResult with GET_UNKNOWN_APP_SOURCES; choosing cancel does nothing.
        if (Build.VERSION.SDK_INT>=26) {//8.0新特性
            boolean haveInstallPermission = activityRef.get().getPackageManager().canRequestPackageInstalls();
            if(haveInstallPermission) {
                installApk();
            }else {
                CustomAlertDialog dialog = new CustomAlertDialog(activityRef.get(), "温馨提示", "请设置安装未知应用权限以完成安装", "取消", "去设置", new DialogDismissListener() {
                    @Override
                    public void onDismiss() {
                        //跳转到"允许安装未知来源"的设置界面授予权限
                        Uri packageURI = Uri.parse("package:" + activityRef.get().getPackageName());
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                        activityRef.get().startActivityForResult(intent, GET_UNKNOWN_APP_SOURCES);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

                dialog.show();



            }
        }else{
            installApk();
        }
    }

    /**
     * 安装APK
     */

    private void installApk() {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                File file = new File(PhoneHelper.downloadDirectory(), PhoneHelper.apkDownloadFileName(apkUpdateResult.versionCode));
                Uri apkUri = FileProvider.getUriForFile(activityRef.get(),
                        activityRef.get().getResources().getString(R.string.provider_auth),
                        file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(new File(PhoneHelper.apkDownloadFilePath(apkUpdateResult.versionCode))),
                        "application/vnd.android.package-archive");
            }
            activityRef.get().startActivity(intent);
        } catch (Exception e) {
            mLogger.d("安装发生错误，用浏览器下载安装APP");
            e.printStackTrace();

            if (updateDialog!=null)
                updateDialog.dismiss();

            String hint = "由于您手机系统原因，无法自动更新安装，请去应用商店下载安装APP";
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(activityRef.get(), "重要提示", hint, "我知道了", new DialogDismissListener() {
                @Override
                public void onDismiss() {

                }

                @Override
                public void onCancel() {

                }
            });
            customAlertDialog.show();
        }

    }

    /**
     * If the SDK already holds a downloaded package, it installs through the SDK. Otherwise it
     * copies the SDK's data into apkUpdateResult, where getForceUpdate() of 1 sets force true and
     * any other value false, and for a newer versionCode goes from permission straight to
     * showApkUpdateDialog with no background download.
     */
    private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {
        @Override
        public void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo, AppUpdateInfoForInstall appUpdateInfoForInstall) {
            if (appUpdateInfoForInstall!=null && !TextUtils.isEmpty(appUpdateInfoForInstall.getInstallPath())){
                BDAutoUpdateSDK.cpUpdateInstall(activityRef.get(),appUpdateInfoForInstall.getInstallPath());
            }
            else {
                if (appUpdateInfo!=null) {
                    apkUpdateResult = new ApkUpdateResult();
                    apkUpdateResult.version = appUpdateInfo.getAppVersionName();
                    apkUpdateResult.versionCode = appUpdateInfo.getAppVersionCode();
                    apkUpdateResult.force = appUpdateInfo.getForceUpdate() == 1;
                    apkUpdateResult.message = appUpdateInfo.getAppChangeLog();
                    apkUpdateResult.url = appUpdateInfo.getAppUrl();

                    if (apkUpdateResult != null && apkUpdateResult.versionCode > PhoneHelper.getAppVersionCode()) {

                        PermissionManager.sharedInstance().requestPermissions(activityRef.get(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, 107, new PermissionManager.Listener() {
                            @Override
                            public void onGranted(int requestCode) {

                                showApkUpdateDialog(apkUpdateResult);

                            }

                            @Override
                            public void onDenied(int requestCode) {

                                Toast toast = Toast.makeText(MainApplication.getAppContext(), "授权失败", Toast.LENGTH_SHORT);
                                if(toast instanceof Toast){
                                    VdsAgent.showToast(toast);
                                }else{
                                    toast.show();
                                }

                            }

                            @Override
                            public void onAlwaysDenied(int requestCode, List<String> deniedList) {
                                PermissionManager.sharedInstance().showAlwaysDeniedDialog(activityRef.get(), deniedList);
                            }

                        });

                    }
                }
                else {
                    mLogger.d("baidu no update.");
                }
            }

        }
    }

    /**
     * Progress is ignored; the background download shows no progress UI.
     */
    @Override
    public void downloadProgress(long total, long now) {

    }

    /**
     * The flag is cleared before posting, so a handler reacting to the event may start another
     * download.
     */
    @Override
    public void downloadFinish() {
        mLogger.d("CheckUpdateApkHandler downloadFinish");
        isApkDownloading = false;

        EventBus.getDefault().post(new DownloadApkEvent());

    }

    /**
     * In silent mode this failure event is dropped without any message.
     */
    @Override
    public void downloadFailed() {
        isApkDownloading = false;

        EventBus.getDefault().post(new DownloadApkEvent(false));
    }

}
