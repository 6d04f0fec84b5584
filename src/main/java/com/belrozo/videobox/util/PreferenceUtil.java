/*
 * Reads and writes booleans in one private shared preferences file, looked up through
 * VideoBoxApplication on every call. VideoBoxApplication.initialize must run first, or
 * getNonNullInstance throws.
 */
package com.belrozo.videobox.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrozo.videobox.VideoBoxApplication;

/**
 * Stored switches and options, kept in the application's shared preferences.
 */
public final class PreferenceUtil {
    private static final String PREFERENCE_NAME = "videobox_preferences";

    private PreferenceUtil() {
    }

    private static SharedPreferences getPreferences() {
        return VideoBoxApplication.getNonNullInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean readBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static void saveBooleanValue(String key, boolean value) {
        // apply writes to disk in the background, but readBoolean sees the new value at once.
        getPreferences().edit().putBoolean(key, value).apply();
    }
}
