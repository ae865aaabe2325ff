/*
 * Handles MiPush callbacks. When the user taps a notification, it brings up MainActivity, turns
 * the message extras into JSON with Gson, saves that JSON under "receivedMiPushData" in the
 * "xiaomipushdata" preferences and sends the same string as a device event, so the data can be
 * taken either from the event or later from storage. A successful register result sends a
 * "setMiPushAlias" event. onCommandResult branches on the command name but takes no action in any
 * branch.
 */
package com.zensanex.approot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zensanex.MainActivity;
import com.zensanex.MainApplication;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class XiaoMiMessageReceiver extends PushMessageReceiver {

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // The activity is started before the data is saved and the event is sent.
        MainActivity.startActivity(context);

        Map<String, String> extra = message.getExtra();
        Gson gson = new Gson();
        // Gson turns a null extras map into the text "null", so a string is always stored and
        // sent.
        String content = gson.toJson(extra);

        SharedPreferences sharedpreferences = context.getSharedPreferences("xiaomipushdata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();

        try {
            editor.putString("receivedMiPushData", content);
        } catch (Exception ex){
        }
        // apply updates the in-memory preferences at once and writes to disk later, so a read in
        // the same process right after the event already sees the new value.
        editor.apply();

        MainApplication.sendDeviceEvent("receivedMiPushData", content);

    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {

    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {

        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The size checks keep a list with fewer than one or two arguments from throwing; missing
        // arguments become null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {

        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        if ("register".equals(command)) {
            // The alias event is sent only for the register command with result code 0.
            if (message.getResultCode() == 0L) {
                MainApplication.sendDeviceEvent("setMiPushAlias", null);

            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }

}
