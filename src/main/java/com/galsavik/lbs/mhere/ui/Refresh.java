/*
 * Shows a refresh layout for one second, then reopens the authentication camera in re-register
 * mode, passing on the caller's isLogin extra (false when absent), and finishes.
 */
package com.galsavik.lbs.mhere.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.galsavik.lbs.mhere.R;

public class Refresh extends AppCompatActivity {

    Boolean isLogin;
    Button refershButton;
    private final Handler handler = new Handler();
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refresh);
        // The extra is read inside the delayed task, just before the launch; the request code is
        // given, but this activity finishes at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                isLogin = getIntent().getBooleanExtra("isLogin", false);
                Intent intent = new Intent(Refresh.this, AuthenticationCameraActivity.class);
                intent.putExtra("isReRegister", true);
                intent.putExtra("isLogin", isLogin);
                startActivityForResult(intent, 998);
                finish();

            }
        }, 1000);

        refershButton = findViewById(R.id.refreshBtn);
    }

    @Override
    protected void onDestroy() {
        // Removing pending callbacks stops the delayed camera launch from firing after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
