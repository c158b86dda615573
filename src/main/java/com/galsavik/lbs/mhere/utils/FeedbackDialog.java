/*
 * Shows a modal dialog that asks whether facial recognition worked. It collects a thumbs-up or
 * thumbs-down choice and an optional comment whose length is capped by a stored preference. The
 * choice is held in the static tagNumber, which each call resets and the thumb listeners set.
 * Confirming sends the feedback through FaceRecognitionApi and, for check-in/out flows, sends a
 * local broadcast so that flow can continue. The context passed in must be an Activity, since it
 * is cast to one before the dialog is shown.
 */
package com.galsavik.lbs.mhere.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.data.FaceRecognitionApi;
import callbacks.TextCallback;

public class FeedbackDialog {

    /**
     * Taken from the latest call's context and used to send the check-in/out broadcast on confirm.
     */
    static LocalBroadcastManager bManager;
    /**
     * 0 means nothing chosen, 1 thumbs up, 2 thumbs down; static, so it is shared by every open
     * dialog.
     */
    static int tagNumber = 0;

    public static void frTaggedDailog(final Context mContext, final Boolean crowd, final Boolean fromCheckInOut, String errorMsg) {
        try {
            bManager = LocalBroadcastManager.getInstance(mContext);
        } catch (Exception e) {
            // A failure is only logged; the dialog is still built.
            DebugLog.e(FeedbackDialog.class, "----------Caught Error----------\n" + e.getMessage(), true);
        }

        Dialog customConfirmDialog = new Dialog(mContext);
        // The dialog can't be closed with back or an outside tap, so confirm is the only way out.
        customConfirmDialog.setCancelable(false);
        customConfirmDialog.setCanceledOnTouchOutside(false);
        customConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customConfirmDialog.setContentView(R.layout.common_fr_dailog_layout);

        final TextView titleView = customConfirmDialog.findViewById(R.id.message_dialog_alertTitle);
        final TextView messageView = customConfirmDialog.findViewById(R.id.message_dialog_message);
        final TextView tagView = customConfirmDialog.findViewById(R.id.message_dailog_tag);
        final TextView addCommentTxt = customConfirmDialog.findViewById(R.id.addCommentTxt);
        final EditText quoteTextArea = customConfirmDialog.findViewById(R.id.quoteTextArea);
        final Button button1 = customConfirmDialog.findViewById(R.id.message_dialog_button1);
        final Button button2 = customConfirmDialog.findViewById(R.id.message_dialog_button2);
        final ImageView thumbsUp = customConfirmDialog.findViewById(R.id.tag_thumbs_up);
        final ImageView thumbsDown = customConfirmDialog.findViewById(R.id.tag_thumbs_down);

        ImageView dialogIconImageView = customConfirmDialog.findViewById(R.id.message_dialog_alertIcon);
        dialogIconImageView.setImageResource(AppHelper.appImage(mContext));

        // Resets the choice left by any earlier dialog, so confirm is rejected until a thumb is
        // tapped.
        tagNumber = 0;
        thumbsUp.setVisibility(View.VISIBLE);
        thumbsDown.setVisibility(View.VISIBLE);

        EditText editText = customConfirmDialog.findViewById(R.id.quoteTextArea);
        // Comment limit comes from shared preferences, 300 when unset; the length filter and the
        // counter both use it.
        final int maxLength = SharedPrefHelper.getInt(R.string.sharepref_comment_size, 300);
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        editText.setHint("Comment (Optional)");
        final TextView charLeft = customConfirmDialog.findViewById(R.id.char_left);
        charLeft.setText("Characters left : " + maxLength);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                // The filter stops input at maxLength, so the remaining count stays at 0 or above.
                charLeft.setText("Characters left : " + (maxLength - editText.getText().toString().length()));
            }
        });

        thumbsUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Thumbs up becomes feedback "yes" and hides the add-comment prompt.
                tagNumber = 1;
                thumbsUp.setImageResource(R.drawable.yes_active);
                thumbsDown.setImageResource(R.drawable.no);
                addCommentTxt.setVisibility(View.INVISIBLE);
                button1.setEnabled(true);
            }
        });

        thumbsDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tagNumber = 2;
                thumbsUp.setImageResource(R.drawable.yes);
                thumbsDown.setImageResource(R.drawable.no_active);
                // Thumbs down becomes feedback "no" and shows the add-comment prompt.
                addCommentTxt.setVisibility(View.VISIBLE);
                button1.setEnabled(true);
            }
        });

        ImageView checkSign = customConfirmDialog.findViewById(R.id.message_dialog_alert_custom_icon);
        checkSign.setVisibility(View.VISIBLE);
        TextView customDevices = customConfirmDialog.findViewById(R.id.message_dialog_cd_info);
        customDevices.setVisibility(View.GONE);
        TextView messageDialogCountDown = customConfirmDialog.findViewById(R.id.message_dialog_countdown);
        messageDialogCountDown.setVisibility(View.GONE);

        checkSign.setBackgroundResource(R.drawable.ic_checkin_draw);
        button1.setVisibility(View.VISIBLE);
        button2.setVisibility(View.GONE);

        titleView.setText(AppHelper.appTitleName(mContext));
        messageView.setText(errorMsg);
        tagView.setText("Has Facial Recognition worked for you?");

        button1.setText(mContext.getResources().getString(R.string.confirm));
        button2.setText(mContext.getResources().getString(R.string.confirm));

        button1.setBackgroundResource(R.drawable.curved_button_green);
        button2.setBackgroundResource(R.drawable.curved_button_green);

        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Confirming with no thumb chosen shows a toast and leaves the dialog open.
                if (tagNumber == 0) {
                    Toast.makeText(mContext, mContext.getString(R.string.select_feedback), Toast.LENGTH_SHORT).show();
                    return;
                }

                String feedback = "yes";
                if(tagNumber==2)
                    feedback = "no";

                // Posts only while the activity is alive and the dialog is still showing, so a
                // second tap after dismiss sends nothing.
                if (mContext != null && !((Activity) mContext).isFinishing() && customConfirmDialog != null && customConfirmDialog.isShowing()) {
                    customConfirmDialog.dismiss();
                    TextCallback mThreadListener = new TextCallback() {
                        @Override
                        public void onThreadSuccess(String result) {
                            DebugLog.v(FeedbackDialog.class, result, false);
                        }

                        @Override
                        public void onThreadFailure(String errorMsg) {
                            DebugLog.e(FeedbackDialog.class, errorMsg, false);
                        }};
                    // The callback only logs the result, so a failed upload doesn't change the UI.
                    FaceRecognitionApi faceRecognitionApi = new FaceRecognitionApi(mContext, mThreadListener);
                    faceRecognitionApi.feedback(feedback, quoteTextArea.getText().toString(), false);
                    // fromCheckInOut is unboxed here, so it must not be null.
                    if(fromCheckInOut){
                        String action= mContext.getResources().getString(R.string.action_checkinout_after_verify_fr);
                        Intent intent = new Intent(action);
                        // The action string comes from resources, so a receiver must register for
                        // the same resource value.
                        bManager.sendBroadcast(intent);
                    }

                }
            }
        });

        // Shows only when the activity isn't finishing, to avoid showing a dialog over a closing
        // window.
        if (!((Activity) mContext).isFinishing() && !customConfirmDialog.isShowing()) {
            customConfirmDialog.show();
        }
    }
}
