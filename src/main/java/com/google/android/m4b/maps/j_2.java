/*
 * Holds int resource ids for compass direction entries, assigned in the static block below.
 */
package com.google.android.m4b.maps;

public final class j_2 {
  private j_2() { }

  public static final int maps_compass_directions;
  public static final int maps_full_compass_directions;

  static {
    maps_compass_directions = 2130903040;
    maps_full_compass_directions = 2130903041;
  }
}
