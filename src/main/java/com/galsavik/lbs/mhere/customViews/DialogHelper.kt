/*
 * Builds the app's modal pop-ups from custom layouts. Each public method inflates a layout, wraps
 * it in an AlertDialog with a transparent window background, wires its buttons and shows it.
 * Confirm buttons dismiss the dialog before calling the supplied OnProceedClickListener. Store
 * links try the market scheme first and fall back to the web store page when no activity handles
 * it. The sunset pop-up uses the private helpers to open an installed app by the package named in
 * R.string.pf_package, or to send the user to the store when that app is absent.
 */
package com.galsavik.lbs.mhere.customViews

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.galsavik.lbs.mhere.R

object DialogHelper {

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so the
     * catch is how a missing app is detected.
     */
    private fun isAppInstalled(context: Context): Boolean {
        val packageName = context.getString(R.string.pf_package)
        try {
            val packageManager = context.packageManager
            packageManager.getPackageInfo(packageName, 0)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
    }

    /**
     * If the app is installed but has no launch intent, nothing happens and the dialog stays open.
     */
    private fun redirectToPeopleFirstApp(context: Context) {
        val packageName = context.getString(R.string.pf_package)
        if (isAppInstalled(context)) {
            val launchIntent = context.packageManager.getLaunchIntentForPackage(packageName)
            if (launchIntent != null) {
                context.startActivity(launchIntent)
            }
        } else {
            redirectToPlayStore(context, packageName)
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the start work from a Context that is not an Activity. The web
     * fallback start is not inside a try, so an exception it throws reaches the caller.
     */
    private fun redirectToPlayStore(context: Context, packageName: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (anfe: ActivityNotFoundException) {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }


    /**
     * With isForceUpdate true the cancel card is hidden, and because the dialog is not cancelable
     * the only control left is update. The update click opens the store listing for
     * com.galsavik.lbs.mhere, using the same market-then-web fallback.
     */
    @SuppressLint("CutPasteId")
    fun showInAppUpdatePopUp(
        context: Context,
        isForceUpdate: Boolean
    ) {
        val dialogBuilder = AlertDialog.Builder(context)
        val layoutView = LayoutInflater.from(context).inflate(R.layout.custom_inapp_update_popup, null)
        dialogBuilder.setView(layoutView)
        val alertDialog = dialogBuilder.create()
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.setCancelable(false)
        alertDialog.show()
        val cvCancel = layoutView.findViewById<CardView>(R.id.cvCancel)
        val cvUpdate = layoutView.findViewById<CardView>(R.id.cvUpdate)

        if (isForceUpdate) {
            cvCancel.visibility = View.GONE
        } else {
            cvCancel.visibility = View.VISIBLE
        }

        cvCancel.setOnClickListener {
            alertDialog.dismiss()
        }
        cvUpdate.setOnClickListener {
            alertDialog.dismiss()
            try {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.galsavik.lbs.mhere")
                    )
                )
            } catch (anfe: ActivityNotFoundException) {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.galsavik.lbs.mhere")
                    )
                )
            }
        }
    }

    /**
     * The message is fixed HTML with the country in bold. The dialog can only be left through the
     * OK button, which dismisses it and then calls the listener.
     */
    @SuppressLint("CutPasteId")
    fun showOKPopUp(
        context: Context,
        onClickListener: OnProceedClickListener
    ) {
        val dialogBuilder = AlertDialog.Builder(context)
        val layoutView = LayoutInflater.from(context).inflate(R.layout.custom_ok_popup, null)
        val tvMessage = layoutView.findViewById<TextView>(R.id.tvMessage)
        tvMessage.text = Html.fromHtml("You are not authorized to Mark attendance outside <b>India</b>")
        val btnOK = layoutView.findViewById<Button>(R.id.btnOK)
        dialogBuilder.setView(layoutView)
        val alertDialog = dialogBuilder.create()
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.setCancelable(false)
        alertDialog.show()
        btnOK.setOnClickListener {
            alertDialog.dismiss()
            onClickListener.onProceedClick()
        }
    }

