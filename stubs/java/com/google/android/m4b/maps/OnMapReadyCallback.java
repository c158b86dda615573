// Stand-in for the map SDK: told when a map fragment's GoogleMap is ready.
package com.google.android.m4b.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
