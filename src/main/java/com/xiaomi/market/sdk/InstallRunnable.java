package com.xiaomi.market.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Apply updates for binary diff
 */
class InstallRunnable implements Runnable 
{
	final UpdateHandler handler;
	
	InstallRunnable(UpdateHandler handler) 
	{
		this.handler = handler;
	}
	
	@Override
	public void run() 
	{
		final Context context = XiaomiUpdateAgent.getContext();
		if(context == null)
		{
			return;
		}
		
		// Load record
		handler.loadUpdateRecord();
		
		// Find downloaded file		
		final DownloadRecord record = DownloadRecord.find(handler.state.downloadId);
		handler.state.file = new File(record.filePath);
		
		String from;
		
		// Check if we have valid diff file
		if (!TextUtils.isEmpty(handler.state.updateInfo.diffUrl)) 
		{
			// The patched path is used when a diff exists; a null result skips the install below.
			from = handler.applyPatch(handler.state.file.getAbsolutePath(), handler.state.updateInfo.diffHash);
		} 
		else 
		{
			from = handler.state.file.getAbsolutePath();
		}

		// Check if it is a valid APK
		// Install only if an expected hash is set and the file matches it; an empty hash means no
		// install.
		if (!TextUtils.isEmpty(handler.state.updateInfo.apkHash) && !TextUtils.isEmpty(from) &&
			TextUtils.equals(FileHasher.hash(new File(from)), handler.state.updateInfo.apkHash)) 
		{
			// Start install
			final Uri uri = Uri.parse("file://" + from);
			
			final Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(uri, "application/vnd.android.package-archive");
			// NEW_TASK is needed to start an activity from a non-activity context.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			context.startActivity(i);
		} 
	}
}
