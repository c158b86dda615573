/*
 * Bean for one offline mark-in. It holds no logic, so the rules for when it is saved, sent or
 * reset live in its callers and in AppUtils.
 */
package com.galsavik.lbs.mhere.pojos;

/**
 * A mark-in saved while offline: when and where it was made, and whether it has been done.
 */
public class OfflineMarkInData {

    /**
     * Milliseconds since the epoch, taken from System.currentTimeMillis when the entry is saved.
     */
    long time;
    /**
     * Coordinates are kept as the String.valueOf text of the doubles and copied back into prefs
     * unchanged.
     */
    String lat;
    String lon;
    String city;
    String state;
    String country;
    /**
     * Id of the first geofence POI that contained the fix, or empty when none did.
     */
    String locId;
    String address;
    /**
     * False until set; sendOfflineMarkIn sends nothing while it is true.
     */
    boolean isMarkInDone;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLocId() {
        return locId;
    }

    public void setLocId(String locId) {
        this.locId = locId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isMarkInDone() {
        return isMarkInDone;
    }

    public void setIsMarkInDone(boolean isMarkInDone) {
        this.isMarkInDone = isMarkInDone;
    }
}
