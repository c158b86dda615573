// Stand-in for the map SDK: a polygon drawn on the map, with its vertices.
package com.google.android.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<LatLng> points;

    public Polygon(PolygonOptions options) {
        points = new ArrayList<>(options.points);
    }

    /** A copy of the vertices, in the order they were added. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }
}
