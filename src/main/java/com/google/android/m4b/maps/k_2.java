/*
 * Maps readable names to int resource ids for sign-in button and map entries. The common_ ids are
 * compile-time constants with inline initializers. The maps_ ids are blank finals assigned in the
 * static block, so the language does not treat them as constants, and other classes read them from
 * this class at run time.
 */
package com.google.android.m4b.maps;

public final class k_2 {
  private k_2() { }

  public static final int common_action_bar_splitter = 2131099898;
  public static final int common_signin_btn_dark_text_default = 2131099910;
  public static final int common_signin_btn_dark_text_disabled = 2131099911;
  public static final int common_signin_btn_dark_text_focused = 2131099912;
  public static final int common_signin_btn_dark_text_pressed = 2131099913;
  public static final int common_signin_btn_default_background = 2131099914;
  public static final int common_signin_btn_light_text_default = 2131099915;
  public static final int common_signin_btn_light_text_disabled = 2131099916;
  public static final int common_signin_btn_light_text_focused = 2131099917;
  public static final int common_signin_btn_light_text_pressed = 2131099918;
  public static final int common_signin_btn_text_dark = 2131099919;
  public static final int common_signin_btn_text_light = 2131099920;
  /**
   * These seven fields have no initializer, so each must be assigned exactly once in the static
   * block or compilation fails.
   */
  public static final int maps_accuracy_circle_fill_color;
  public static final int maps_accuracy_circle_line_color;
  public static final int maps_bubble_highlight;
  public static final int maps_floorpicker_black;
  public static final int maps_floorpicker_text;
  public static final int maps_qu_google_blue_500;
  public static final int maps_qu_google_yellow_500;

  static {
    // The values run consecutively from 2131100014 to 2131100020, in declaration order.
    maps_accuracy_circle_fill_color = 2131100014;
    maps_accuracy_circle_line_color = 2131100015;
    maps_bubble_highlight = 2131100016;
    maps_floorpicker_black = 2131100017;
    maps_floorpicker_text = 2131100018;
    maps_qu_google_blue_500 = 2131100019;
    maps_qu_google_yellow_500 = 2131100020;
  }
}
