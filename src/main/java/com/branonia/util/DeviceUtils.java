/*
 * Checks the device maker string, ignoring case, and for one maker also the Android version, so
 * callers can apply maker-specific behaviour.
 */
package com.branonia.util;

import android.content.Context;
import android.os.Build;

public class DeviceUtils {

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** One UI is Samsung's system from Android 9 on. */
    public static boolean isSamsungOneUi(Context context) {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
