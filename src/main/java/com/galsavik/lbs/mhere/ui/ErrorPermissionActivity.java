/*
 * Shows the permission error screen, where the user can exit or open this app's system settings
 * page. The settings page is started for result with request code 100. When it returns,
 * onActivityResult asks PermissionManager whether every permission is now granted and, if so,
 * restarts the app flow in a fresh task. It goes to SplashActivity when a non-empty access token
 * is stored and to LoginActivity otherwise. If permissions are still missing, the screen stays as
 * it is.
 */
package com.galsavik.lbs.mhere.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.utils.PermissionManager;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;

public class ErrorPermissionActivity extends Activity {
    Button exitBtn,mobilesettings;
    TextView msgText,notetext,notetext2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings round trip started below uses code 100; results with other codes are
        // ignored.
        if(requestCode == 100){
            if(PermissionManager.getInstance().isAllGranted(this)) {
                Intent mintent;
                String accessToken = SharedPrefHelper.getString(R.string.sharepref_accesstoken);
                // A null token and an empty token both count as not signed in and lead to the
                // login screen.
                if (accessToken != null && !accessToken.isEmpty()){
                    mintent = new Intent(ErrorPermissionActivity.this, SplashActivity.class);
                }
                else {
                    mintent = new Intent(ErrorPermissionActivity.this, LoginActivity.class);
                }

                // Clearing the task removes this error screen and anything beneath it, so back
                // from the next screen does not return here.
                mintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                startActivity(mintent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_permission);
         exitBtn = findViewById(R.id.exitBtn);
         mobilesettings = findViewById(R.id.mobilesettings);

         mobilesettings.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 Intent intent = new Intent();
                 intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                 // The package URI makes the settings app open this app's own details page, where
                 // its permissions can be switched on.
                 Uri uri = Uri.fromParts("package", getPackageName(), null);
                 intent.setData(uri);
                 startActivityForResult(intent, 100);
             }
         });

        msgText = findViewById(R.id.msgText);
        notetext = findViewById(R.id.notetext);
        notetext2 = findViewById(R.id.notetext2);

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

    }
    @Override
    protected void onResume() {
        super.onResume();
    }

}
