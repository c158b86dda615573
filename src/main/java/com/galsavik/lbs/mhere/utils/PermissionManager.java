/*
 * Checks and requests the app's runtime permissions: fine location, coarse location, phone state,
 * camera, and background location on Android Q and later. The list is rebuilt on each check,
 * missing entries are found by comparing against PERMISSION_GRANTED, and the request result is
 * interpreted with one retry on Q and later. A single lazily created instance keeps the retry flag
 * across calls, so the retry happens at most once per process.
 */
package com.galsavik.lbs.mhere.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galsavik.lbs.mhere.pojos.PermissionModel;

import java.util.ArrayList;

public class PermissionManager {
    private static PermissionManager object;
    ArrayList<PermissionModel> permissionItems = new ArrayList<>();
    /**
     * Set once the Q-and-later retry has been issued; it is never reset, so any later denial goes
     * straight to the error screen.
     */
    boolean isPermissionAskedAgian = false;

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        if (object == null) object = new PermissionManager();
        return object;
    }

    /**
     * Clears first so repeated calls do not add duplicate entries.
     */
    private void addPermissions() {
        permissionItems.clear();
        PermissionModel pm;
        pm = new PermissionModel();
        pm.setPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        pm.setPermissionName("Fine Location");
        permissionItems.add(pm);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            pm = new PermissionModel();
            pm.setPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            pm.setPermissionName("BackGround Location");
            permissionItems.add(pm);
        }
        pm = new PermissionModel();
        pm.setPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        pm.setPermissionName("Coarse Location");
        permissionItems.add(pm);
        pm = new PermissionModel();
        pm.setPermission(Manifest.permission.READ_PHONE_STATE);
        pm.setPermissionName("Phone State");
        permissionItems.add(pm);
        pm = new PermissionModel();
        pm.setPermission(Manifest.permission.CAMERA);
        pm.setPermissionName("Camera");
        permissionItems.add(pm);
    }

    /**
     * Returns an empty string for a granted permission and the permission name otherwise, so
     * callers test for "" to find missing ones.
     */
    private String getPermission(Activity act, String permission) {
        int result = DeviceUtils.getPermissionStatus(act, permission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return "";
        } else {
            return permission;
        }
    }

    /**
     * Returns false at the first permission that is not granted; true only when every listed
     * permission is granted.
     */
    public boolean isAllGranted(Activity act) {
        addPermissions();
        for (int i = 0; i < permissionItems.size(); i++) {
            String permission = getPermission(act, permissionItems.get(i).getPermission());
            if (!permission.equals("")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true only when grantResults is non-empty and every entry is granted; an empty array,
     * as from a cancelled request, counts as denial.
     */
    public boolean onPermissionResult(Activity act, int[] grantResults) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean allPermissionsGrant = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGrant = false;
                    break;
                }
            }
            if (grantResults.length > 0 && allPermissionsGrant) {
                return true;
            }
            // On the first denial, if background location is already granted the error screen is
            // shown; otherwise the request is forced once more.
            if (!isPermissionAskedAgian) {
                int result = ContextCompat.checkSelfPermission(act,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                if (result == PackageManager.PERMISSION_GRANTED) {
                    AppUtils.showPermissionErrorActivity(act);
                } else {
                    isPermissionAskedAgian = true;
                    requestPermissions(act, true);
                }
            } else {
                AppUtils.showPermissionErrorActivity(act);
            }
        } else {
            // Below Android Q there is no retry: any denial shows the error screen at once.
            boolean allPermissionsGrant = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGrant = false;
                    break;
                }
            }
            if (grantResults.length > 0 && allPermissionsGrant) {
                return true;
            } else {
                AppUtils.showPermissionErrorActivity(act);
            }
        }
        return false;
    }

    /**
     * Returns true when at least one permission is missing and false when all are granted; the
     * system dialog is shown only when force is true.
     */
    public boolean requestPermissions(Activity act, boolean force) {
        ArrayList<String> requestPermissions = new ArrayList<>();
        addPermissions();
        for (int i = 0; i < permissionItems.size(); i++) {
            String permission = getPermission(act, permissionItems.get(i).getPermission());
            if (!permission.equals("")) {
                requestPermissions.add(permission);
            }
        }
        // From Android R, background location cannot be requested together with foreground
        // location, so it is dropped while fine or coarse location is still missing and is left
        // for a later request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && requestPermissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                && (requestPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)
                || requestPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION))) {
            requestPermissions.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        if (requestPermissions.size() > 0 && force) {
            // Request code 0; the system delivers the result to the activity, whose grant array is
            // then handed to onPermissionResult.
            ActivityCompat.requestPermissions(act, requestPermissions.toArray(new String[requestPermissions.size()]), 0);
            return true;
        } else if (requestPermissions.size() > 0 && !force) {
            return true;
        } else {
            return false;
        }
    }
}
