package com.galsavik.lbs.mhere.utils;

import android.content.Context;
import android.widget.Toast;

import com.galsavik.lbs.mhere.pojos.ErrorInfo;

public class ToastUtils {

    /**
     * This toast is to be used to show any error occurred during some action.
     * @param context is context of the current activity
     * @param error is the error whose message is shown.
     */
    public static void showToastError(Context context, ErrorInfo error) {
        Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
