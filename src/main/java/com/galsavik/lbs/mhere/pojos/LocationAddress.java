/*
 * Plain holder that pairs a Location with its address text; both fields start null and are changed
 * only through the setters.
 */
package com.galsavik.lbs.mhere.pojos;

import android.location.Location;

/**
 * A last known location together with its address text.
 */
public class LocationAddress {

    String address;
    Location location;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
