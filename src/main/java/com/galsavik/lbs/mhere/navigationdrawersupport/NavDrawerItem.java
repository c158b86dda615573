/*
 * Holds the display data for one navigation drawer row: title, icon resources, counter text and
 * visibility, a manager-approval flag, an id, and whether the row is a section header.
 */
package com.galsavik.lbs.mhere.navigationdrawersupport;

public class NavDrawerItem {
	private String title;
	private int icon;
	private int iconEnabled;
	/**
	 * The counter starts as "0" and stays hidden until setCounterVisibility(true) is called.
	 */
	private String count = "0";
	private boolean isCounterVisible = false;
	private boolean isManagerApprovalFlag = false;
	/**
	 * isTitle starts out null. NavigationDrawerAdapter calls equals("true") on it for this row and
	 * for the next one, so every item needs setIsTitle before it is shown.
	 */
	private String isTitle;
	private String id="";

	public NavDrawerItem() {

	}

	public String getCount() {
		return this.count;
	}

	public boolean getCounterVisibility() {
		return this.isCounterVisible;
	}

	public int getIcon() {
		return this.icon;
	}

	public int getIconEnabled() {
		return this.iconEnabled;
	}

	public String getId() {
		return this.id;
	}

	public String getIsTitle() {
		return this.isTitle;
	}

	public String getTitle() {
		return this.title;
	}

	public boolean isManagerApprovalFlag() {
		return isManagerApprovalFlag;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setCounterVisibility(boolean isCounterVisible) {
		this.isCounterVisible = isCounterVisible;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setIconEnabled(int icon) {
		this.iconEnabled = icon;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsTitle(String isSeparator) {
		this.isTitle = isSeparator;
	}

	public void setManagerApprovalFlag(boolean managerApprovalFlag) {
		this.isManagerApprovalFlag = managerApprovalFlag;
	}

	public void setTitle(String title) {
		this.title = title;

	}

}
