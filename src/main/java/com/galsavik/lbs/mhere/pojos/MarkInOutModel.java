/*
 * Records one mark-in or mark-out event through plain getters and setters. It holds coordinates, a
 * work location id, an office address, a time, an action string and whether the event awaits
 * approval.
 */
package com.galsavik.lbs.mhere.pojos;

public class MarkInOutModel {
    /**
     * Coordinates and time are kept as strings, so no parsing or range check happens here.
     */
    String lat;
    String lon;
    String workLocationId;
    String officeAddress;
    String markInOutTime;
    String action;
    /**
     * Stays false until set.
     */
    boolean ispendingForApproval;

    public String getAction() {
        return action;
    }

    /**
     * getAddress and setAddress read and write the officeAddress field.
     */
    public String getAddress() {
        return officeAddress;
    }

    public boolean getIspendingForApproval() {
        return ispendingForApproval;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getMarkInOutTime() {
        return markInOutTime;
    }

    public String getWorkLocationId() {
        return workLocationId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAddress(String address) {
        this.officeAddress = address;
    }

    public void setIspendingForApproval(boolean ispendingForApproval) {
        this.ispendingForApproval = ispendingForApproval;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setMarkInOutTime(String markInOutTime) {
        this.markInOutTime = markInOutTime;
    }

    public void setWorkLocationId(String workLocationId) {
        this.workLocationId = workLocationId;
    }
}
