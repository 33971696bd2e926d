/*
 * Reads and writes app settings in the default SharedPreferences: URI strings under caller-chosen
 * keys, a show-info flag, and integer theme, font and thumbnail choices. Setters use apply, which
 * updates the in-memory values at once and writes to disk in the background, so a getter called
 * right after a setter already sees the new value. The size helpers turn a stored SMALL, MEDIUM or
 * LARGE choice into a pixel dimension or a font size.
 */
package com.garrovo.utils.fileorganizer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Theme values and size values overlap, since both run from 1 to 3, so only the key an int is
 * stored under tells which set it belongs to.
 */
public class SettingsUtils {
    public static final int THEME_AUTO = 1;
    public static final int THEME_LIGHT = 2;
    public static final int THEME_DARK = 3;

    public static final int SMALL = 1;
    public static final int MEDIUM = 2;
    public static final int LARGE = 3;

    private static final String SHOW_INFO_KEY = "show_info";

    public static final String THEME_KEY = "theme";
    public static final String FONT_KEY = "font";
    public static final String THUMB_KEY = "thumb";

    /**
     * The type string is used directly as the preference key, and the method returns null when
     * nothing is stored under it.
     */
    public static String getURI(Context context, String type) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(type, null);
    }
    /**
     * URI keys share one namespace with the other settings, so a type equal to theme, font, thumb
     * or show_info would overwrite that setting.
     */
    public static void setUri(Context context, String type, String uri) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(type, uri);
        editor.apply();
    }
    public static void clearUri(Context context, String type) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(type);
        editor.apply();
    }
    public static boolean getShowInfo(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so the info dialog keeps showing until the user opts out.
        return prefs.getBoolean(SHOW_INFO_KEY, true);
    }
    public static void setShowInfo(Context context, boolean showInfo) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SHOW_INFO_KEY, showInfo);
        editor.apply();
    }
    public static int getTheme(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to THEME_AUTO when no theme has been saved.
        return prefs.getInt(THEME_KEY, THEME_AUTO);
    }
    public static void setTheme(Context context, int value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(THEME_KEY, value);
        editor.apply();
    }
    public static int getFont(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An unset font size defaults to MEDIUM, and so does the thumbnail size below.
        return prefs.getInt(FONT_KEY, MEDIUM);
    }
    public static void setFont(Context context, int value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(FONT_KEY, value);
        editor.apply();
    }
    public static int getThumb(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(THUMB_KEY, MEDIUM);
    }
    public static void setThumb(Context context, int value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(THUMB_KEY, value);
        editor.apply();
    }

    /**
     * Maps a size choice to pixels through dimension resources; default shares the MEDIUM branch,
     * so an unknown value such as 0 gets the medium size.
     */
    public static int getThumbDimension(Context context, int type) {
        switch (type) {
            default:
            case SettingsUtils.MEDIUM:
            return context.getResources().getDimensionPixelSize(R.dimen.medium);
            case SettingsUtils.SMALL:
            return context.getResources().getDimensionPixelSize(R.dimen.small);
            case SettingsUtils.LARGE:
            return context.getResources().getDimensionPixelSize(R.dimen.large);
        }
    }

    /**
     * Returns a plain number, not pixels: MEDIUM gives 15, SMALL 12, LARGE 20, and any other value
     * returns 2.
     */
    public static int getFontDimension(int type) {
        switch (type) {
            case SettingsUtils.MEDIUM:
            return 15;
            case SettingsUtils.SMALL:
            return 12;
            case SettingsUtils.LARGE:
            return 20;
            default:
            return 2;
        }
    }
}
