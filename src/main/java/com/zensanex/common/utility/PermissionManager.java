package com.zensanex.common.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.zensanex.MainApplication;
import com.zensanex.control.CustomAlertDialog;
import com.zensanex.control.DialogDismissListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runtime permissions for the whole app.
 *
 * requestPermissions answers onGranted at once when every permission is already held. Otherwise
 * the Activity asks the user, and the Activity hands the answer to onRequestPermissionsResult,
 * which answers every listener waiting on that request code. Several callers share a code (106
 * location, 107 storage), so each code keeps a list of listeners, and a code already being asked
 * in an Activity is not asked there again: the one answer serves them all.
 */
public class PermissionManager {

    public interface Listener {
        void onGranted(int requestCode);                            // 全部授权

        void onDenied(int requestCode);                             // 拒绝授权

        void onAlwaysDenied(int requestCode, List<String> deniedList);  // 拒绝且不再询问
    }

    private static PermissionManager mInstance = null;

    /**
     * Waiting requests by request code. Callers come from the main thread and from the React
     * bridge thread, so it is read and written only while holding it; listeners are called
     * outside.
     */
    private SparseArray<List<PendingRequest>> mPendingRequests = new SparseArray<>();

    private static class PendingRequest {
        Activity activity;
        Listener listener;

        PendingRequest(Activity activity, Listener listener) {
            this.activity = activity;
            this.listener = listener;
        }
    }

    public static PermissionManager sharedInstance() {
        if (mInstance == null) {
            mInstance = new PermissionManager();
        }
        return mInstance;
    }

    protected PermissionManager() {
    }

    /**
     * @param activity    the Activity that asks the user and receives the answer; with null
     *                    (no screen yet) permissions not held are answered as denied
     * @param permissions the permissions needed together
     * @param requestCode passed back to the listener
     * @param listener    told the outcome once
     */
    public void requestPermissions(Activity activity, String[] permissions, int requestCode, Listener listener) {
        Context context = activity != null ? activity : MainApplication.getAppContext();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }

        if (missing.isEmpty()) {
            if (listener != null) {
                listener.onGranted(requestCode);
            }
            return;
        }

        if (activity == null) {
            if (listener != null) {
                listener.onDenied(requestCode);
            }
            return;
        }

        boolean askedAlready = false;
        synchronized (mPendingRequests) {
            List<PendingRequest> waiting = mPendingRequests.get(requestCode);
            if (waiting == null) {
                waiting = new ArrayList<>();
                mPendingRequests.put(requestCode, waiting);
            }
            for (Iterator<PendingRequest> it = waiting.iterator(); it.hasNext(); ) {
                PendingRequest pending = it.next();
                if (pending.activity.isDestroyed()) {
                    // that screen will never be answered
                    it.remove();
                } else if (pending.activity == activity) {
                    askedAlready = true;
                }
            }
            waiting.add(new PendingRequest(activity, listener));
        }

        if (!askedAlready) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        }
    }

    /**
     * Called from the Activity's onRequestPermissionsResult. Every permission granted gives
     * onGranted; a denied one that the system will no longer ask for ("don't ask again") gives
     * onAlwaysDenied with the denied ones; otherwise onDenied. An interrupted request (empty
     * results) counts as denied.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<PendingRequest> waiting;
        synchronized (mPendingRequests) {
            waiting = mPendingRequests.get(requestCode);
            mPendingRequests.remove(requestCode);
        }
        if (waiting == null) {
            return;
        }

        List<String> deniedList = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permissions[i]);
            }
        }

        for (PendingRequest pending : waiting) {
            if (pending.listener == null) {
                continue;
            }
            if (grantResults.length > 0 && deniedList.isEmpty()) {
                pending.listener.onGranted(requestCode);
            } else if (isAlwaysDenied(pending.activity, deniedList)) {
                pending.listener.onAlwaysDenied(requestCode, new ArrayList<>(deniedList));
            } else {
                pending.listener.onDenied(requestCode);
            }
        }
    }

    private boolean isAlwaysDenied(Activity activity, List<String> deniedList) {
        for (String permission : deniedList) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells the user which permissions are off and offers the app's settings page to switch them
     * on.
     */
    public void showAlwaysDeniedDialog(final Activity activity, List<String> deniedList) {
        if (activity == null) {
            return;
        }

        List<String> names = new ArrayList<>();
        if (deniedList != null) {
            for (String permission : deniedList) {
                String name = permissionName(permission);
                if (!names.contains(name)) {
                    names.add(name);
                }
            }
        }
        StringBuilder content = new StringBuilder("应用缺少必要的权限");
        if (!names.isEmpty()) {
            content.append("（");
            for (int i = 0; i < names.size(); i++) {
                if (i > 0) {
                    content.append("、");
                }
                content.append(names.get(i));
            }
            content.append("）");
        }
        content.append("，请在设置-权限中开启");

        CustomAlertDialog dialog = new CustomAlertDialog(activity, "温馨提示", content.toString(), "取消", "去设置", new DialogDismissListener() {
            @Override
            public void onDismiss() {
                SettingsUtils.gotoPermissionSetting(activity);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    private static String permissionName(String permission) {
        if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)
                || Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
            return "定位";
        } else if (Manifest.permission.READ_CONTACTS.equals(permission)) {
            return "通讯录";
        } else if (Manifest.permission.CAMERA.equals(permission)) {
            return "相机";
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return "存储";
        }
        return permission;
    }
}
