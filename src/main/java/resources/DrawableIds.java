/*
 * Holds integer drawable identifiers as public static final fields, one per drawable name. The
 * class has no behavior, and its private constructor stops instances.
 */
package resources;

public final class DrawableIds {
    /**
     * Left blank and set in the static block, so this field is not a compile-time constant; other
     * classes read it at run time instead of copying its value.
     */
    public static final int common_full_open_on_phone;
    /**
     * Because they are initialized with literals, these are constant variables that javac copies
     * into each class that reads them.
     */
    public static final int common_google_signin_btn_icon_dark = 2131230850;
    public static final int common_google_signin_btn_icon_dark_focused = 2131230851;
    public static final int common_google_signin_btn_icon_dark_normal = 2131230852;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131230853;
    public static final int common_google_signin_btn_icon_disabled = 2131230854;
    public static final int common_google_signin_btn_icon_light = 2131230855;
    public static final int common_google_signin_btn_icon_light_focused = 2131230856;
    public static final int common_google_signin_btn_icon_light_normal = 2131230857;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131230858;
    public static final int common_google_signin_btn_text_dark = 2131230859;
    public static final int common_google_signin_btn_text_dark_focused = 2131230860;
    public static final int common_google_signin_btn_text_dark_normal = 2131230861;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131230862;
    public static final int common_google_signin_btn_text_disabled = 2131230863;
    public static final int common_google_signin_btn_text_light = 2131230864;
    public static final int common_google_signin_btn_text_light_focused = 2131230865;
    public static final int common_google_signin_btn_text_light_normal = 2131230866;
    public static final int common_google_signin_btn_text_light_normal_background = 2131230867;
    /**
     * Numbering jumps here; the earlier fields run consecutively from 2131230849 upward by one.
     */
    public static final int googleg_disabled_color_18 = 2131230943;
    public static final int googleg_standard_color_18 = 2131230944;

    static {
        common_full_open_on_phone = 2131230849;
    }

    private DrawableIds() {
    }
}
