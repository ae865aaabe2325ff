// Stand-in for the Baidu app-store update SDK's com.baidu.autoupdatesdk.AppUpdateInfo (an app-store service; not
// served): an update on offer. The stand-in store offers none, so no instance is ever made.
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
    private String appVersionName;
    private int appVersionCode;
    private int forceUpdate;
    private String appChangeLog;
    private String appUrl;

    AppUpdateInfo() {
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }

    public String getAppChangeLog() {
        return appChangeLog;
    }

    public String getAppUrl() {
        return appUrl;
    }
}
