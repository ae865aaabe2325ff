/*
 * Runs signature checking of a loaded PDF document off the UI thread and hands the outcome to a
 * listener. doInBackground calls verify, which either checks every signature in the document or
 * only the clicked widget's signature, and wraps the returned list or any exception in a Result.
 * onPostExecute then passes that Result to deliverResult on the UI thread.
 */
package com.lorvatix.mobile.pdfreader;

import android.os.AsyncTask;

import com.lorvatix.mobile.pdfreader.core.CFCAPDFDocument;
import com.lorvatix.mobile.pdfreader.signature.OnVerifySignatureListener;
import com.lorvatix.mobile.pdfreader.signature.VerifySignatureResult;
import com.lorvatix.mobile.pdfreader.util.Result;

import java.util.ArrayList;

/**
 * The crl and casPath values are handed unchanged to whichever document verification call is
 * chosen.
 */
class VerifySignatureTask extends AsyncTask<Integer, Integer, Result<ArrayList<VerifySignatureResult>>> {
    private final CFCAPDFDocument document;
    private final String crl;
    private final String casPath;
    private final OnVerifySignatureListener listener;

    VerifySignatureTask(CFCAPDFDocument document, String crl, String casPath,
                        OnVerifySignatureListener listener) {
        this.document = document;
        this.crl = crl;
        this.casPath = casPath;
        this.listener = listener;
    }

    /**
     * With no document the task returns an error Result instead of throwing. params[0] is read
     * inside the try, so an empty params array or a null first element becomes an error Result
     * rather than a crash.
     */
    protected Result<ArrayList<VerifySignatureResult>> verify(Integer... params) {
        Result<ArrayList<VerifySignatureResult>> result;
        if (document != null) {
            try {
                // 0 verifies the whole document, anything else only the clicked widget
                int type = params[0];
                if (type == 0) {
                    result = Result.success(document.verifySignature(crl, casPath));
                } else {
                    result = Result.success(document.verifyClickedWidgetSignature(crl, casPath));
                }
            } catch (Exception e) {
                result = Result.error(e);
            }
        } else {
            result = Result.error(new IllegalStateException("The PDF document is not loaded"));
        }
        return result;
    }

    /**
     * With a null listener the result is dropped and nothing else happens.
     */
    protected void deliverResult(Result<ArrayList<VerifySignatureResult>> result) {
        if (listener != null) {
            listener.onVerified(result);
        }
    }

    @Override
    protected Result<ArrayList<VerifySignatureResult>> doInBackground(Integer... params) {
        return verify(params);
    }

    @Override
    protected void onPostExecute(Result<ArrayList<VerifySignatureResult>> result) {
        deliverResult(result);
    }
}
