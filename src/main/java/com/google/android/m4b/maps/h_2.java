package com.google.android.m4b.maps;

/**
 * Callback interface for being notified asynchronously when a map is ready for use.
 */
public interface h_2 {

    /**
     * Called when the map is ready to be used.
     *
     * @param googleMap the map that is ready
     */
    void onMapReady(c_2 googleMap);
}
