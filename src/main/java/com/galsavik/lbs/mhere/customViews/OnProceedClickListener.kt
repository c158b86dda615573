/*
 * Callback the dialog helpers invoke after dismissing on confirm.
 */
package com.galsavik.lbs.mhere.customViews

interface OnProceedClickListener {
    fun onProceedClick()
}
