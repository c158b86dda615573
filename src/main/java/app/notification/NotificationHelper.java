/*
 * Builds and posts a high-priority mark-in or mark-out reminder that opens the splash screen when
 * tapped and offers a reminder activity as a full-screen intent. On Android O and later,
 * getNotificationBuilder first makes sure the reminder channel exists through prepareChannel,
 * because sound and vibration live on the channel there. On older versions the sound is set on the
 * builder instead. showNotificationWithFullScreenIntent picks the texts from its flag, saves that
 * flag in shared preferences, then posts under a fixed id.
 */
package app.notification;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.ui.SplashActivity;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;

/**
 * Util class to render the notifications. Concerned to generation the builders,channels,
 * prepare the view, render only for required versions.
 */
public class NotificationHelper {

    /**
     * Method used to prepare and return notification builder
     *
     * @param channelId
     * @param context
     * @param importance
     * @return
     */
    public static NotificationCompat.Builder getNotificationBuilder(Context context, String channelId, int
            importance) {
        NotificationCompat.Builder notificationBuilder;
        // On O and later the channel must exist before a notification is posted to it, so it is
        // prepared before the builder is bound to its id.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            prepareChannel(context, channelId, importance);
            notificationBuilder = new NotificationCompat.Builder(context, channelId);
        } else {
            // Older platforms have no channels, so the builder is created without an id.
            notificationBuilder = new NotificationCompat.Builder(context);
        }
        return notificationBuilder;
    }

    /**
     * Method to return pending intent for the notification
     *
     * @param context
     * @return
     */
    public static PendingIntent getPendingIntent(Context context, boolean ignore, boolean
            isOpenedFromLocalNotification) {
        Intent intent = new Intent(context, SplashActivity.class);
        // The receiving screen reads this flag under the key "isMarkIn" to tell a mark-in reminder
        // from a mark-out one.
        intent.putExtra("isMarkIn", isOpenedFromLocalNotification);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras on every call, so any notification still showing delivers the latest flag.
        // FLAG_IMMUTABLE keeps other apps from filling in the intent.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent
                .FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Method to prepare the notification channel.
     * Adds the default tone to play.
     * Adds description of the channel.
     *
     * @param channelId
     * @param context
     */
    @TargetApi(android.os.Build.VERSION_CODES.O)
    private static void prepareChannel(Context context, String channelId, int importance) {
        String tempNotificationName = context.getString(R.string.app_name);
        String tempDescription = context.getString(R.string.notifications_channel_description);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A channel is created only once per id. Because existing channels are skipped, later
        // edits to the importance, tone or vibration here do not reach devices that already have
        // the channel.
        if (notificationManager != null && notificationManager.getNotificationChannel(channelId) == null) {
            /*Create a new channel if there's no channel for the same id exists*/
            NotificationChannel temp_notificationChannel = new NotificationChannel(channelId, tempNotificationName, importance);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            // Forms an android.resource URI from the package name and the raw resource id, so the
            // bundled ping tone plays.
            Uri alarmTone = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.ping_tone);
            temp_notificationChannel.enableVibration(true);
            temp_notificationChannel.setSound(alarmTone, audioAttributes);
            temp_notificationChannel.setDescription(tempDescription);
            notificationManager.createNotificationChannel(temp_notificationChannel);
        }
    }

    /**
     * Shows the mark-in or mark-out reminder and stores which one was shown.
     *
     * @param context
     * @param isOpenFromLocalNotification true for the mark-in reminder, false for mark-out
     */
    public static void showNotificationWithFullScreenIntent(Context context, boolean ignore, boolean isOpenFromLocalNotification) {
        String message;
        String title;
        Uri alarmTone = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.ping_tone);
        NotificationCompat.Builder notificationBuilder = getNotificationBuilder(context, "MHERE_PRO_REMINDER_CHANNEL", NotificationManager.IMPORTANCE_HIGH);
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (isOpenFromLocalNotification) {
            title = context.getResources().getString(R.string.alarm_mark_in_title);
            message = "Kindly remember to Mark-In as per your shift time.";
        } else {
            title = context.getResources().getString(R.string.alarm_mark_out_title);
            message = "Kindly remember to Mark-Out as per your shift time.";
        }
        // The flag is saved before posting, so the stored status always names the reminder most
        // recently shown.
        SharedPrefHelper.putBoolean(R.string.mark_in_status,isOpenFromLocalNotification);

        // On O and later the channel supplies the sound, so the builder only needs it on older
        // platforms.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notificationBuilder.setSound(alarmTone);
        }

        // The fixed id 1999 makes each new reminder replace the one before it. The full-screen
        // intent uses request code 1 and carries no extras. Auto-cancel removes the notification
        // once it is tapped.
        notificationManager.notify(1999, notificationBuilder
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(AppHelper.getNotificationIcon())
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(getPendingIntent(context, ignore,
                        isOpenFromLocalNotification))
                .setFullScreenIntent(PendingIntent.getActivity(context, 1, new Intent(context,
                        com.galsavik.lbs.mhere.ui.NotificationReminderActivity.class), PendingIntent.FLAG_IMMUTABLE), true)
                .build());
    }
}
