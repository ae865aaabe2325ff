/*
 * Opens a PDF off the UI thread: it creates the document, checks the password when one is needed,
 * stores the file's hash and parses the document, then reports either the parsed document or the
 * failure back to the view.
 */
package com.lorvatix.mobile.pdfreader;

import android.os.AsyncTask;

import com.lorvatix.mobile.pdfreader.core.CFCAPDFDocument;
import com.lorvatix.mobile.pdfreader.exception.PasswordRequiredException;
import com.lorvatix.mobile.pdfreader.util.DisplayUtil;
import com.lorvatix.mobile.pdfreader.util.FileHashUtils;

import java.io.File;

class DocumentLoadTask extends AsyncTask<Void, Void, Throwable> {
    private CFCAPDFView view;
    private CFCAPDFDocument document;
    private String password;
    private boolean cancelled = false;
    private String filePath;

    public DocumentLoadTask(String filePath, String password, CFCAPDFView viewForPdf) {
        view = viewForPdf;
        this.password = password;
        this.filePath = filePath;
    }

    /**
     * Catches every Throwable, including the PasswordRequiredException thrown here, and returns it
     * instead of throwing, so a null result means the document was opened, hashed and parsed.
     */
    protected Throwable loadDocument(Void... nothing) {
        try {
            this.document = CFCAPDFDocument.newDocument(this.filePath);
            if (document.needsPassword()) {
                // A protected document fails as "required" when DisplayUtil.isEmpty rejects the
                // password, and as "wrong" when the document refuses a non-empty one.
                if (DisplayUtil.isEmpty(this.password)) {
                    throw new PasswordRequiredException("Password is required");
                } else {
                    if (!document.verifyPassword(this.password)) {
                        throw new PasswordRequiredException("Password is wrong");
                    }
                }
            }
            File pdfFile = new File(this.filePath);
            String fileHash = FileHashUtils.getFileHash(pdfFile);
            this.document.setFileHash(fileHash);

            document.parseDocument();
            return null;
        } catch (Throwable t) {
            return t;
        }
    }

    @Override
    protected Throwable doInBackground(Void... params) {
        return this.loadDocument(params);
    }

    @Override
    protected void onPostExecute(Throwable throwable) {
        this.deliverResult(throwable);
    }

    /**
     * Errors reach the view whether or not the task was cancelled; a successful load is dropped
     * once cancelled has been set.
     */
    protected void deliverResult(Throwable error) {
        if (error != null) {
            this.view.loadError(error);
        } else {
            if (!this.cancelled) {
                this.view.loadComplete(this.document);
            }
        }
    }

    @Override
    protected void onCancelled() {
        this.cancelled = true;
    }

}
