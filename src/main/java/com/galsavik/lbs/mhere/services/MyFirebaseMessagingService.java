/*
 * Handles Firebase Cloud Messaging messages and token refreshes. Messages are acted on only when a
 * non-empty access token is stored. A data payload whose TARGET_ID is ADD or UPDATE fetches that
 * banner through AnnouncementFetcher, and DELETE removes it from the banner list kept as JSON in
 * shared preferences. A notification payload is then shown as a local notification that opens
 * SplashActivity. A refreshed token is always stored, and it is also sent to the server when the
 * user is logged in and the token has changed.
 */
package com.galsavik.lbs.mhere.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.data.AnnouncementFetcher;
import com.galsavik.lbs.mhere.pojos.BannerDisplayModel;
import com.galsavik.lbs.mhere.ui.SplashActivity;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;

import java.util.ArrayList;

import callbacks.TextCallback;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Check if message contains a data payload.
        if (remoteMessage.getData() != null) {
            AppUtils.AppLog("Data : " + remoteMessage.getData());

            // An empty or missing access token means no user is logged in, and the whole message
            // is then ignored.
            String getToken = SharedPrefHelper.getString(R.string.sharepref_accesstoken);
            if (getToken != null && !getToken.equals("")) {
                switchToScreen(remoteMessage);
                // Banner changes are applied first, and a notification is shown only when the
                // message carries a notification payload.
                if (remoteMessage.getNotification() != null)
                    issueNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), this);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.e("MyFirebaseMsgService", "Refreshed token: " + token);

        // A logged-in user has the changed token saved on the server
        String getToken = SharedPrefHelper.getString(R.string.sharepref_accesstoken);
        if (getToken != null && !getToken.equals("")) {
            // Comparing with the stored token avoids a server call when the same token is
            // delivered again.
            String tempToken = SharedPrefHelper.getRawString(R.string.sharepref_gcmdevicepin);
            if (!tempToken.equals(token)) {
                // The new token is stored before callSaveFcmToken runs, and saveFCMToken itself
                // receives no token argument.
                SharedPrefHelper.putRawString(R.string.sharepref_gcmdevicepin, token);
                callSaveFcmToken();
            }
        }
        // Stored in every case, so a user who is not logged in still keeps the latest token.
        SharedPrefHelper.putRawString(R.string.sharepref_gcmdevicepin, token);
    }




    private static final String TAG = "MyFirebaseMsgService";


    private void issueNotification(String title, String text, Context my_ctx) {
        // Every notification uses this one fixed channel id.
        String CHANNEL_ID = "CHANNEL_1";

        Uri sound = Uri.parse("android.resource://"
                + my_ctx.getPackageName() + "/" + R.raw.msg_tone);

        // From API 26 the sound comes from the channel, which is created on each call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            makeNotificationChannel(CHANNEL_ID, "MHERE_PRO_BANNER", NotificationManager.IMPORTANCE_HIGH);
        }


        NotificationCompat.Builder b = new NotificationCompat.Builder(this, CHANNEL_ID);

        // Before API 26 there are no channels, so the sound is set on the builder instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            b.setSound(sound);
        }
        b.setSmallIcon(R.mipmap.icon_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true) // auto removes item if user clicks entry
                .setContentIntent(getPendingIntent(my_ctx)) // pending intent when user clicks entry
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text)); // for more text

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new notification replace the previous one rather than stack.
        nm.notify(1, b.build());

    }

    public static PendingIntent getPendingIntent(Context context) {

        Intent intent = new Intent(context, SplashActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification.
        // FLAG_IMMUTABLE is required when targeting API 31 and above.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    //For Oreo and above definition
    private void makeNotificationChannel(String id, String name, int importance) {
        // Channel name and importance come from the caller, and the sound is always the app's
        // msg_tone resource.
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.msg_tone),
                new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(channel);
    }

    /**
     * Loads the saved banners and removes the first one whose id matches the trimmed id, ignoring
     * case. It then writes the whole list back as JSON. When nothing matches, the unchanged list
     * is written back.
     */
    private void deleteBanner(String bannerID) {
        Gson gson = new Gson();
        int index = 0;
        ArrayList<BannerDisplayModel> templistIMAGES = new ArrayList<>();
        templistIMAGES.addAll(AppHelper.loadBannerDataFromLocal());
        for (int i = 0; i < templistIMAGES.size(); i++) {
            if (bannerID.trim().equalsIgnoreCase("" + templistIMAGES.get(i).bannerId)) {
                index = i;
                templistIMAGES.remove(index);
                break;
            }
        }

        String bannerDataAsJsonString = gson.toJson(templistIMAGES);
        AppUtils.AppLog(templistIMAGES.toArray().toString());
        SharedPrefHelper.putRawString(R.string.sharepref_banner_image, bannerDataAsJsonString);
    }

    /**
     * TARGET_ID values other than ADD, UPDATE and DELETE, and messages without it, are ignored.
     */
    private void switchToScreen(RemoteMessage remoteMessage) {

        if ((remoteMessage.getData().get("TARGET_ID")) != null) {
            //{"BANNER_ID": "1","TARGET_ID": "DELETE"}
            String target = remoteMessage.getData().get("TARGET_ID");
            switch (target) {
                // ADD and UPDATE take the same path, fetching the single banner named by
                // BANNER_ID.
                case "ADD":
                    callBannerAPI(getApplicationContext(), remoteMessage.getData().get("BANNER_ID"));
                    break;
                case "UPDATE":
                    callBannerAPI(getApplicationContext(), remoteMessage.getData().get("BANNER_ID"));
                    break;
                case "DELETE":
                    deleteBanner(remoteMessage.getData().get("BANNER_ID"));
                    break;
            }
        }
    }

    void callBannerAPI(Context mcontext, String id) {
        TextCallback textCallback = new TextCallback() {

            @Override
            public void onThreadSuccess(String response) {
                // Only a successful call records the banner API call time, and failures are
                // ignored.
                SharedPrefHelper.putLong(R.string.sharepref_bannerapi_call_time, System.currentTimeMillis());

            }

            @Override
            public void onThreadFailure(String error) {

            }
        };

        new AnnouncementFetcher(mcontext, textCallback)
                .getBannersForTheDayADDUPDATE(false, id);

    }

    void callSaveFcmToken() {
        TextCallback textCallback = new TextCallback() {

            @Override
            public void onThreadSuccess(String response) {
            }

            @Override
            public void onThreadFailure(String error) {
                // A failed token save is reported to the user as a short toast showing the error
                // text.
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
            }
        };
        new AnnouncementFetcher(getApplicationContext(), textCallback)
                .saveFCMToken(false);
    }
}
