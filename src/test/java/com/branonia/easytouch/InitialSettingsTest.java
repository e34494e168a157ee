/*
 * Checks the initial settings flow on a maker device and on any other device. The maker device is
 * simulated by a manufacturer and a system property. On it, MainActivity first asks once for the
 * popup-from-background permission, then shows the initial settings row. That row opens
 * InitialSettingsActivity, whose rows start the maker's auto-start and permission editor screens.
 * On other devices the row is hidden, the popup row is gone, auto-start falls back to the app
 * details settings, and the device admin row shows a tip dialog. Activity starts are read from the
 * application shadow, and dialogs through ShadowDialog.
 */
package com.branonia.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.util.AppUtils;
import com.branonia.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

/** The initial settings row on maker devices and its three rows. */
@RunWith(RobolectricTestRunner.class)
public class InitialSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent nextStarted() {
        // Pops the newest activity start recorded on the application, or null if none remains.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void clickRight() {
        // Clicks the confirm button of the newest dialog and idles the main looper, so any work
        // the click posts runs before the assertions.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_default_new_bt_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_default_new_message)).getText().toString();
    }

    @Test
    public void miuiDeviceRowsOpenAutoStartAndPopupPermission() {
        // Manufacturer and system property are set before any activity is built, because
        // MainActivity and InitialSettingsActivity read them to decide which rows and intents to
        // use.
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        prepareMainScreen();
        // The main screen shows the row on a maker device, after asking once for the popup permission.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first dialog at launch is the popup permission ask. Confirming it opens the maker's
        // security app and stores the acceptance flag, so the question is not asked again.
        clickRight();
        assertEquals("com.miui.securitycenter", nextStarted().getComponent().getPackageName());
        assertTrue(PreferenceHelper.getBoolean(AppUtils.getPreferences(app),
                "KEY_IS_USER_ACCEPT_DISPLAY_POPUP_FROM_BACKGROUND_PERMISSION", false));
        View row = main.findViewById(R.id.assistive_touch_setting_init);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        // The row only records an intent; the activity is built separately below to go on.
        assertEquals(InitialSettingsActivity.class.getName(), nextStarted().getComponent().getClassName());

        InitialSettingsActivity activity = Robolectric.buildActivity(InitialSettingsActivity.class).setup().get();
        activity.findViewById(R.id.init_setting_grant_auto_start).performClick();
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity",
                nextStarted().getComponent().getClassName());

        View popup = activity.findViewById(R.id.init_setting_grant_display_popup_in_background);
        assertEquals(View.VISIBLE, popup.getVisibility());
        // The popup row needs a confirm dialog first; only after that is the permission editor
        // started, carrying this package name as an extra.
        popup.performClick();
        clickRight();
        Intent editor = nextStarted();
        assertEquals("miui.intent.action.APP_PERM_EDITOR", editor.getAction());
        assertEquals(app.getPackageName(), editor.getStringExtra("extra_pkgname"));
        // After the editor starts, a guide dialog stays on top with the background popup
        // instructions.
        assertEquals(app.getString(R.string.str_enable_display_popup_from_background_guide),
                message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void otherDevicesGetAppDetailsAndTheDeviceAdminTip() {
        prepareMainScreen();
        View row = Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(R.id.assistive_touch_setting_init);
        // With the default build values, the initial settings row is hidden on the main screen.
        assertEquals(View.GONE, row.getVisibility());

        InitialSettingsActivity activity = Robolectric.buildActivity(InitialSettingsActivity.class).setup().get();
        assertEquals(View.GONE,
                activity.findViewById(R.id.init_setting_grant_display_popup_in_background).getVisibility());
        // With no maker screen to open, auto-start falls back to the system app details settings.
        activity.findViewById(R.id.init_setting_grant_auto_start).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
        // The device admin row opens a dialog with a tip text instead of starting anything.
        activity.findViewById(R.id.init_setting_device_admin_permission).performClick();
        assertEquals(app.getString(R.string.extra_show_permission_tip_content),
                message(ShadowDialog.getLatestDialog()));
    }

    private void prepareMainScreen() {
        // An encoder position is stored so the main screen skips encoder setup, and the remote
        // config URL points at localhost so the launch never contacts an outside server.
        PreferenceHelper.putInt(AppUtils.getPreferences(app), "SCREEN_RECORDER_VIDEO_ENCODER_POSITION", 0);
        PreferenceHelper.putString(AppUtils.getPreferences(app), "REMOTE_CONFIG_URL", "http://localhost:1/");
    }
}
