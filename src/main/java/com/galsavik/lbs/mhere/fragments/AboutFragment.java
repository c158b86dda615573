/*
 * Shows the about screen. It inflates the layout, then fills the version label with a fixed prefix
 * plus the package's version name, the title with AppHelper's app name, and the body with a string
 * resource. If the package lookup fails, the error is logged and the labels keep whatever text the
 * layout gave them.
 */
package com.galsavik.lbs.mhere.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.utils.AppHelper;
import com.galsavik.lbs.mhere.utils.DebugLog;

public class AboutFragment extends Fragment 
{


	TextView aboutAppVersion, title, body;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
	
		View v = inflater.inflate(R.layout.ma_about, container, false);

		DebugLog.logVerbose(AboutFragment.class, "onCreate", true);
		aboutAppVersion = v.findViewById(R.id.version);

		title = v.findViewById(R.id.title);
		body = v.findViewById(R.id.body);
		PackageInfo pInfo;
		try 
		{
			// Looks up this app's own package with no extra flags, which is enough to read
			// versionName.
			pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			String versionName = pInfo.versionName;
			aboutAppVersion.setText(MHereConstants.VERSION_PRE + " " + versionName);
			aboutAppVersion.setVisibility(View.VISIBLE);
			// Title and body are set inside the same try, so a failed lookup also leaves both of
			// them unset.
			title.setText(AppHelper.appTitleName(getActivity()));
			AppHelper.commonAppId(getActivity());
			
			
			body.setText(getResources().getString(R.string.about_msg_mhere_pro));

		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			// Only the exception message is logged; the screen still returns the inflated view.
			String message = e.getMessage();
			DebugLog.logError(AboutFragment.class, "----------Caught Error----------\n" + message, true);
		}
		return v;
	}			
}
