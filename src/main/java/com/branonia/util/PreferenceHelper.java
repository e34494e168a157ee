/*
 * Static pass-through methods that forward each typed read or write to the given AppPreferences.
 * Taking the store as an argument lets callers reuse one instance across several calls. A read
 * returns its default when the key is absent, and each write is applied at once in memory and
 * saved to disk in the background.
 */
package com.branonia.util;

import com.branonia.util.dpreference.AppPreferences;

/**
 * Reads and writes single values of the app's store.
 */
public class PreferenceHelper {

    public static int getInt(AppPreferences preferences, String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public static void putInt(AppPreferences preferences, String key, int value) {
        preferences.putInt(key, value);
    }

    public static String getString(AppPreferences preferences, String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void putString(AppPreferences preferences, String key, String value) {
        preferences.putString(key, value);
    }

    public static boolean getBoolean(AppPreferences preferences, String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void putBoolean(AppPreferences preferences, String key, boolean value) {
        preferences.putBoolean(key, value);
    }
}
