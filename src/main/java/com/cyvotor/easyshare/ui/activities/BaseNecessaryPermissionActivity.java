package com.cyvotor.easyshare.ui.activities;

import java.util.Collection;

/**
 * Asks for the permissions its subclass needs every time it becomes visible, with
 * finishIfPermanentlyDenied set to true and request code 1005.
 */
public abstract class BaseNecessaryPermissionActivity extends BasePermissionActivity {

    @Override
    protected void onStart() {
        super.onStart();
        // Running this in onStart, not onCreate, means it runs again after the user comes back
        // from system settings.
        requestPermissions(true, getRequiredPermissions(), 1005, true);
    }

    protected abstract Collection<PermissionGroup> getRequiredPermissions();

    @Override
    protected void onPermissionsFinished(int requestCode) {

    }
}
