/*
 * Exercises RequestPermissionActivity, which decides what to ask for from the intent action. For
 * each runtime-permission action, assertAsks checks the request code and the exact ordered
 * permission list, then feeds back a result and expects the activity to finish. For the
 * write-settings and accessibility actions, confirmDialog presses the dialog's positive button and
 * returns the activity that was started next, if any, so the test can see which settings screen
 * opened. Every helper call builds a fresh activity through start.
 */
package com.branonia.easytouch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Process;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionActivityTest {
    /**
     * Short names for the five permissions the actions combine; in every request below the storage
     * pair and the audio pair appear together and in this order.
     */
    private static final String S_R = permission.READ_EXTERNAL_STORAGE, S_W = permission.WRITE_EXTERNAL_STORAGE,
            A_R = permission.RECORD_AUDIO, A_M = permission.MODIFY_AUDIO_SETTINGS, C = permission.CAMERA;

    private RequestPermissionActivity start(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestPermissionActivity.class);
        intent.setAction(action);
        ActivityController<RequestPermissionActivity> c = Robolectric.buildActivity(RequestPermissionActivity.class, intent);
        return c.setup().get();
    }

    /**
     * The action string is passed as the assertion message, so a failure names the action that
     * broke.
     */
    private void assertAsks(String action, int code, String... perms) {
        RequestPermissionActivity activity = start(action);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Order matters here: assertArrayEquals compares position by position, so the same
        // permissions in another order fail.
        assertEquals(action, code, request.requestCode);
        assertArrayEquals(action, perms, request.requestedPermissions);
        // Any answer ends the invisible host.
        activity.onRequestPermissionsResult(code, perms, new int[perms.length]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachActionAsksForItsPermissions() {
        // Codes run from 1001 to 1007 over storage, audio, camera and their combinations. Each
        // combined request is the single lists joined in storage, audio, camera order.
        assertAsks("INTENT_EXTRA_GRANT_STORAGE_PERMISSION", 1001, S_R, S_W);
        assertAsks("INTENT_EXTRA_GRANT_AUDIO_PERMISSION", 1002, A_R, A_M);
        assertAsks("INTENT_EXTRA_GRANT_CAMERA_PERMISSION", 1003, C);
        assertAsks("INTENT_EXTRA_GRANT_STORAGE_AUDIO_PERMISSION", 1004, S_R, S_W, A_R, A_M);
        assertAsks("INTENT_EXTRA_GRANT_STORAGE_CAMERA_PERMISSION", 1005, S_R, S_W, C);
        assertAsks("INTENT_EXTRA_GRANT_AUDIO_CAMERA_PERMISSION", 1006, A_R, A_M, C);
        assertAsks("INTENT_EXTRA_GRANT_STORAGE_AUDIO_CAMERA_PERMISSION", 1007, S_R, S_W, A_R, A_M, C);
    }

    private Intent confirmDialog(String action) {
        RequestPermissionActivity activity = start(action);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click's posted handlers, so the activity has finished and any settings
        // intent has been started before either is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // getNextStartedActivity removes the intent it returns and gives null when nothing was
        // started; the first call in the next test relies on that null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void writeSettingsAndAccessibilityDialogsOpenTheirSettings() {
        // Writing already allowed: OK opens nothing.
        assertNull(confirmDialog("INTENT_EXTRA_SETTINGS_PERMISSION"));
        Application app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Setting the write-settings app op to MODE_ERRORED makes the app look not allowed to
        // write settings, so OK must now open the system screen.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        Intent write = confirmDialog("INTENT_EXTRA_SETTINGS_PERMISSION");
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, write.getAction());
        // The data URI names this package, so the settings screen opens on this app's own entry.
        assertEquals("package:" + RuntimeEnvironment.getApplication().getPackageName(), write.getDataString());
        // The accessibility action needs no app-op state: OK opens the accessibility settings
        // directly.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, confirmDialog("INTENT_EXTRA_ACESSIBILITY_PERMISSION").getAction());
    }
}
