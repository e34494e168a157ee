/*
 * Keeps a time stamp per key in the shared store. saveTimestamp records the current time, and
 * isCooldownElapsed turns true five minutes later.
 */
package com.branonia.util;

import android.content.Context;

/**
 * A time stamp per key, so an action can be held back for a while after it last ran.
 */
public class CooldownUtils {

    static final long COOLDOWN_MS = 5 * 60 * 1000;

    public static boolean isCooldownElapsed(Context context, String key) {
        long last = AppUtils.getPreferences(context).getLong(key, 0);
        // A key never saved reads as 0, so the first check always passes.
        return System.currentTimeMillis() - last >= COOLDOWN_MS;
    }

    public static void saveTimestamp(Context context, String key) {
        AppUtils.getPreferences(context).putLong(key, System.currentTimeMillis());
    }
}
