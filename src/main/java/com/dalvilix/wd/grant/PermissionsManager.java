/*
 * Asks only for the permissions that are still missing and queues the caller's action until the
 * system's result arrives through notifyPermissionsChange. One process-wide instance holds the
 * queue, and both methods synchronize on it.
 */
package com.dalvilix.wd.grant;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.dalvilix.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionsManager {

    private static final String TAG = "PermissionsManager";
    private static final PermissionsManager INSTANCE = new PermissionsManager();

    /**
     * Holds the actions waiting for a result. The next non-empty result answers every one of them,
     * and then they are dropped.
     */
    private final List<PermissionsResultAction> mPendingActions = new ArrayList<>();

    public static PermissionsManager getInstance() {
        return INSTANCE;
    }

    /**
     * 只申请尚未授予的权限，结果由notifyPermissionsChange交给action；全部已授予时直接回调onGranted
     */
    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, PermissionsResultAction action) {
        List<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            // Each permission is checked separately. For example, if CAMERA is already granted
            // when CAMERA and STORAGE are asked for, only STORAGE is requested.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        if (notGranted.isEmpty()) {
            action.onGranted();
            return;
        }
        LogUtils.e(TAG, "申请权限：" + notGranted);
        mPendingActions.add(action);
        // Every request uses code 1, so pending actions are not told apart: the next result
        // answers all of them.
        activity.requestPermissions(notGranted.toArray(new String[0]), 1);
    }

    /**
     * 由Activity的onRequestPermissionsResult调用
     */
    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        if (results.length == 0) {
            return; // 空结果表示申请被中断（取消），action等待下次结果
        }
        String denied = null;
        // The first denied permission in array order is the one reported, and the rest are not
        // checked.
        for (int i = 0; i < permissions.length; i++) {
            if (results[i] != PackageManager.PERMISSION_GRANTED) {
                denied = permissions[i];
                break;
            }
        }
        for (PermissionsResultAction action : mPendingActions) {
            if (denied == null) {
                action.onGranted();
            } else {
                action.onDenied(denied);
            }
        }
        // The queue is emptied after each answered result.
        mPendingActions.clear();
    }
}
