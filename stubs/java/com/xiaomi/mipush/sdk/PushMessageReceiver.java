// Stand-in for Xiaomi MiPush's com.xiaomi.mipush.sdk.PushMessageReceiver (push service, not served): turns the MiPush
// broadcasts into its callbacks. The broadcast carries a MiPushMessage as extra "key_message" or a
// MiPushCommandMessage as extra "key_command":
//   RECEIVE_MESSAGE + message: pass-through -> onReceivePassThroughMessage, else (a notification clicked) ->
//                    onNotificationMessageClicked;
//   MESSAGE_ARRIVED + message -> onNotificationMessageArrived;
//   RECEIVE_MESSAGE or ERROR + command -> onCommandResult, and for "register" also onReceiveRegisterResult.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("key_message");
        MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra("key_command");
        String action = intent.getAction();
        if ("com.xiaomi.mipush.MESSAGE_ARRIVED".equals(action) && message != null) {
            onNotificationMessageArrived(context, message);
        } else if ("com.xiaomi.mipush.RECEIVE_MESSAGE".equals(action) && message != null) {
            if (message.passThrough) {
                onReceivePassThroughMessage(context, message);
            } else {
                onNotificationMessageClicked(context, message);
            }
        } else if (("com.xiaomi.mipush.RECEIVE_MESSAGE".equals(action) || "com.xiaomi.mipush.ERROR".equals(action))
                && command != null) {
            onCommandResult(context, command);
            if ("register".equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
