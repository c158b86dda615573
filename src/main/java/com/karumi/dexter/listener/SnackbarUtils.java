/*
 * Builds a Snackbar on the given view and shows it. The action button is added only when both its
 * label and click listener are non-null, and the callback is added only when one is supplied.
 */
package com.karumi.dexter.listener;

import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

public class SnackbarUtils {

  public static void show(View view, String message, int duration, final String text,
                          final View.OnClickListener clickListener, BaseTransientBottomBar.BaseCallback<Snackbar> callback) {
    Snackbar snackbar = Snackbar.make(view, message, duration);
    if (text != null && clickListener != null) {
      snackbar.setAction(text, clickListener);
    }

    if (callback != null) {
      snackbar.addCallback(callback);
    }

    snackbar.show();
  }
}
