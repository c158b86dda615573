/*
 * Pairs a map Marker with its Circle so both can be stored and retrieved as one unit; each stays
 * null until its setter is called.
 */
package com.galsavik.lbs.mhere.pojos;

import com.google.android.maps.model.Circle;
import com.google.android.maps.model.Marker;

public class MapOverlay {

    Marker marker;
    Circle circle;

    public Circle getCircle() {
        return circle;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }
}
