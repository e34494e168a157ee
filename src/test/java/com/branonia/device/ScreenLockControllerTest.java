/*
 * Drives ScreenLockController.lockDevice under Robolectric and checks that locking goes through a
 * device admin prompt before the screen is locked. Both tests start from askForAdmin, which takes
 * the activity intent that lockDevice started on the application and builds DeviceAdminActivity
 * from that same intent. Each test then answers the admin request that activity started for a
 * result. One marks the admin active and answers OK, and the screen locks. The other cancels, and
 * nothing locks. The keyguard field is read before and after each answer to see whether the lock
 * happened.
 */
package com.branonia.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.branonia.easytouch.DeviceAdminActivity;
import com.branonia.service.EasyTouchDeviceAdminReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Locking through device admin, asking for it first. */
@RunWith(RobolectricTestRunner.class)
public class ScreenLockControllerTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The lock state is read through the keyguard manager of the same Robolectric application, so
     * a lock done by the code under test shows up here.
     */
    final KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);

    /**
     * Fails unless the first activity lockDevice starts is DeviceAdminActivity. The activity is
     * built from that intent so its extras reach it, and it runs through setup, so whatever it
     * starts in onCreate is recorded on its shadow.
     */
    DeviceAdminActivity askForAdmin() {
        new ScreenLockController(app).lockDevice();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceAdminActivity.class.getName(), ask.getComponent().getClassName());
        return Robolectric.buildActivity(DeviceAdminActivity.class, ask).setup().get();
    }

    @Test
    public void grantedAdminLocksTheScreen() throws Exception {
        // A device refuses KeyguardLock.disableKeyguard without it.
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.DISABLE_KEYGUARD));
        DeviceAdminActivity activity = askForAdmin();
        // DeviceAdminActivity must start the add-admin request for a result; the same intent is
        // handed back below so the result matches the request.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        ComponentName admin = new ComponentName(app, EasyTouchDeviceAdminReceiver.class);
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // The keyguard must still be unlocked here, so the lock seen later comes from the granted
        // result and not from lockDevice itself.
        assertFalse(keyguard.isKeyguardLocked());

        // The shadow policy manager is told the admin is active before the OK result arrives, so
        // the code handling the result finds an active admin when it checks.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(keyguard.isKeyguardLocked());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedAdminClosesWithoutLockingOrAskingAgain() {
        DeviceAdminActivity activity = askForAdmin();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled result stands for the user refusing the admin request.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertFalse(keyguard.isKeyguardLocked());
        assertTrue(activity.isFinishing());
        // The application shadow also recorded the admin request the activity started.
        // getNextStartedActivity pops the newest start, so the request comes first. The null after
        // it proves the refusal started no second prompt.
        assertEquals(request, shadowOf(app).getNextStartedActivity());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
