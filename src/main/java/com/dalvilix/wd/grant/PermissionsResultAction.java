package com.dalvilix.wd.grant;

/**
 * 权限申请结果
 */
public interface PermissionsResultAction {

    /**
     * 申请的权限全部已授予
     */
    void onGranted();

    /**
     * 有权限被拒绝
     */
    void onDenied(String permission);
}
