/*
 * Runs runtime permission requests for subclasses in units of PermissionGroup, each a set of
 * permissions shown to the user under one label. requestPermissions records the options and keeps
 * only groups with a missing permission. It then either reports success at once or asks the
 * system. onRequestPermissionsResult calls onPermissionsFinished when everything was granted, or
 * goes through handlePermissionResult to onPermissionCheckResult. That step picks between
 * finishing, the grant dialog and the retry dialog, and those dialogs call requestPermissions
 * again, so the fields below are shared state of one request cycle that each new call overwrites.
 */
package com.cyvotor.easyshare.ui.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.activities.base.BaseActivity;
import com.cyvotor.easyshare.ui.dialog.PermissionCommonDialog;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;
import com.cyvotor.framework.utils.log.Logger;
import com.cyvotor.framework.utils.settings.AppSettingsOpener;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class BasePermissionActivity extends BaseActivity {

    /**
     * A group counts as missing when any one of its permissions is not granted; labelResId is the
     * string shown for it in the dialogs.
     */
    static protected class PermissionGroup {
        String[] permissions;
        int labelResId;

        PermissionGroup() {}
    }
    /**
     * Stored by requestPermissions and compared with the incoming result code, so results for
     * other codes are ignored.
     */
    private int requestCode = 1000;
    /**
     * After requestPermissions, holds only the groups that still had a missing permission, in the
     * order they were passed in.
     */
    private Set<PermissionGroup> permissionGroups;
    protected boolean openSettingsOnDenied = false;
    private boolean finishIfPermanentlyDenied;

    /**
     * neverAskAgain means the system will not show its own prompt again. In that case the user is
     * sent to settings, or the activity closes when finishIfPermanentlyDenied is set.
     */
    protected final void onPermissionCheckResult(boolean neverAskAgain) {
        if(neverAskAgain){
            if (this.finishIfPermanentlyDenied) {
                finish();
            } else {
                showGrantDialog();
            }
        } else {
            // Reached on a denial the system may still prompt for again. With nothing pending the
            // cycle just ends. Otherwise the retry dialog appears only when openSettingsOnDenied
            // is set; if it is not set, nothing more happens.
            if (permissionGroups==null || permissionGroups.size()==0) {
                onPermissionsFinished(this.requestCode);
            } else {
                if (openSettingsOnDenied) {
                    showRetryDialog();
                }
            }
        }
    }

    /**
     * Needs permissionGroups to have been set by requestPermissions. Each group adds its label
     * once, followed by a blank line, as soon as one of its permissions is found ungranted;
     * continue outer skips that group's remaining permissions.
     */
    protected final CharSequence buildPermissionMessage(){
        StringBuilder sb = new StringBuilder();
        outer:
        for (PermissionGroup pg : permissionGroups) {
            for (String p : pg.permissions) {
                if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                    sb.append(getString(pg.labelResId));
                    sb.append("\n");
                    sb.append("\n");
                    continue outer;
                }
            }
        }
        // Drops the trailing blank line: labels "Camera" and "Storage" build
        // "Camera\n\nStorage\n\n", which is returned as "Camera\n\nStorage". With no missing group
        // the result is empty.
        if (sb.length()>2) {
            return sb.subSequence(0, sb.length()-2);
        } else {
            return sb.toString();
        }
    }

    protected final void showGrantDialog() {
        PermissionCommonDialog dialog = new PermissionCommonDialog(this);
        dialog.setTitle(getString(R.string.txt_permission_access));
        dialog.setDesc(buildPermissionMessage());
        // The dialog can't be cancelled and hides its cancel button, so confirming is the only way
        // out.
        dialog.setConfirmButton(getString(R.string.txt_grant_immediately), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StatisticsQueue.getInstance().sendNormal("permission", "custom_permission_transmission", false);
                AppSettingsOpener.open(BasePermissionActivity.this);
                dialog.dismiss();
                // The user has just been sent to the app settings page; this follow-up dialog
                // waits for them there and re-requests once they confirm.
                if (openSettingsOnDenied) {
                    showOpenSettingsDialog();
                }
            }
        });
        dialog.setCancelable(false);
        dialog.setCancelVisible(false);
        dialog.show();
    }

    protected final void showRetryDialog(){
        PermissionCommonDialog dialog = new PermissionCommonDialog(this);
        dialog.setTitle(getString(R.string.txt_permission_access));
        dialog.setDesc(buildPermissionMessage());
        dialog.setConfirmButton(getString(R.string.txt_grant_immediately), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                StatisticsQueue.getInstance().sendNormal("permission", "custom_permission_transmission", false);
                // This overload resets the stored request code to 1000, so a later
                // onPermissionsFinished receives 1000 even when the first request used another
                // code.
                requestPermissions(finishIfPermanentlyDenied, permissionGroups, openSettingsOnDenied);
            }
        });
        dialog.setCancelable(false);
        dialog.setCancelVisible(false);
        dialog.show();
    }

    protected final void showOpenSettingsDialog() {
        PermissionCommonDialog dialog = new PermissionCommonDialog(this);
        dialog.setTitle(getString(R.string.txt_permission_access));
        dialog.setDesc(getString(R.string.txt_permission_if_opened));
        dialog.setConfirmButton(getString(R.string.txt_permission_opened), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Passes false for finishIfPermanentlyDenied, so a second permanent denial after
                // the settings visit shows the grant dialog again instead of finishing.
                requestPermissions(false, permissionGroups, openSettingsOnDenied);
            }
        });
        dialog.setCancelable(false);
        dialog.setCancelVisible(false);
        dialog.show();

    }

    protected final void requestPermissions(boolean finishIfPermanentlyDenied, Collection<PermissionGroup> permissionGroups, final int requestCode, boolean openSettingsOnDenied) {
        this.finishIfPermanentlyDenied = finishIfPermanentlyDenied;
        // Every call replaces the earlier state. The parameter permissionGroups is the caller's
        // collection, while this.permissionGroups becomes a new ordered set of the groups still
        // missing.
        this.permissionGroups = new LinkedHashSet<>();
        this.requestCode = requestCode;
        this.openSettingsOnDenied = openSettingsOnDenied;

        // A HashSet, so a permission shared by two groups is requested once; the array passed to
        // the system does not keep the input order.
        Set<String> permissionLists = new HashSet<>();
        for (PermissionGroup permissionGroup : permissionGroups) {
            for (String permission : permissionGroup.permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    this.permissionGroups.add(permissionGroup);
                    permissionLists.add(permission);
                }
            }
        }
        // When everything is already granted, onPermissionsFinished runs synchronously and no
        // system prompt is shown.
        if (this.permissionGroups.size() == 0) {
            onPermissionsFinished(this.requestCode);
        } else {
            String[] permissions = permissionLists.toArray(new String[0]);
            ActivityCompat.requestPermissions(this,
                    permissions, requestCode);
        }
    }

    protected final void requestPermissions(boolean finishIfPermanentlyDenied, Collection<PermissionGroup> permissionGroups, boolean openSettingsOnDenied) {
        requestPermissions(finishIfPermanentlyDenied, permissionGroups, 1000, openSettingsOnDenied);
    }

    protected void handlePermissionResult(boolean neverAskAgain) {
        onPermissionCheckResult(neverAskAgain);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty permissions array, which the platform delivers when the request is interrupted,
        // is ignored.
        if (requestCode == this.requestCode && permissions.length > 0) {
            Logger.debug("onRequestPermissionsResult");
            boolean granted = true;
            boolean neverAsk = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // Overwritten on each denied entry, so the final value comes from the last
                    // denied permission. If CAMERA is denied with a rationale still allowed and
                    // STORAGE is then denied permanently, neverAsk ends true. When all are granted
                    // its value is unused.
                    neverAsk = !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                    granted = false;
                    recordPermissionResult(permissions[i], false);
                } else {
                    recordPermissionResult(permissions[i], true);
                }
            }
            if(granted) {
                onPermissionsFinished(requestCode);
            } else {
                handlePermissionResult(neverAsk);
            }
        }
    }

    /**
     * Only camera, storage and fine location results are logged, as events such as
     * "camera_permission_deny"; other permissions send nothing.
     */
    protected void recordPermissionResult(String permission, boolean isAllow) {
        String featureName = null;
        switch (permission){
            case Manifest.permission.CAMERA:
                featureName = "camera";
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                featureName = "storage";
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                featureName = "location";
                break;
        }
        if (!TextUtils.isEmpty(featureName)) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(featureName);
            stringBuilder.append("_permission_");
            stringBuilder.append(isAllow ? "allow" : "deny");
            StatisticsQueue.getInstance().sendNormal("permission", stringBuilder.toString(), false);
        }
    }

    protected abstract void onPermissionsFinished(int requestCode);

}
