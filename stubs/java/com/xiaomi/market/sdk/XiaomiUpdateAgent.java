// Stand-in for the Xiaomi app store's update SDK entry com.xiaomi.market.sdk.XiaomiUpdateAgent (app-store service, not
// served): the store can't be reached here, so a check finds no update and shows nothing.
package com.xiaomi.market.sdk;

import android.content.Context;

public class XiaomiUpdateAgent {

    public static void update(Context context) {
    }
}
