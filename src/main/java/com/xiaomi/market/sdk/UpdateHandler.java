package com.xiaomi.market.sdk;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;

/**
 * Update handler.
 */
public class UpdateHandler extends Handler 
{
	final UpdateState state;

	/**
	 * Constructor
	 */
	public UpdateHandler(UpdateState state, Looper looper) 
	{
		super(looper);
		
		this.state = state;
	}
	
	/**
	 * Load update record from database.
	 */
	public void loadUpdateRecord() 
	{
		// Without a context nothing can be read, so the state is left unchanged.
		final Context context = XiaomiUpdateAgent.getContext();
		if(context == null)
		{
			return;
		}
		
		// Skips only when both are loaded; a partial load is redone.
		if(state.appInfo != null && state.updateInfo != null) 
		{
			return;
		}
		
		state.appInfo = XiaomiUpdateAgent.getAppInfo(context);
		if(state.appInfo == null) 
		{
			return;
		}
		
		Cursor cursor = null;
		try 
		{
			final UpdateDatabase database = UpdateDatabase.getInstance(context);
			cursor = database.query(
				"update_download", 
				UpdateQueryColumns.COLUMNS, 
				"package_name=?", 
				new String[]
				{
					state.appInfo.packageName
				}, 
				null, 
				null, 
				null
			);
			
			// With no stored row for this package, appInfo is set but downloadId and updateInfo
			// keep their old values.
			if(cursor == null || !cursor.moveToFirst()) 
			{
				return;
			}

			state.downloadId = cursor.getLong(cursor.getColumnIndex("download_id"));
			
			final UpdateInfo updateInfo = new UpdateInfo();
			updateInfo.versionCode = cursor.getInt(cursor.getColumnIndex("version_code"));
			updateInfo.apkUrl = cursor.getString(cursor.getColumnIndex("apk_url"));
			updateInfo.apkHash = cursor.getString(cursor.getColumnIndex("apk_hash"));
			updateInfo.diffUrl = cursor.getString(cursor.getColumnIndex("diff_url"));
			updateInfo.diffHash = cursor.getString(cursor.getColumnIndex("diff_hash"));
			
			state.updateInfo = updateInfo;
		} 
		finally 
		{
			// Runs on every path, including the empty-result return above.
			if(cursor != null) 
			{
				cursor.close();
			}
		}
	}

	/**
	 * Post the arrange task to this handler.
	 */
	public void arrange() 
	{
		// The task runs later on this handler's looper thread, not the caller's.
		post(new ArrangeRunnable(this));
	}
	
	/**
	 * Schedule an install on this handler's looper
	 */
	public void scheduleInstall()
	{
		post(new InstallRunnable(this));
	}

	/**
	 * Apply binary diff patch to original file.
	 * 
	 * @return path of the patched file, or null if the patch was not applied
	 */
	final String applyPatch(String from, String patchHash) 
	{
		String result = null;

		// An empty hash skips verification; otherwise the file must match it exactly.
		if (TextUtils.isEmpty(patchHash) || 
			TextUtils.equals(FileHasher.hash(new File(from)), patchHash)) 
		{
			// The patched APK is written beside the diff, never over the diff being read.
			final String to = from + ".apk";

			// Without a source directory no patch is applied and null is returned.
			if (state.appInfo != null && !TextUtils.isEmpty(state.appInfo.sourceDir)) 
			{
				Patcher.apply(state.appInfo.sourceDir, to, from);
				result = to;
			}
		}

		return result;
	}
}
