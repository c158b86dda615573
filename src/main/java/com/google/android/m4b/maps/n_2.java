/*
 * Holds two int resource ids for the my-location chevron and dot, assigned in the static block
 * rather than inline.
 */
package com.google.android.m4b.maps;

public final class n_2 {
  private n_2() { }

  public static final int maps_vm_mylocation_chevron_opaque_percent;
  public static final int maps_vm_mylocation_dot_opaque_percent;

  static {
    maps_vm_mylocation_chevron_opaque_percent = 2131361807;
    maps_vm_mylocation_dot_opaque_percent = 2131361808;
  }
}
