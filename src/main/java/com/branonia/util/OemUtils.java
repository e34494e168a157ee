/*
 * Finds the auto-start settings screen for the device's maker in a fixed table keyed by the
 * lower-cased Build.MANUFACTURER, and opens it. If there is no screen or it fails to open, the
 * app's system details page opens instead. isOemDevice reports whether the table has an entry.
 * isMiui11Plus reads a system property by reflection on the hidden SystemProperties class and
 * parses its version number. No state is kept; every call reads the build fields again.
 */
package com.branonia.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * Makers whose systems stop background apps unless the user allows auto start in their own
 * settings screen.
 */
public class OemUtils {

    /** Maker (lower case) → package and activity of its auto-start settings. */
    private static final String[][] AUTO_START_SCREENS = {
            {"xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"honor", "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"letv", "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
            {"asus", "com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"},
    };

    private static String[] autoStartScreen() {
        // Locale.ROOT keeps lower-casing free of the user's locale (for example Turkish dotted i),
        // so the maker matches the table's lower-case keys exactly.
        String maker = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        for (String[] screen : AUTO_START_SCREENS) {
            // Matching is exact, and the first matching row wins; two makers may point to the same
            // screen.
            if (screen[0].equals(maker)) {
                return screen;
            }
        }
        return null;
    }

    public static boolean isOemDevice() {
        return autoStartScreen() != null;
    }

    /** MIUI's version name is "V11", "V12", … in ro.miui.ui.version.name. */
    public static boolean isMiui11Plus() {
        String name = systemProperty("ro.miui.ui.version.name");
        try {
            // "V12" parses 12 and passes. A value without a leading V returns false, and a suffix
            // that is not an integer, such as "V12.5", throws NumberFormatException and also
            // counts as false.
            return name.startsWith("V") && Integer.parseInt(name.substring(1)) >= 11;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String systemProperty(String key) {
        try {
            // The class is hidden from the SDK and is reached by reflection. Any failure yields
            // the empty default, so callers never see an exception.
            return (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class).invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }

    /** The maker's auto-start screen; the app's details page where there is none or it fails. */
    public static void openAutoStartSettings(Context context) {
        String[] screen = autoStartScreen();
        if (screen != null) {
            try {
                // The intent names an explicit component. If the activity is missing or not
                // exported, startActivity throws, and the code falls through to the details page.
                context.startActivity(new Intent().setComponent(new ComponentName(screen[1], screen[2]))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                // Returning here stops the details page from also opening after a success.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The package: URI opens this app's own entry in the system app settings.
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
