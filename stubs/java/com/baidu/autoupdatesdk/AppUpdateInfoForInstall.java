// Stand-in for the Baidu app-store update SDK's com.baidu.autoupdatesdk.AppUpdateInfoForInstall (an app-store
// service; not served): an update already downloaded. The stand-in store has none, so no instance is ever made.
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {
    private String installPath;

    AppUpdateInfoForInstall() {
    }

    public String getInstallPath() {
        return installPath;
    }
}
