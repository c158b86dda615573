package com.galsavik.lbs.mhere.customViews

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import com.galsavik.lbs.mhere.R

/**
 * Holds one shared progress dialog, so repeated shows do not stack. Closing clears it so the next
 * show builds one with the new context.
 */
object ProgressDialogHelper {
    var dialog: Dialog? = null

    fun closeDialog(){
        // A dialog that exists but is not showing keeps its reference and gets reused.
        if(dialog!=null && dialog!!.isShowing){
            dialog!!.dismiss()
            dialog = null
        }
    }

    fun showProgressDialog(context: Context){
        val dialogBuilder = AlertDialog.Builder(context)
        val layoutView = LayoutInflater.from(context).inflate(R.layout.custome_progress,null)

        dialogBuilder.setView(layoutView)
        // When a dialog already exists, the freshly inflated layout is dropped and the old dialog
        // keeps its first context.
        if(dialog==null) {
            dialog = dialogBuilder.create()
        }
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.setCancelable(false)
        dialog!!.show()
    }
}
