/*
 * Dialog click handler that launches a given intent for a result, from an Activity or from a
 * Fragment depending on which constructor was used, and then dismisses the dialog. A failed launch
 * is logged and the dialog stays open.
 */
package com.google.android.m4b.maps.j;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;

public final class SettingsRedirectListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    /**
     * Exactly one of activity and fragment is set, fixed by the constructor chosen.
     */
    private final Fragment fragment;
    private final Intent intent;
    /**
     * Returned to the launching host's onActivityResult.
     */
    private final int requestCode;

    public SettingsRedirectListener(Activity activity, Intent intent, int requestCode) {
        this.activity = activity;
        this.fragment = null;
        this.intent = intent;
        this.requestCode = requestCode;
    }

    public SettingsRedirectListener(Fragment fragment, Intent intent, int requestCode) {
        this.activity = null;
        this.fragment = fragment;
        this.intent = intent;
        this.requestCode = requestCode;
    }

    public final void onClick(DialogInterface dialog, int i) {
        try {
            // The fragment path is taken whenever a fragment was supplied; with a null intent
            // nothing is launched, but the dialog is still dismissed.
            if (this.intent != null && this.fragment != null) {
                this.fragment.startActivityForResult(this.intent, this.requestCode);
            } else if (this.intent != null) {
                this.activity.startActivityForResult(this.intent, this.requestCode);
            }
            dialog.dismiss();
        } catch (ActivityNotFoundException e) {
            Log.e("SettingsRedirect", "Can't redirect to app settings for Google Play services");
        }
    }
}
