/*
 * Hosts the work-location management screen. onCreate sets up the header, hides the map button
 * and, only on a fresh start, puts a ManageWorkLocationFragment in the container and on the back
 * stack. The header back button and the system back both go through onBackPressed, which pops
 * fragments or moves to the dashboard.
 */
package com.galsavik.lbs.mhere.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.fragments.ManageWorkLocationFragment;
import com.galsavik.lbs.mhere.utils.AppUtils;

public class CreateWorkLocationActivty extends AppCompatActivity {

    ImageView backbutton, mapbutton, ivInfo;
    TextView navigationheader;

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // The first fragment is itself on the back stack, so a count of 1 means only that fragment
        // is showing; popping it would leave an empty container, which is why popping needs more
        // than one entry.
        if (fm.getBackStackEntryCount() > 1) {
            fm.findFragmentById(R.id.frame_container);
            Log.i("MainActivity", "popping backstack");
            fm.popBackStack();
        } else {
            Log.i("MainActivity", "nothing on backstack, calling super");

            // Clearing the task makes the dashboard the only activity, and finish removes this
            // one.
            Intent i = new Intent(CreateWorkLocationActivty.this, DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivityForResult(i, 998);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            finish();

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_work_location_activty);

        backbutton = findViewById(R.id.backbutton);
        mapbutton = findViewById(R.id.mapbutton);
        ivInfo = findViewById(R.id.ivInfo);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        navigationheader =  findViewById(R.id.navigationheader);

        navigationheader.setText("Manage Work Location");
        mapbutton.setVisibility(View.GONE);
        // After a restore the fragment manager brings back the fragment and its back stack, so
        // adding again would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = new ManageWorkLocationFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, fragment)
                    .addToBackStack("123344")
                    .commit();
        }

        // This listener replaces the one set above, so the header back button follows
        // onBackPressed rather than simply finishing.
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        ivInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showToastMSG(CreateWorkLocationActivty.this, getString(R.string.create_work_locations));
            }
        });
    }

    /**
     * navigationheader is null until onCreate has run, so this must not be called earlier.
     */
    public void setHeaderMessage(String msg) {
        navigationheader.setText(msg);
    }
}
