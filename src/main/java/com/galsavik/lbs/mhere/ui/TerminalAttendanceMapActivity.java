/*
 * Shows a subordinate's name and reference photo above a check-in/out fragment, and offers back
 * and home navigation to the dashboard. onCreate reads the name and employee id from shared
 * preferences, wires both buttons, and stores the comingFrom extra. It then loads the photo for
 * that id through Glide and puts a CheckInOutFragment into frame_container. The photo load only
 * logs its outcome, and both navigation paths clear the task before starting DashboardActivity.
 */
package com.galsavik.lbs.mhere.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.utils.ImageUtils;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;

import com.galsavik.lbs.mhere.fragments.CheckInOutFragment;

/**
 * Shows the selected subordinate's name and reference image, with a CheckInOutFragment in
 * frame_container.
 */
public class TerminalAttendanceMapActivity extends AppCompatActivity {

    /**
     * userImage must be bound in onCreate before loadReferenceImage runs, because the Glide
     * request targets it directly.
     */
    public ImageView backButton, homeButton, userImage;
    TextView userNameView;
    String employeeId = "";
    String subordinateName = "";
    String comingFrom = "";

    /**
     * Appends the id as the empId query value, so id 123 requests ...referenceimage.json?empId=123
     * and an empty id leaves empId without a value; the URL is wrapped by ImageUtils.glideUrl
     * before loading.
     */
    void loadReferenceImage(String employeeId) {
        Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_default_thumbnail);
        BitmapDrawable bdrawable = new BitmapDrawable(getResources(), sourceBitmap);
        // Clears the current bitmap so a previous photo is not left showing while the new request
        // runs.
        userImage.setImageBitmap(null);
        userImage.destroyDrawingCache();
        String url = "https://images.example/referenceimage.json" + "?empId=" + employeeId;

            RequestBuilder<Bitmap> glideRequest = Glide.with(TerminalAttendanceMapActivity.this).asBitmap();
            glideRequest.load(ImageUtils.glideUrl(url,this));
            // Skipping both the memory and disk caches makes every call fetch the image again, and
            // the default thumbnail shows until the bitmap arrives.
            glideRequest = glideRequest.placeholder(bdrawable).skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);

            glideRequest.listener(imageLoadListener);
            glideRequest.into(userImage);
    }


    /**
     * Both callbacks return false, so Glide still applies its normal handling to the target after
     * logging.
     */
    private RequestListener<Bitmap> imageLoadListener = new RequestListener<Bitmap>() {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            e.logRootCauses("Glide Error");

            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            Log.e("Resouse ready", "true");
            return false;
        }
    };

    @Override
    public void onBackPressed() {
        // getStringExtra returns null when no comingFrom extra was sent, and then this screen only
        // finishes.
        if (comingFrom != null) {

            Intent i = new Intent(this, DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK with CLEAR_TASK clears the existing task so the dashboard becomes its new
            // root; only this back path sends isTeamTobeCalled.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("isTeamTobeCalled", true);
            startActivityForResult(i, 998);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
        // Runs in both cases, so back never leaves this screen on the stack.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.terminal_attendance_map_activty);
        backButton = findViewById(R.id.backbutton);
        homeButton = findViewById(R.id.homeButton);
        userImage = findViewById(R.id.userImage);
        userNameView = findViewById(R.id.userName);


        // These values come from shared preferences rather than the intent, so they must be saved
        // before this activity starts.
        subordinateName = SharedPrefHelper.getString(R.string.sharepref_name_subordinate);
        employeeId = SharedPrefHelper.getString(R.string.sharepref_employeeid_subordinate);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button reuses the system back logic.
                onBackPressed();
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike back, home ignores comingFrom and sends no extra.
                Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivityForResult(intent, 998);
                TerminalAttendanceMapActivity.this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        });

        comingFrom = getIntent().getStringExtra("comingFrom");
        loadReferenceImage(employeeId);
        userNameView.setText(subordinateName);

        // commit schedules the replacement rather than running it at once.
        CheckInOutFragment frag = new CheckInOutFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_container, frag);
        transaction.commit();

    }
}
