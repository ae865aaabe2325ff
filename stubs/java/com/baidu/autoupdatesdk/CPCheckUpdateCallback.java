// Stand-in for the Baidu app-store update SDK's com.baidu.autoupdatesdk.CPCheckUpdateCallback (an app-store
// service; not served): the answer to an update check. The app never starts a check, so nothing calls it.
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {
    void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
