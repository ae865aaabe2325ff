/*
 * Shows a PDF given by URL by caching it as a local file and opening that file in the embedded PDF
 * view. loadPDF first asks for storage permissions, then derives a file name from the URL's last
 * segment and its hash. A file that already exists is opened at once; otherwise a FileDownloader
 * writes the file, and downloadFinish opens it. A modal loading dialog covers the download and is
 * dismissed on finish or failure, and messages appear as toasts on the main activity.
 */
package com.zensanex.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lorvatix.mobile.pdfreader.CFCAPDFView;
import com.lorvatix.mobile.pdfreader.listener.OnErrorListener;
import com.lorvatix.mobile.pdfreader.listener.OnLoadCompleteListener;
import com.growingio.android.sdk.agent.VdsAgent;
import com.zensanex.MainActivity;
import com.zensanex.R;
import com.zensanex.common.filedownloader.FileDownloader;
import com.zensanex.common.utility.PermissionManager;
import com.zensanex.common.utility.PhoneHelper;
import com.zensanex.control.CommitLoadingDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * 查看合同 view
 */
public class PdfView extends FrameLayout implements OnLoadCompleteListener, OnErrorListener, FileDownloader.DownloadListener {

    /**
     * Set in the permission callback and read later by openPDF, so openPDF depends on that
     * callback having run first.
     */
    private File file;
    private View mContentView;
    private CFCAPDFView cfcapdfView;
    /**
     * The permission callback reads this field rather than the argument, so it uses whatever value
     * is current when permission is granted.
     */
    private String pUrl;
    public CommitLoadingDialog customHintView;   //自定义加载框


    public PdfView(@NonNull Context context) {
        this(context, null);
    }

    public PdfView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, inflate returns this layout itself, so the lookup searches the
        // children just attached.
        mContentView = LayoutInflater.from(context).inflate(R.layout.cfca_pdf_view, this, true);
        cfcapdfView = (CFCAPDFView) mContentView.findViewById(R.id.pdf_view_cfca);
    }


    @Override
    public void onError(Throwable throwable) {
        Log.e("cfca", throwable.toString());
    }

    @Override
    public void onLoadCompleted(int i) {
        Log.e("cfca", "loading page" + i);
    }

    // 展示 pdf
    public void loadPDF(String url) {
        Log.e("cfca", "url" + url);
        // The hash keeps file names apart for URLs that share a last segment. For example,
        // .../a/contract.pdf and .../b/contract.pdf both end in contract.pdf, but they normally
        // hash differently.
        String urlHash = url != null ? url.hashCode() + "" : "";
        pUrl = url;
        if (pUrl != null) {
            // If permission is denied, both denial callbacks do nothing, so no PDF, dialog or
            // message appears.
            PermissionManager.sharedInstance().requestPermissions(
                    MainActivity.instance,
                    new String[]{
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE",
                    },
                    107,
                    new PermissionManager.Listener() {
                        @Override
                        public void onGranted(int requestCode) {

                            // Every ".pdf" in the last segment is removed and the hash is appended
                            // before the extension. If .../docs/contract.pdf hashed to -12345, the
                            // name would be contract-12345.pdf, because a negative hash keeps its
                            // minus sign.
                            String pdfName = pUrl.substring(pUrl.lastIndexOf("/") + 1).replace(".pdf", "") + urlHash + ".pdf";
                            String SDPath = PhoneHelper.downloadDirectory();
                            // 设置文件名
                            file = new File(SDPath, pdfName);
                            // 检测是否存在
                            if (file.isDirectory()) {
                                showToast("合同获取失败");
                                file.delete();
                            } else if (!file.exists()) {
                                // Creates the download directory if it is missing, so the
                                // downloader has somewhere to write.
                                file.getParentFile().mkdirs();
                                // 下载
                                showCommitLoading();
                                // This view is the listener, so downloadFinish or downloadFailed
                                // is called back here.
                                FileDownloader downloader = new FileDownloader(pUrl, (file).toString(), PdfView.this);
                                downloader.start();
                            } else {
                                // 查看合同
                                openPDF();
                            }
                        }

                        @Override
                        public void onDenied(int requestCode) {

                        }

                        @Override
                        public void onAlwaysDenied(int requestCode, List<String> grantedPermissions) {

                        }
                    }
            );
        }
    }

    @Override
    public void downloadProgress(long totalSize, long downloadSize) {
    }

    /**
     * Dismisses the dialog before opening, so the PDF is not hidden behind it.
     */
    @Override
    public void downloadFinish() {
        hideCommitLoading();
        // 查看合同
        openPDF();
    }

    /**
     * Only dismisses the dialog; a failed download shows no message.
     */
    @Override
    public void downloadFailed() {
        hideCommitLoading();
    }


    /**
     * Load and error events come back to onLoadCompleted and onError, which only log. Only a
     * missing file produces a visible toast.
     */
    private void openPDF() {
        try {
            CFCAPDFView.fromFile(file)//加载本地文件
                    .onLoad(this)//加载完成监听
                    .onError(this)//异常监听
                    .load(cfcapdfView);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showToast("合同查看失败");
        }
    }


    /**
     * The finally block clears the field even when dismiss throws, so the next show starts from
     * nothing.
     */
    public void hideCommitLoading() {
        try {
            if (customHintView != null) {
                customHintView.dismiss();
                customHintView = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            customHintView = null;
        }
    }

    /**
     * Any earlier dialog is dismissed first, so at most one is tracked. If creating or showing the
     * dialog fails, the field is left null.
     */
    protected void showEmbedRefreshing() {
        try {
            hideCommitLoading();
            customHintView = new CommitLoadingDialog(MainActivity.instance);
            customHintView.show();
        } catch (Exception ex) {
            customHintView = null;
        }
    }

    //显示加载中
    public void showCommitLoading() {
        try {
            hideCommitLoading();
            showEmbedRefreshing();
        } catch (Exception e) {
            customHintView = null;
        }
    }


    /**
     * Null or empty messages are ignored. The toast is shown through the agent helper, and any
     * exception is swallowed.
     */
    public void showToast(String message) {
        if (message != null && message.length() > 0) {
            try {
                Toast toast = Toast.makeText(MainActivity.instance, message, Toast.LENGTH_SHORT);
                if (toast instanceof Toast) {
                    VdsAgent.showToast(toast);
                } else {
                    toast.show();
                }
            } catch (Exception e) {
            }
        }
    }
}
