/*
 * Checks how the enable-service switch on MainActivity drives EasyTouchService. With overlay
 * permission, the first click sends a start-foreground action and the second a stop-foreground
 * action. Robolectric only records those service intents, so the test builds the service from the
 * start intent and passes the stop intent to onStartCommand by hand. Without overlay permission,
 * the click starts no service and instead opens the system overlay settings for this package, with
 * a guide activity on top. serviceSwitch sets up MainActivity and keeps it in the main field, so
 * the permission test can read the activities it started.
 */
package com.branonia.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.service.EasyTouchService;
import com.branonia.util.AppUtils;
import com.branonia.util.PreferenceHelper;
import com.branonia.widget.ControlCenterSettingItem;
import com.branonia.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** MainActivity's switch starts and stops the floating button service. */
@RunWith(RobolectricTestRunner.class)
public class FloatingButtonSwitchTest {
    /**
     * Prefix for the service action strings; it matches the package of the app's R class, and each
     * action is built by appending a suffix to it.
     */
    static final String P = "cleanerstudio.easytouch.assistivetouch.virtualhomebutton";
    final Application app = RuntimeEnvironment.getApplication();

    MainActivity main;

    SwitchButton serviceSwitch() {
        PreferenceHelper.putInt(AppUtils.getPreferences(app), "SCREEN_RECORDER_VIDEO_ENCODER_POSITION", 0);
        // The activity is kept in a field because the permission test reads the activities started
        // from it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwitchButton button = ((ControlCenterSettingItem) main.findViewById(
                R.id.assistive_touch_setting_enable_service)).getSwitchBtn();
        // The switch must start unchecked, so the first click always means turn on.
        assertFalse(button.isChecked());
        return button;
    }

    @Test
    public void withOverlayPermissionTheSwitchStartsAndStopsTheService() {
        // The overlay answer has to be set before the click, because the click decides on it.
        ShadowSettings.setCanDrawOverlays(true);
        SwitchButton button = serviceSwitch();
        button.performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(EasyTouchService.class.getName(), start.getComponent().getClassName());
        assertEquals(P + ".action.startforeground", start.getAction());
        // The service is built from the recorded start intent, with start id 1, and must post a
        // foreground notification.
        EasyTouchService service = Robolectric.buildService(EasyTouchService.class, start)
                .create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // The second click on the now-checked switch asks for the stop action.
        button.performClick();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(P + ".action.stopforeground", stop.getAction());
        // Delivered by hand with start id 2, since Robolectric does not route startService to the
        // service built above; handling it must make the service stop itself.
        service.onStartCommand(stop, 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void withoutOverlayPermissionTheSwitchOpensThePermissionScreen() {
        ShadowSettings.setCanDrawOverlays(false);
        serviceSwitch().performClick();
        // Null proves the missing permission blocks the service start completely.
        assertNull(shadowOf(app).getNextStartedService());
        // The guide is laid over the permission screen, so it is the latest start.
        assertEquals(GuideOverlayActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity pops the newest start, so after the guide the system overlay
        // settings intent comes next, targeted at this app's package.
        Intent asked = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals("package:" + app.getPackageName(), asked.getDataString());
    }
}
