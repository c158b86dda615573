// Stand-in for the map SDK: a camera move (new centre and zoom) for GoogleMap.animateCamera.
package com.google.android.m4b.maps;

import com.google.android.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
