/*
 * Holds one int resource id, assigned in the static block.
 */
package com.google.android.m4b.maps;

public final class o_2 {
  private o_2() { }

  public static final int maps_dav_k2;

  static {
    maps_dav_k2 = 2131689473;
  }
}
