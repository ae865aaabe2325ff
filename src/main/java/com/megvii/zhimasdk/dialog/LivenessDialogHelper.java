/*
 * Shows a non-cancelable confirm dialog over the liveness activity whose single button ends that
 * activity with one of two result codes, and later closes it and releases the activity.
 */
package com.megvii.zhimasdk.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.megvii.zhimasdk.MGLivenessDetectActivity;

public class LivenessDialogHelper {

	private MGLivenessDetectActivity activity;
	private AlertDialog dialog;

	public LivenessDialogHelper(MGLivenessDetectActivity activity) {
		this.activity = activity;
	}

	/**
	 * The message becomes the dialog title; the button passes 5 to finishWithResult when
	 * finishOnConfirm is true and 7 otherwise.
	 */
	public void showConfirmDialog(String message, final boolean finishOnConfirm) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(message).setNegativeButton("确认", new DialogInterface.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(DialogInterface dialog, int which) {
				VdsAgent.onClick(this, dialog, which);
				if (finishOnConfirm) {
					activity.finishWithResult(5);
				} else {
					activity.finishWithResult(7);
				}

			}
		}).setCancelable(false);

		dialog = builder.create();
		if(dialog instanceof AlertDialog){
			VdsAgent.showDialog(dialog);
			

		}else{
			dialog.show();
		}

	}

	/**
	 * The activity reference is dropped here, so showConfirmDialog must not be called afterwards
	 * on this helper.
	 */
	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
		this.activity = null;
	}
}
