/*
 * Wraps one private SharedPreferences file named settings with a typed put and one getter per
 * supported type. Each call looks the file up again from the given context, so no preferences
 * object is held between calls.
 */
package com.torriro.eq.booster.offline.music.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings in one SharedPreferences file.
 */
public final class SettingsStore {
    private static final String NAME = "settings";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores a Boolean, Integer, Long or String under key. Values of other types are not
     * stored.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // The instanceof checks pick the matching typed setter; a null value or any other type
        // falls through, so apply commits an empty edit and the key keeps its old value.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        }
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new value for the getters below.
        editor.apply();
    }

    /**
     * Boxes the primitive result, which is never null because a default is always given.
     */
    public static Boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }
}
