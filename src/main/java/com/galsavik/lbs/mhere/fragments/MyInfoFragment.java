/*
 * Fills the personal info screen from values saved in shared preferences and from device and build
 * data. onCreateView inflates the layout and calls initialize. initialize reads the saved work
 * location id, name and address and the employee type, then writes them into text views together
 * with the phone model and OS version.
 */
package com.galsavik.lbs.mhere.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.utils.AppUtils;
import com.galsavik.lbs.mhere.utils.DebugLog;
import com.galsavik.lbs.mhere.utils.SharedPrefHelper;

public class MyInfoFragment extends Fragment {

    TextView name, emptype, baselocationdetails, phonedetails, appversiondetails;


    public void initialize(View view) {
        name = view.findViewById(R.id.name);
        emptype = view.findViewById(R.id.emptype);
        baselocationdetails = view.findViewById(R.id.baselocationdetails);
        phonedetails = view.findViewById(R.id.phonedetails);
        appversiondetails = view.findViewById(R.id.appversiondetails);

        String wid = SharedPrefHelper.getString(R.string.sharepref_wid);
        String emptypestr = SharedPrefHelper.getString(R.string.sharepref_emptype);
        String wname = SharedPrefHelper.getString(R.string.sharepref_wid_name);
        String waddress = SharedPrefHelper.getString(R.string.sharepref_wid_address);
        // Maps the stored employee type constant to a label; any value not matched falls back to
        // "(Unauthorized)".
        if (emptypestr.equals(MHereConstants.FIELD_EMPLOYEE)) {
            emptype.setText("(Field Employee)" + "\n\n");
        } else if (emptypestr.equals(MHereConstants.MULTIPLE_OFFICES_EMPLOYEE)) {
            emptype.setText("(Multiple Offices Employee)" + "\n\n");
        } else if (emptypestr.equals(MHereConstants.NON_FIELD_EMPLOYEE)) {
            emptype.setText("(Non Field Employee)" + "\n\n");
        } else {
            emptype.setText("(Unauthorized)" + "\n\n");
        }
        name.setText(AppUtils.getUserNamePlate(true));
        // For example, name "HQ" and id "W1" give "HQ (W1)" on the first line and the address on
        // the next, followed by padding newlines.
        baselocationdetails.setText(wname + " (" + wid + ")" + "\n" + waddress + "\n\n\n\n\n");


        String phonestr = android.os.Build.MANUFACTURER + " - " + android.os.Build.MODEL + "\n" +
                "OS Version - " + Build.VERSION.RELEASE;
        phonedetails.setText(phonestr + "\n\n\n\n\n");
        PackageInfo pInfo = null;
        String version = null;
        // If the package lookup fails, version stays null and the footer text would read "null".
        // The footer is hidden just after being set either way.
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        appversiondetails.setText(getResources().getText(R.string.my_info_footer) + " " + MHereConstants.VERSION_PRE + " " + version + "release");
        appversiondetails.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ma_myinfo, container, false);
        DebugLog.logVerbose(MyInfoFragment.class, "onCreate", true);

        initialize(view);

        return view;
    }

}
