/*
 * Integer identifiers for drawable images, which Android code passes to resource lookups such as
 * Resources.getDrawable to load the matching picture, grouped into sign-in buttons, +1 buttons and
 * attribution logos.
 */
package com.google.android.gms;

/**
 * Every field is a static final int set from a literal, so it is a compile-time constant that Java
 * copies into each class that reads it; changing a value here needs those classes recompiled.
 */
public final class R$drawable {
    /**
     * The 24 sign-in constants run consecutively from 2130837648 to 2130837671, icon variants
     * first and then text variants.
     */
    public static final int common_signin_btn_icon_dark = 2130837648;
    public static final int common_signin_btn_icon_disabled_dark = 2130837649;
    public static final int common_signin_btn_icon_disabled_focus_dark = 2130837650;
    public static final int common_signin_btn_icon_disabled_focus_light = 2130837651;
    public static final int common_signin_btn_icon_disabled_light = 2130837652;
    public static final int common_signin_btn_icon_focus_dark = 2130837653;
    public static final int common_signin_btn_icon_focus_light = 2130837654;
    public static final int common_signin_btn_icon_light = 2130837655;
    /**
     * Per-state images come in dark and light pairs.
     */
    public static final int common_signin_btn_icon_normal_dark = 2130837656;
    public static final int common_signin_btn_icon_normal_light = 2130837657;
    public static final int common_signin_btn_icon_pressed_dark = 2130837658;
    public static final int common_signin_btn_icon_pressed_light = 2130837659;
    public static final int common_signin_btn_text_dark = 2130837660;
    public static final int common_signin_btn_text_disabled_dark = 2130837661;
    public static final int common_signin_btn_text_disabled_focus_dark = 2130837662;
    public static final int common_signin_btn_text_disabled_focus_light = 2130837663;
    public static final int common_signin_btn_text_disabled_light = 2130837664;
    public static final int common_signin_btn_text_focus_dark = 2130837665;
    public static final int common_signin_btn_text_focus_light = 2130837666;
    public static final int common_signin_btn_text_light = 2130837667;
    public static final int common_signin_btn_text_normal_dark = 2130837668;
    public static final int common_signin_btn_text_normal_light = 2130837669;
    public static final int common_signin_btn_text_pressed_dark = 2130837670;
    public static final int common_signin_btn_text_pressed_light = 2130837671;
    /**
     * One +1 image per button size, each with the same suffix.
     */
    public static final int ic_plusone_medium_off_client = 2130837746;
    public static final int ic_plusone_small_off_client = 2130837747;
    public static final int ic_plusone_standard_off_client = 2130837748;
    public static final int ic_plusone_tall_off_client = 2130837749;
    /**
     * The dark and light versions of the same logo.
     */
    public static final int powered_by_google_dark = 2130837772;
    public static final int powered_by_google_light = 2130837773;
}
