/*
 * Holds one shared progress dialog for the whole app. showProgressDialog builds a new
 * non-cancelable dialog only when none is stored or the context has changed, then shows it.
 * closeDialog dismisses it and clears both fields, so every show needs a matching close, as
 * ChildOfficeAdapter does on each callback path.
 */
package com.galsavik.lbs.mhere.customViews

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import com.galsavik.lbs.mhere.R

object ProgressDialogHelper {
    var dialog: Dialog? = null
    private var dialogContext: Context? = null

    /**
     * The fields are cleared only while the dialog is showing. A stored dialog that is already
     * hidden stays stored and is reused by the next show for the same context.
     */
    fun closeDialog(){
        if(dialog!=null && dialog!!.isShowing){
            dialog!!.dismiss()
            dialog = null
            dialogContext = null
        }
    }

    fun showProgressDialog(context: Context){
        val dialogBuilder = AlertDialog.Builder(context)
        val layoutView = LayoutInflater.from(context).inflate(R.layout.custome_progress,null)

        dialogBuilder.setView(layoutView)
        // When a dialog already exists for the same context, the freshly inflated layout is dropped
        // and the old dialog is reused.
        if(dialog==null || dialogContext !== context) {
            dialog = dialogBuilder.create()
            dialogContext = context
        }
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.setCancelable(false)
        dialog!!.show()
    }
}
