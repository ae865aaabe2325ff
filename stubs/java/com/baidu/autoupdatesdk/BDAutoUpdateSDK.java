// Stand-in for the Baidu app-store update SDK's com.baidu.autoupdatesdk.BDAutoUpdateSDK (an app-store service; not
// served). The stand-in store has no update, so there is never a downloaded package to install: cpUpdateInstall
// installs nothing.
package com.baidu.autoupdatesdk;

import android.content.Context;

public final class BDAutoUpdateSDK {
    private BDAutoUpdateSDK() {
    }

    public static void cpUpdateInstall(Context context, String installPath) {
    }
}
