/*
 * Carries one update check: forced flag, download URL, notes, version name and integer
 * versionCode.
 */
package com.zensanex.checkupdate.vo;

public class ApkUpdateResult {
    /**
     * 是否强制更新
     */
    public boolean force;

    /**
     * 更新地址
     */
    public String url;

    /**
     * 更新说明
     */
    public String message;

    /**
     * 更新版本
     */
    public String version;

    public int versionCode;
}
