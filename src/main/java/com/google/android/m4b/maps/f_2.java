/*
 * Listener contract: activate receives a location-change listener, and deactivate takes no
 * arguments.
 */
package com.google.android.m4b.maps;

import android.location.Location;

public interface f_2 {
  interface a_2 {
    void onLocationChanged(Location location);
  }

  void activate(a_2 listener);
  void deactivate();
}
