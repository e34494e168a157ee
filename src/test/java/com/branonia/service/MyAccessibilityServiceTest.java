/*
 * Starts the service under Robolectric, sends onStartCommand one intent per action string and then
 * a null intent, and compares the shadow's record of performed global actions with the expected
 * list.
 */
package com.branonia.service;

import static android.accessibilityservice.AccessibilityService.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Each intent the panel sends runs its global action; unknown ones do nothing. */
@RunWith(RobolectricTestRunner.class)
public class MyAccessibilityServiceTest {
    @Test
    public void intentsRunTheirGlobalActions() {
        MyAccessibilityService service = Robolectric.setupService(MyAccessibilityService.class);
        String[] actions = {"my_action_back", "my_action_recent", "my_action_home", "my_action_lock_screen",
                "my_action_capture_screen", "my_action_show_power_dialog", "my_action_show_notification",
                "my_action_quick_settings", "my_action_split_screen", "unknown"};
        for (String action : actions) {
            service.onStartCommand(new Intent(action), 0, 1);
        }
        // A null intent must not throw and must add nothing to the record.
        service.onStartCommand(null, 0, 1);
        // The check is order-sensitive: ten intents and a null give nine entries, so each known
        // string must map to its own constant in this order, while "unknown" and null add none.
        assertEquals(Arrays.asList(GLOBAL_ACTION_BACK, GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_HOME,
                GLOBAL_ACTION_LOCK_SCREEN, GLOBAL_ACTION_TAKE_SCREENSHOT, GLOBAL_ACTION_POWER_DIALOG,
                GLOBAL_ACTION_NOTIFICATIONS, GLOBAL_ACTION_QUICK_SETTINGS, GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN),
                shadowOf(service).getGlobalActionsPerformed());
    }
}
