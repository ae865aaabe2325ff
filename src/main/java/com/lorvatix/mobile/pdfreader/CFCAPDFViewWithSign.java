package com.lorvatix.mobile.pdfreader;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;

import com.lorvatix.mobile.pdfreader.signature.OnVerifySignatureListener;
import com.lorvatix.mobile.pdfreader.signature.SealParameter;
import com.lorvatix.mobile.pdfreader.util.DisplayUtil;
import com.lorvatix.mobile.pdfreader.util.Preconditions;

/**
 * Viewer with sign function
 * 
 */
public class CFCAPDFViewWithSign extends CFCAPDFView {

	/**
	 * Delegates with null attributes so both constructors end in the same CFCAPDFView setup.
	 */
	public CFCAPDFViewWithSign(Context context) {
		this(context, null);
	}

	public CFCAPDFViewWithSign(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Seal the signature to PDF document
	 *
	 * @param sealParameter
	 * See {@link SealParameter} for specifying the seal parameters
	 * @return The seal result for this operation
	 */
	public long seal(SealParameter sealParameter) {
		// Sealing needs a loaded document; the check fails here instead of inside the document
		// call.
		Preconditions.checkState(document != null, "The PDF document is not loaded");
		// Password-protected documents are refused even after loading, so a seal is never
		// attempted on them.
		Preconditions.checkState(!document.needsPassword(), "The document is password-protected and can not be signed");

		return document.seal(sealParameter);
	}

	/**
	 * Verify the signatures for the signed signature widget on this page
	 *
	 * @param crl
	 *            The certificate revocation list file's path
	 * @param casPath
	 *            The CA certificate files's path
	 * @param listener
	 *            Receives the verification result
	 */
	public void verifyClickedWidgetSignature(String crl, String casPath,
											 OnVerifySignatureListener listener) {
		// Both paths must be non-empty, and they are checked before the document state.
		Preconditions.checkArgument(!DisplayUtil.isEmpty(crl), "Crl is empty");
		Preconditions.checkArgument(!DisplayUtil.isEmpty(casPath), "CertChains is empty");
		Preconditions.checkState(document != null,
				"The PDF document is not loaded");

		// Same task as verifySignature; only the argument 1 differs (0 there). The task runs on
		// the shared thread pool, and the listener gets the result.
		new VerifySignatureTask(document, crl, casPath, listener)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
	}

	/**
	 * Verify the signatures in the PDF document
	 *
	 * @param crl
	 *            The certificate revocation list file's path
	 * @param casPath
	 *            The CA certificate files's path
	 * @param listener
	 *            Receives the verification result
	 */
	public void verifySignature(String crl, String casPath,
			OnVerifySignatureListener listener) {
		Preconditions.checkArgument(!DisplayUtil.isEmpty(crl), "Crl is empty");
		Preconditions.checkArgument(!DisplayUtil.isEmpty(casPath), "CertChains is empty");
		Preconditions.checkState(document != null,
				"The PDF document is not loaded");

		new VerifySignatureTask(document, crl, casPath, listener)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
	}
}
