/*
 * Turns a list of NavDrawerItem into drawer rows for a ListView, styling each one as either a
 * section header or a menu entry. Rows are recycled, so getView sets each view's state on both
 * branches of every check; otherwise a reused row would keep the previous item's header style,
 * icon or badge.
 */
package com.galsavik.lbs.mhere.navigationdrawersupport;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.app.MHApplication;
import com.galsavik.lbs.mhere.data.MHereConstants;

import java.util.ArrayList;

public class NavigationDrawerAdapter extends BaseAdapter {

	Typeface font;
	String TAG = "NavigationDrawerAdapter";
	private Context context;
	private ArrayList<NavDrawerItem> navDrawerItems;

	/**
	 * The list is kept by reference, not copied, so changes to it show up on the next getView
	 * call. The typeface is loaded from the application's assets once per adapter.
	 */
	public NavigationDrawerAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
		font = Typeface.createFromAsset(MHApplication.getContext().getAssets(), MHereConstants.NAV_BAR_TEXT_TTF);
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row ID is simply the position, so IDs are not stable if items are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates with a null parent, so the row's own root layout parameters are not applied
			// against the ListView.
			convertView = mInflater.inflate(R.layout.navdrawer_listitem, null);
		}

		ImageView imgIcon = convertView.findViewById(R.id.drawer_list_icon);
		TextView txtTitle = convertView.findViewById(R.id.title);
		TextView txtTitle2 = convertView.findViewById(R.id.title2);
		TextView txtCount = convertView.findViewById(R.id.counter);
		TextView leftBorder = convertView.findViewById(R.id.left_border_drawer);
		TextView bottomBorder = convertView.findViewById(R.id.bottom_border_drawer);
		TextView bottomBorderItem = convertView.findViewById(R.id.bottom_border2_drawer);
		RelativeLayout rel = convertView.findViewById(R.id.nav_rellay_listitem);
		TextView indicator = convertView.findViewById(R.id.indicator);
		// Setting the Fonts
		txtTitle.setTypeface(font);
		txtTitle2.setTypeface(font);

		// Setting the Icon
		if (navDrawerItems.get(position).getIcon() == -1) {
			imgIcon.setImageResource(R.drawable.ic_indicator_flyout_menu);
			imgIcon.setVisibility(View.GONE);
		} else {
			imgIcon.setImageResource(navDrawerItems.get(position).getIcon());
			imgIcon.setVisibility(View.VISIBLE);
		}

		// Setting Title for the Category

		if (navDrawerItems.get(position).getIsTitle().equals("true")) {
			leftBorder.setVisibility(View.VISIBLE);
			bottomBorder.setVisibility(View.VISIBLE);
			txtTitle2.setVisibility(View.VISIBLE);
			txtTitle.setVisibility(View.GONE);
			// A clickable row layout handles the touch itself, so header rows do not reach the
			// ListView's item-click listener, while menu rows (set non-clickable below) do.
			rel.setClickable(true);
		}
		// Setting Title for the Menu Items
		else {
			leftBorder.setVisibility(View.GONE);
			bottomBorder.setVisibility(View.GONE);
			txtTitle2.setVisibility(View.GONE);
			txtTitle.setVisibility(View.VISIBLE);
			rel.setClickable(false);
		}

		// The separator under a row is hidden when the next row is a header or when this is the
		// last row; otherwise it is shown.
		if ((position + 1) < navDrawerItems.size()) {
			if (navDrawerItems.get(position + 1).getIsTitle().equals("true"))
				bottomBorderItem.setVisibility(View.INVISIBLE);
			else
				bottomBorderItem.setVisibility(View.VISIBLE);
		} else
			bottomBorderItem.setVisibility(View.INVISIBLE);

		// Both title views get the same text, since only one of them is visible for a given row.
		txtTitle.setText(navDrawerItems.get(position).getTitle());
		txtTitle2.setText(navDrawerItems.get(position).getTitle());

		// Showing the Count of the Drawer Menu
		if (navDrawerItems.get(position).getCounterVisibility()) {
			txtCount.setText(navDrawerItems.get(position).getCount());
			txtCount.setVisibility(View.VISIBLE);
		} else {
			txtCount.setVisibility(View.GONE);
		}

		// Runs after the separator check above, so the final state of that separator is GONE for
		// every row.
		bottomBorderItem.setVisibility(View.GONE);

		// At the position named by NAVIGATION_DRAWER_LAST_POSITION, the icon is replaced by the
		// item's enabled icon. This does not change visibility, so a row hidden by the -1 check
		// stays hidden.
		if(position == MHereConstants.NAVIGATION_DRAWER_LAST_POSITION)
		{
			imgIcon.setImageResource(navDrawerItems.get(position).getIconEnabled());
		}

		// The indicator view is shown only for items with the manager-approval flag set.
		if(navDrawerItems.get(position).isManagerApprovalFlag()){
			indicator.setVisibility(View.VISIBLE);
		}else{
			indicator.setVisibility(View.GONE);
		}


		return convertView;
	}

}
