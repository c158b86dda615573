// Stand-in for the map SDK: a marker icon, kept as the drawable resource id it came from.
package com.google.android.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
