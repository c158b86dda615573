/*
 * Full-screen reminder that shows over the lock screen and turns the display on. Its text asks for
 * Mark-In when the stored mark-in status is true and Mark-Out otherwise. Both buttons first cancel
 * this app's notification 1999, then restart the app in a new cleared task, at SplashActivity or
 * at DashboardActivity with the reminder screen requested.
 */
package com.galsavik.lbs.mhere.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;

public class NotificationReminderActivity extends AppCompatActivity {

    Button ok;
    TextView content, remindersettings;

    /**
     * Cancels only the notification with id 1999 of this app; nothing happens if it is already
     * gone.
     */
    void clearNoticationId() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1999);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_reminder);

        // API 27 and above use the activity methods; older versions get the same behaviour through
        // window flags, which also keep the screen on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        content = findViewById(R.id.contentreminder);
        remindersettings=findViewById(R.id.remindersettings);
        ok = findViewById(R.id.okreminder);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearNoticationId();
                Intent intent = new Intent(NotificationReminderActivity.this, SplashActivity.class);

                // Together the three flags start SplashActivity as the root of a fresh task,
                // removing this screen and any older stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
                finish();
            }
        });


        remindersettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearNoticationId();
               Intent intent = new Intent(NotificationReminderActivity.this, DashboardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Passed as the string "true", not a boolean, so the dashboard has to read it as a
                // string.
                intent.putExtra("openReminder", "true");
                startActivity(intent);
                finish();
            }
        });

        remindersettings.setPaintFlags(remindersettings.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // A missing value reads as false, so the reminder then asks for Mark-Out.
        Boolean checkinStatus = SharedPrefHelper.getBoolean(R.string.mark_in_status, false);

        if (checkinStatus) {
            content.setText("Kindly remember to Mark-In as per your shift time.");
        } else {
            content.setText("Kindly remember to Mark-Out as per your shift time.");
        }

    }

}
