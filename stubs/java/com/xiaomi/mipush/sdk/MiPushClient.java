// Stand-in for Xiaomi MiPush's com.xiaomi.mipush.sdk.MiPushClient (push service, not served): keeps the registration,
// topics and aliases in the app's preferences ("mipush"); with no push service nothing is sent or received.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MiPushClient {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }

    /**
     * The change applies locally at once, and no command result is broadcast, unlike the real
     * client.
     */
    private static void change(Context context, String key, String value, boolean add) {
        Set<String> values = new HashSet<>(prefs(context).getStringSet(key, new HashSet<String>()));
        if (add) {
            values.add(value);
        } else {
            values.remove(value);
        }
        prefs(context).edit().putStringSet(key, values).apply();
    }

    /**
     * Only the ids are stored. No registration is made, so PushMessageReceiver never gets the
     * register result the real client delivers.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        prefs(context).edit().putString("appId", appId).putString("appKey", appKey).apply();
    }

    public static void subscribe(Context context, String topic, String category) {
        change(context, "topics", topic, true);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        change(context, "topics", topic, false);
    }

    public static void setAlias(Context context, String alias, String category) {
        change(context, "aliases", alias, true);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        change(context, "aliases", alias, false);
    }

    public static List<String> getAllTopic(Context context) {
        return new ArrayList<>(prefs(context).getStringSet("topics", new HashSet<String>()));
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<>(prefs(context).getStringSet("aliases", new HashSet<String>()));
    }
}
