package com.zensanex.approot;

import android.app.Activity;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open AppBaseActivity screens, in the order they were created. AppBaseActivity adds
 * itself in onCreate and removes itself in onDestroy; JumpActModule closes a screen by removing
 * it.
 */
public class ActivityCollector {

    private static List<Activity> activities = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Forgets the activity and finishes it unless it is already finishing or destroyed (as it is
     * when it removes itself in onDestroy). null does nothing.
     */
    public static synchronized void removeActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activities.remove(activity);

        boolean destroyed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
        if (!activity.isFinishing() && !destroyed) {
            activity.finish();
        }
    }

    /**
     * The first collected activity of exactly that class, or null.
     */
    public static synchronized Activity getActivity(Class<?> cls) {
        for (Activity activity : activities) {
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }
}
