package com.xiaomi.market.sdk;

import android.text.TextUtils;

import java.io.File;

/**
 * Update info of current application
 */
public class AppInfo 
{
	/**
	 * package
	 */
	public String packageName = "";
	
	public String description = "";
	
	/**
	 * Version code
	 */
	public int versionCode = 0;
	
	/**
	 * Version name
	 */
	public String versionName = "";
	
	public String sourceHash = "";

	public String sourceDir = "";

	/**
	 * APK hash, default is empty string; when empty, {@link #resolveHash()} hashes the source file.
	 */
	public String apkHash = "";
	
	/**
	 * Whether this is a force update, default is false.
	 */
	public boolean forceUpdate = false;
	
	/**
	 * Constructor, use {@link AppInfo#create(String packageName)} to create
	 */
	private AppInfo() {}
	
	/**
	 * Create new AppInfo
	 * 
	 * @return AppInfo
	 */
	public static AppInfo create(String packageName)
	{
		// Other fields keep their defaults: empty strings, zero and false.
		final AppInfo appInfo = new AppInfo();
		appInfo.packageName = packageName;
		return appInfo;
	}
	
	/**
	 * Resolve APK hash
	 * 
	 * @return APK hash
	 */
	public String resolveHash()
	{
		// Null when sourceDir is empty; a preset apkHash is used instead of hashing the file.
		return TextUtils.isEmpty(sourceDir) ? 
				null : 
				(TextUtils.isEmpty(apkHash) ? 
						FileHasher.hash(new File(sourceDir)) : 
						apkHash);
	}
}
