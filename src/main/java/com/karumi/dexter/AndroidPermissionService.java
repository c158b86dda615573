/*
 * Thin wrapper over the ContextCompat and ActivityCompat permission calls that tolerates a null
 * activity. With a null activity the rationale check returns false and the permission request does
 * nothing.
 */
package com.karumi.dexter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

class AndroidPermissionService {

  int checkSelfPermission(Context context, String permission) {
    return ContextCompat.checkSelfPermission(context, permission);
  }

  boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
    if (activity == null) {
      return false;
    }
    return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
  }

  void requestPermissions(Activity activity, String[] permissions, int requestCode) {
    if (activity == null) {
      return;
    }
    ActivityCompat.requestPermissions(activity, permissions, requestCode);
  }

  /**
   * Before Android M this always returns false. From M on, it returns true whenever no rationale
   * should be shown, which includes a null activity.
   */
  boolean isPermissionPermanentlyDenied(Activity activity, String permission) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return false;
    }
    return !shouldShowRequestPermissionRationale(activity, permission);
  }
}
