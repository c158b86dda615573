/*
 * Maps readable names to int resource ids for map buttons, overlays and spacing. Inline constants
 * and blank finals assigned in the static block are mixed. Only the inline ones are compile-time
 * constants.
 */
package com.google.android.m4b.maps;

public final class l_2 {
  private l_2() { }

  public static final int maps_btn_map_toolbar_bottom_shadow;
  public static final int maps_btn_map_toolbar_divider;
  public static final int maps_btn_map_toolbar_margin;
  public static final int maps_btn_margin;
  public static final int maps_btn_width;
  public static final int maps_btn_zoom_y_margin;
  /**
   * This inline value, 2131165356, sits between the static-block values 2131165355 and 2131165357,
   * so the whole id range runs without gaps.
   */
  public static final int maps_dav_compass_size = 2131165356;
  public static final int maps_dav_hud_copyright_fontsize;
  public static final int maps_dav_my_location_bubble_y_offset;
  public static final int maps_lite_mode_grid_spacing;
  /**
   * The inline ids 2131165360 to 2131165363 fill the gap before 2131165364, which is assigned in
   * the static block.
   */
  public static final int maps_sv_arrow_height = 2131165360;
  public static final int maps_sv_arrow_width = 2131165361;
  public static final int maps_sv_circle_height = 2131165362;
  public static final int maps_sv_circle_width = 2131165363;
  public static final int maps_vm_mylocation_dot_size;
  public static final int maps_watermark_margin;

  static {
    maps_btn_map_toolbar_bottom_shadow = 2131165350;
    maps_btn_map_toolbar_divider = 2131165351;
    maps_btn_map_toolbar_margin = 2131165352;
    maps_btn_margin = 2131165353;
    maps_btn_width = 2131165354;
    maps_btn_zoom_y_margin = 2131165355;
    maps_dav_hud_copyright_fontsize = 2131165357;
    maps_dav_my_location_bubble_y_offset = 2131165358;
    maps_lite_mode_grid_spacing = 2131165359;
    maps_vm_mylocation_dot_size = 2131165364;
    maps_watermark_margin = 2131165365;
  }
}
