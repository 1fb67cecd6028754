package com.cyvotor.framework.utils.permission;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.cyvotor.framework.utils.AppContext;

/**
 * Runtime permission checks against the application context.
 */
public final class PermissionChecks {

    private PermissionChecks() {
    }

    /**
     * True when permission is granted to this app.
     */
    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(AppContext.get(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when every one of permissions is granted (and for an empty list).
     */
    public static boolean hasPermissions(String[] permissions) {
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                return false;
            }
        }
        return true;
    }
}