    /**
     * Same layout as showOKPopUp, but title, message and button label come from the caller and are
     * set as plain text, so markup in msg is not rendered.
     */
    @SuppressLint("CutPasteId")
    fun showOKPopUpWithTitle(
        title: String,
        msg: String,
        btnText: String,
        context: Context,
        onClickListener: OnProceedClickListener
    ) {
        val dialogBuilder = AlertDialog.Builder(context)
        val layoutView = LayoutInflater.from(context).inflate(R.layout.custom_ok_popup, null)
        val tvMessage = layoutView.findViewById<TextView>(R.id.tvMessage)
        layoutView.findViewById<TextView>(R.id.tvTitle).text = title
        tvMessage.text = msg
        val btnOK = layoutView.findViewById<Button>(R.id.btnOK)
        btnOK.text = btnText
        dialogBuilder.setView(layoutView)
        val alertDialog = dialogBuilder.create()
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.setCancelable(false)
        alertDialog.show()
        btnOK.setOnClickListener {
            alertDialog.dismiss()
            onClickListener.onProceedClick()
        }
    }


    /**
     * The close icon only dismisses. The listener runs only from the proceed card, after the
     * dismiss.
     */
    @SuppressLint("CutPasteId")
    fun showProceedPopUp(
        context: Context,
        onClickListener: OnProceedClickListener
    ) {
        val dialogBuilder = AlertDialog.Builder(context)
        val layoutView = LayoutInflater.from(context).inflate(R.layout.custom_proceed_popup, null)
        val ivClose = layoutView.findViewById<ImageView>(R.id.ivClose)
        val cvProceed = layoutView.findViewById<CardView>(R.id.cvProceed)
        dialogBuilder.setView(layoutView)
        val alertDialog = dialogBuilder.create()
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.setCancelable(false)
        alertDialog.show()
        ivClose.setOnClickListener {
            alertDialog.dismiss()
        }
        cvProceed.setOnClickListener {
            alertDialog.dismiss()
            onClickListener.onProceedClick()
        }
    }

    /**
     * versionType 0 returns before show, so nothing appears. Type 1 offers a button that opens or
     * installs the app named by pf_package. Type 2 hides the button and the main message. Any
     * other value shows the layout with only tvMessage filled in and the dialog's default
     * cancelability.
     */
    @SuppressLint("CutPasteId")
    fun showSunsetPopUp(
        context: Context,
        title: String,
        message: String,
        versionType: Int
    ) {
        val dialogBuilder = AlertDialog.Builder(context)
        val layoutView = LayoutInflater.from(context).inflate(R.layout.custom_sunset_popup, null)
        val tvTitle = layoutView.findViewById<TextView>(R.id.tvTitle)
        val tvMessage = layoutView.findViewById<TextView>(R.id.tvMessage)
        val tvMessage2 = layoutView.findViewById<TextView>(R.id.tvMessage2)
        val messageTitle = layoutView.findViewById<TextView>(R.id.tvMessageTitel)
        val btnDownload = layoutView.findViewById<Button>(R.id.btnDownload)
        // The caller's message goes into tvMessage only. Type 2 hides it and shows tvMessage2,
        // which is given no text here and keeps whatever the layout sets.
        tvMessage.text = message
        dialogBuilder.setView(layoutView)
        val alertDialog = dialogBuilder.create()
        // Both branches set the same label, so the install check does not change the button for
        // type 1.
        if (versionType == 1) {
            if (isAppInstalled(context)) {
                btnDownload.text = "Switch to Peoplefirst"
            } else {
                btnDownload.text = "Switch to Peoplefirst"
            }
        }
        when (versionType) {
            // Type 0 shows no dialog at all
            0 -> return
            2 -> {
                tvTitle.text = "mHere Pro is discontinued"
                tvMessage2.visibility = View.VISIBLE
                tvMessage.visibility = View.GONE
                // With the download button gone and cancel off, this dialog has no control in this
                // code that dismisses it.
                alertDialog.setCancelable(false)
                btnDownload.visibility = View.GONE
                tvMessage2.gravity = Gravity.LEFT
                messageTitle.visibility = View.VISIBLE
                messageTitle.text = "Kindly uninstall mHere Pro and download the Peoplefirst App."
            }
            1 -> {
                btnDownload.visibility = View.VISIBLE
                tvMessage2.visibility = View.GONE
                btnDownload.setOnClickListener {
                    redirectToPeopleFirstApp(context)
                }
                alertDialog.setCancelable(false)
                messageTitle.visibility = View.GONE
                tvTitle.text = "mHere Pro has been discontinued"
                messageTitle.text =
                    "Please use Peoplefirst App to continue using Attendance Services"
            }
        }
        // Reached for every versionType except 0.
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.show()
    }
}
