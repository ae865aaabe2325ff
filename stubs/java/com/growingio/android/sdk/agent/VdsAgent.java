// Stands in for GrowingIO's VdsAgent (analytics instrumentation, not served): the instrumented call
// replaced dialog.show(), so it shows the dialog. Only the member the PDF reader calls; the full
// GrowingIO stand-in (issue 3) replaces this file.
package com.growingio.android.sdk.agent;

import android.app.Dialog;

public class VdsAgent {

    public static void showDialog(Dialog dialog) {
        dialog.show();
    }
}
