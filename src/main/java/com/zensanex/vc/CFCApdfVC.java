/*
 * Shows a contract PDF fetched from a URL. startActivity passes the URL as an extra; the first
 * resume that finds the inherited isMovingToWindow flag set asks for storage permission and picks
 * a cache file in the download directory, named from the URL. If that file is missing,
 * FileDownloader fetches it and calls back into this activity, which then renders it in a
 * CFCAPDFView placed inside an injected container. Each pause sends a "PdfViewClose" device event.
 * Going back empties the container and drops the view, and openPDF rebuilds one whenever it finds
 * the view null.
 */
package com.zensanex.vc;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.lorvatix.mobile.pdfreader.CFCAPDFView;
import com.lorvatix.mobile.pdfreader.listener.OnErrorListener;
import com.lorvatix.mobile.pdfreader.listener.OnLoadCompleteListener;
import com.zensanex.MainApplication;
import com.zensanex.R;
import com.zensanex.approot.AppBaseActivity;
import com.zensanex.common.filedownloader.FileDownloader;
import com.zensanex.common.utility.PermissionManager;
import com.zensanex.common.utility.PhoneHelper;
import com.zensanex.control.InjectView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class CFCApdfVC extends AppBaseActivity implements OnLoadCompleteListener, OnErrorListener, FileDownloader.DownloadListener{
    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity, such as the application
     * context, start this screen; without it Android refuses that start.
     */
    public static void startActivity(Context context, String cFCApdfLoadUrl) {
        Intent intent = new Intent(context, CFCApdfVC.class);
        intent.putExtra("cFCApdfLoadUrl", cFCApdfLoadUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Read from the intent extra and may be null, in which case loadPDF does nothing and no PDF is
     * shown.
     */
    private String cFCApdfLoadUrl;
    private CFCAPDFView cfcapdfView;
    /**
     * Set in the permission callback and read later by openPDF, including from downloadFinish, so
     * it must be assigned before any download starts.
     */
    private File file;

    @InjectView(id = R.id.pdf_contariner_grop)
    private LinearLayout cfcapdfViewGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cfca_pdf_layout);
        // cfcapdfViewGroup is annotated for injection and used a few lines below, so this call
        // must stay after setContentView and before that first use.
        autoInjectAllFields();

        cFCApdfLoadUrl = getIntent().getStringExtra("cFCApdfLoadUrl");
        cfcapdfView = new CFCAPDFView(this);
        // FILL_PARENT in both directions makes the PDF view take the whole container.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        cfcapdfViewGroup.addView(cfcapdfView, params);


        setupViews();
        setupListeners();
        customNavBar.titleView.setText("合同信息");
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag restricts loading to this one resume, so later returns to the screen
        // do not download or open the file again.
        if (isMovingToWindow) {
            isMovingToWindow = false;
            loadPDF(cFCApdfLoadUrl);

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("xx", "onNewInent");

    }

    @Override
    protected void setupViews() {
        super.setupViews();


    }

    @Override
    public void onError(Throwable error) {
        Log.e("cfca", error.toString());
    }

    @Override
    public void onLoadCompleted(int numberOfPages) {
        Log.e("cfca", "loading page" + numberOfPages);
    }

    private void loadPDF(final String fileUrl) {
        if (fileUrl != null) {
            // The request code passed here comes back in the listener; on denial nothing happens
            // and the screen stays empty.
            PermissionManager.sharedInstance().requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }, 107,
                    new PermissionManager.Listener() {
                        @Override
                        public void onGranted(int requestCode) {
                            // The name is the last URL segment with ".pdf" removed, then the URL's
                            // hashCode, then ".pdf", so ".../x/contract.pdf" becomes "contract"
                            // followed by the hash digits and ".pdf". URLs with the same file name
                            // get different cache files, and the same URL reuses one.
                            String pdfName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1).replace(".pdf", "") + fileUrl.hashCode() + ".pdf";
                            String SDPath = PhoneHelper.downloadDirectory();
                            file = new File(SDPath, pdfName);
                            // A directory already at that path blocks the cache file, so the code
                            // shows a failure toast and deletes it; nothing is downloaded or
                            // opened in this pass.
                            if (file.isDirectory()) {
                                showToast("合同获取失败");
                                file.delete();
                            } else if (!file.exists()) {
                                // Creates the download directory if it is missing, so
                                // FileDownloader has a folder to write into.
                                file.getParentFile().mkdirs();
                                FileDownloader pdfDownloader = new FileDownloader(fileUrl, file.toString(), CFCApdfVC.this);
                                pdfDownloader.start();

                            } else {
                                // The cached copy from an earlier visit is opened without
                                // downloading again.
                                openPDF();
                            }

                        }

                        @Override
                        public void onDenied(int requestCode) {

                        }

                        @Override
                        public void onAlwaysDenied(int requestCode, List<String> permissions) {

                        }
                    });
        }
    }

    @Override
    public void downloadProgress(long totalSize, long downloadSize) {

    }
    @Override
    public void downloadFinish() {
        hideCommitLoading();
        // file now holds the finished download, which openPDF renders.
        openPDF();
    }

    @Override
    public void downloadFailed() {
        hideCommitLoading();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Fires on every pause, including when another activity covers this one, not only when the
        // screen closes.
        MainApplication.sendDeviceEvent("PdfViewClose", null);
    }

    @Override
    protected void onBackAction() {
        super.onBackAction();
        // Detaching and nulling the view makes a later openPDF build a fresh CFCAPDFView instead
        // of reusing this one.
        cfcapdfViewGroup.removeAllViews();

        cfcapdfView = null;
    }

    private void openPDF() {
        try {
            // The view is null only after onBackAction, so the normal path reuses the view created
            // in onCreate.
            if (cfcapdfView == null) {
                cfcapdfViewGroup.removeAllViews();

                cfcapdfView = new CFCAPDFView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                cfcapdfViewGroup.addView(cfcapdfView, params);

            }
            // fromFile throws FileNotFoundException when file is absent, which leads to the toast
            // below; load and error results go to onLoadCompleted and onError, and both only log.
            CFCAPDFView.fromFile(file)
                    .onLoad(this)
                    .onError(this)
                    .load(cfcapdfView);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showToast("合同查看失败");

        }
    }

}
