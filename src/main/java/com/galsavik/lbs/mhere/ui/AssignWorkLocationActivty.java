/*
 * Hosts the work-location fragments for one employee, whose id and name come from the launch
 * intent. With a "comingFrom" extra, it shows the assignment screen: it starts on the list
 * fragment, and the map button swaps in AssignWorkLocationFragment2 and back, each time passing
 * the employee and the assigned ids. isList records which view is shown and is saved across
 * recreation. Without that extra, it shows AssignedWorkLocationFragment and hides the map button.
 * Back pops the fragment stack when it holds more than one entry; otherwise the activity finishes,
 * returning to DashboardActivity from the assigned view.
 */
package com.galsavik.lbs.mhere.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.fragments.AssignWorkLocationFragment;
import com.galsavik.lbs.mhere.fragments.AssignWorkLocationFragment2;
import com.galsavik.lbs.mhere.fragments.AssignedWorkLocationFragment;

import java.util.ArrayList;

public class AssignWorkLocationActivty extends AppCompatActivity {
    public ImageView backbutton, mapbutton;
    public TextView navigationheader;

    /**
     * The empty defaults are replaced in onCreate by the intent extras, which are null when an
     * extra is absent.
     */
    public String employeeid = "", employeeName = "";
    /**
     * True while the list fragment is shown, false while the map fragment is shown.
     */
    public boolean isList = true;
    /**
     * Starts empty and is replaced by the intent's list in assignment mode, which may be null if
     * that extra is missing.
     */
    public ArrayList<String> assinedWorkLocationIds;
    /**
     * Set only on the path where back finishes the activity.
     */
    public boolean isBackPressed = false;

    @Override
    public void onBackPressed() {

        FragmentManager fm = getSupportFragmentManager();
        // The first fragment is added with addToBackStack, so the count starts at 1. The toggles
        // use replace without the back stack, so the count stays at 1 and back from either view
        // finishes the activity.
        if (fm.getBackStackEntryCount() > 1) {
            Log.i("MainActivity", "popping backstack");
            fm.popBackStack();
        } else {
            Log.i("MainActivity", "nothing on backstack, calling super");
            isBackPressed = true;
            Fragment fragment = getSupportFragmentManager()
                    .findFragmentById(R.id.frame_container);
            // Leaving the assigned view restarts DashboardActivity in a cleared task with
            // isTeamTobeCalled set, instead of returning to whatever screen launched this
            // activity.
            if (fragment instanceof AssignedWorkLocationFragment) {
                Intent intent = new Intent(AssignWorkLocationActivty.this, DashboardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("isTeamTobeCalled", true);
                startActivityForResult(intent, 998);
                overridePendingTransition(R.anim.fadein,
                        R.anim.fadeout);
                finish();
            } else {
                finish();
            }
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only this flag is saved; the fragment manager restores the fragment itself.
        outState.putBoolean("isList", isList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_work_location_activty);

        backbutton = findViewById(R.id.backbutton);
        navigationheader = findViewById(R.id.navigationheader);
        mapbutton = findViewById(R.id.mapbutton);
        assinedWorkLocationIds = new ArrayList<>();
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back button follows the same rules as the system back key.
                onBackPressed();
            }
        });


        // Toggles between the list and the map view of work locations
        mapbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each click builds a new fragment with fresh arguments and replaces the current
                // one. The icon then shows the view the next click will switch to.
                if (isList) {
                    AssignWorkLocationFragment2 assignWorkLocationFragment2 = new AssignWorkLocationFragment2();
                    FragmentManager fragmentManager = getSupportFragmentManager();


                    Bundle bundle = new Bundle();
                    bundle.putString("employeeid", employeeid);
                    bundle.putString("employeeName", employeeName);
                    bundle.putStringArrayList("assignedIds", assinedWorkLocationIds);
                    assignWorkLocationFragment2.setArguments(bundle);
                    fragmentManager.beginTransaction().replace(R.id.frame_container, assignWorkLocationFragment2)
                            .commit();
                    isList = false;
                    mapbutton.setImageResource(R.drawable.ic_lis_icon);
                } else {
                    AssignWorkLocationFragment assignWorkLocationFragment = new AssignWorkLocationFragment();
                    FragmentManager fragmentManager = getSupportFragmentManager();


                    Bundle bundle = new Bundle();
                    bundle.putString("employeeid", employeeid);
                    bundle.putString("employeeName", employeeName);
                    bundle.putStringArrayList("assignedIds", assinedWorkLocationIds);
                    assignWorkLocationFragment.setArguments(bundle);
                    fragmentManager.beginTransaction().replace(R.id.frame_container, assignWorkLocationFragment)
                            .commit();
                    mapbutton.setImageResource(R.drawable.ic_map_icon);
                    isList = true;
                }


            }
        });
        // Read after the listeners are set, but before any click can happen.
        employeeid = getIntent().getStringExtra("employeeid");
        employeeName = getIntent().getStringExtra("employeeName");

        // On recreation the fragment manager restores the shown fragment. Adding it again here
        // would duplicate it, so it is added only on first creation.

            if (getIntent().getStringExtra("comingFrom") != null) {
                AssignWorkLocationFragment assignWorkLocationFragment = new AssignWorkLocationFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();

                Bundle bundle = new Bundle();
                // Replaces the empty list created above, so the toggles pass on the ids received
                // from the intent.
                assinedWorkLocationIds = getIntent().getStringArrayListExtra("assignedIds");
                bundle.putString("employeeid", employeeid);
                bundle.putString("employeeName", employeeName);
                bundle.putStringArrayList("assignedIds", assinedWorkLocationIds);
                assignWorkLocationFragment.setArguments(bundle);
                if (savedInstanceState == null) {
                    fragmentManager.beginTransaction().replace(R.id.frame_container, assignWorkLocationFragment).addToBackStack("123456")
                            .commit();
                } else {
                    // On recreation only isList is restored; the icon is then corrected below if
                    // the map was showing.
                    isList = savedInstanceState.getBoolean("isList", true);
                }
                if (!isList) {
                    mapbutton.setImageResource(R.drawable.ic_lis_icon);
                }
                mapbutton.setVisibility(View.VISIBLE);

                // Bold heading, a line break, then the employee name.
                String htmlString = "<b>" + "Assign Work Locations to" + "</b>" + "<br></br>" + employeeName;

                // The two-argument fromHtml exists from API 24, and older versions use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    navigationheader.setText(Html.fromHtml(htmlString, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    navigationheader.setText(Html.fromHtml(htmlString));
                }
            } else {
                AssignedWorkLocationFragment assignWorkLocationFragment = new AssignedWorkLocationFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();

                Bundle bundle = new Bundle();
                bundle.putString("employeeid", employeeid);
                bundle.putString("employeeName", employeeName);
                assignWorkLocationFragment.setArguments(bundle);
                if (savedInstanceState == null) {
                    fragmentManager.beginTransaction().replace(R.id.frame_container, assignWorkLocationFragment).addToBackStack("1234578")
                            .commit();
                }
                // The assigned view has no map alternative, so the toggle button is hidden.
                mapbutton.setVisibility(View.GONE);
                String htmlString = "<b>" + employeeName + "</b>" + "<br></br>" + "Work Locations";

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    navigationheader.setText(Html.fromHtml(htmlString, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    navigationheader.setText(Html.fromHtml(htmlString));
                }

            }


    }


}
