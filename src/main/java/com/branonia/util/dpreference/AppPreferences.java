/*
 * Wraps one private SharedPreferences file with typed getters and setters. Each setter opens its
 * own editor and saves with apply, so readers see the new value at once while the disk write
 * happens in the background.
 */
package com.branonia.util.dpreference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value store, one SharedPreferences file shared by the activities and services.
 */
public class AppPreferences {

    private final SharedPreferences preferences;

    public AppPreferences(Context context, String name) {
        // The platform caches SharedPreferences by name within a process, so separate
        // AppPreferences objects for one name share a single underlying instance.
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply returns before the write reaches disk and reports no failure, and several puts in
        // a row each schedule their own write.
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
