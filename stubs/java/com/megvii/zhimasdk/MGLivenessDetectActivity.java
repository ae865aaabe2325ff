// Stand-in for Megvii's liveness screen com.megvii.zhimasdk.MGLivenessDetectActivity (identity service, not served):
// an Activity that ends with a result code.
package com.megvii.zhimasdk;

import android.app.Activity;

public class MGLivenessDetectActivity extends Activity {

    public void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }
}
