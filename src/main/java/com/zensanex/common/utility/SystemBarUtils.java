package com.zensanex.common.utility;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class SystemBarUtils {

    /**
     * dark true gives dark status bar text (for a light background), false light text. The
     * system offers the choice from Android 6.0 (API 23); before that nothing changes.
     */
    public static void setStatusTextColor(boolean dark, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }
}
