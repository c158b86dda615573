// Stand-in for the map SDK: a circle drawn on the map (centre, radius in metres, colours).
package com.google.android.maps.model;

public final class Circle {
    final CircleOptions options;

    public Circle(CircleOptions options) {
        this.options = options;
    }
}
