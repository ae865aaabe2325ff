/*
 * Shows a non-cancelable dialog with a progress bar while an update APK downloads, and reports the
 * outcome on the default EventBus. The constructor inflates the layout once. show() attaches it to
 * a fresh AlertDialog window, and startDownload() starts a FileDownloader that calls back into
 * this object as its listener. Progress callbacks update the percent, the sizes and the bar;
 * finish or failure dismisses the dialog and posts a DownloadApkEvent.
 */
package com.zensanex.checkupdate.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.zensanex.R;
import com.zensanex.checkupdate.vo.ApkUpdateResult;
import com.zensanex.common.filedownloader.FileDownloader;
import com.zensanex.common.utility.PhoneHelper;
import com.zensanex.eventbus.DownloadApkEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 开始下载对话框
 *
 */
public class ApkDownloadDialog implements FileDownloader.DownloadListener {
    private View contentView;

    private Context mContext;
    private AppDownloadProgressbar progressbar;
    private TextView tvPercent;
    private TextView tvDownloadSize;
    private TextView tvTotalSize;

    private android.app.AlertDialog alertDlg = null;
    private ApkUpdateResult apkUpdateResult;

    public ApkDownloadDialog(Context context, ApkUpdateResult result) {
        mContext = context;
        this.apkUpdateResult = result;
        setupView();
    }

    private void setupView(){
        contentView = LayoutInflater.from(mContext).inflate(R.layout.tuotian_dialog_download_apk_view, null);
        tvPercent = (TextView)contentView.findViewById(R.id.download_percent);
        tvDownloadSize = (TextView)contentView.findViewById(R.id.tv_download_size);
        tvTotalSize = (TextView)contentView.findViewById(R.id.tv_total_size);
        progressbar = (AppDownloadProgressbar)contentView.findViewById(R.id.download_progressbar);
    }


    /**
     * Dismisses any dialog that is already showing first, so repeated calls leave only one window
     * holding contentView.
     */
    public void show() {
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

        // The content view is set on the window only after the dialog has been shown, over a
        // transparent window background.
        window.setContentView(contentView);
    }

    public void startDownload(){
        // The target file path is derived from the update's versionCode through PhoneHelper;
        // nothing in this class requires show() to be called first.
        FileDownloader fileDownloader = new FileDownloader(apkUpdateResult.url, PhoneHelper.apkDownloadFilePath(apkUpdateResult.versionCode), this);
        fileDownloader.start();
    }

    public void dismiss() {

        if (alertDlg != null && alertDlg.isShowing()) {
            alertDlg.dismiss();
            alertDlg = null;
        }
    }

    @Override
    public void downloadProgress(long totalSize, long downloadSize) {
        // Example: 5,242,880 of 10,485,760 bytes gives "50%", "10.00M", "5.00M" and bar progress
        // 0.5, so the bar receives a fraction between 0 and 1.
        tvPercent.setText(String.format("%.0f%%", downloadSize * 1.0 / totalSize * 100));
        tvTotalSize.setText(String.format("%.2fM", totalSize / 1024.0 / 1024.0));
        tvDownloadSize.setText(String.format("%.2fM", downloadSize / 1024.0 / 1024.0));
        progressbar.setProgress(downloadSize * 1.0f / totalSize);
    }

    @Override
    public void downloadFinish() {
        dismiss();
        EventBus.getDefault().post(new DownloadApkEvent());
    }

    @Override
    public void downloadFailed() {
        dismiss();
        // Failure posts the event built with false, while downloadFinish posts it with the
        // no-argument constructor.
        EventBus.getDefault().post(new DownloadApkEvent(false));
    }
}
