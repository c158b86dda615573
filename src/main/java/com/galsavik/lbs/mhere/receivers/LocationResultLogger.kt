/*
 * TextCallback that writes the reply text to the app log on both success and failure, and does
 * nothing else.
 */
package com.galsavik.lbs.mhere.receivers

import callbacks.TextCallback
import com.galsavik.lbs.mhere.utils.AppUtils

internal class LocationResultLogger : TextCallback {
    override fun onThreadFailure(result: String) {
        AppUtils.AppLog(result)
    }

    override fun onThreadSuccess(result: String) {
        AppUtils.AppLog(result)
    }
}
