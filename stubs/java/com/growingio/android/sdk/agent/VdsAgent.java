// Stand-in for GrowingIO's com.growingio.android.sdk.agent.VdsAgent (analytics, not served). GrowingIO's build step
// replaced the app's show()/setWebChromeClient calls by these, so they do what the replaced call did; the click and
// intent hooks only fed analytics and do nothing.
package com.growingio.android.sdk.agent;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

public class VdsAgent {

    /** Shows a Dialog, or one of the app's dialog wrappers through its public show(). */
    public static void showDialog(Object dialog) {
        if (dialog instanceof Dialog) {
            ((Dialog) dialog).show();
            return;
        }
        try {
            dialog.getClass().getMethod("show").invoke(dialog);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot show " + dialog, e);
        }
    }

    public static void showToast(Toast toast) {
        toast.show();
    }

    public static void setWebChromeClient(WebView webView, WebChromeClient client) {
        webView.setWebChromeClient(client);
    }

    public static void onClick(Object listener, View view) {
    }

    public static void onClick(Object listener, DialogInterface dialog, int which) {
    }

    public static void onNewIntent(Object activity, Intent intent) {
    }
}
