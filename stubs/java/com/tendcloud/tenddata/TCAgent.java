// Stand-in for TalkingData's com.tendcloud.tenddata.TCAgent (analytics, not served): records its settings; sends nothing.
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {

    static String appId;
    static String channel;
    static boolean reportUncaughtExceptions;

    public static void init(Context context, String appId, String channel) {
        TCAgent.appId = appId;
        TCAgent.channel = channel;
    }

    public static void setReportUncaughtExceptions(boolean report) {
        reportUncaughtExceptions = report;
    }
}
