/*
 * Reports the result of a permission check as granted or denied.
 */
package com.cyvotor.easyshare.ui.activities.permission;

public interface PermissionCallback {
    void onGranted();
    void onDenied();
}
