/*
 * A screen with no layout of its own that runs the system's add device admin request and waits for
 * its result. onCreate sends the request with the receiver's component and an explanation string.
 * onActivityResult locks through ScreenLockController on success and finishes in every case.
 */
package com.branonia.easytouch;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.device.ScreenLockController;
import com.branonia.service.EasyTouchDeviceAdminReceiver;

/**
 * Asks the system to make EasyTouchDeviceAdminReceiver a device admin, then locks the screen once
 * the user accepts. Started by ScreenLockController while no admin is active.
 */
public class DeviceAdminActivity extends Activity {
    /**
     * Ties the admin request to its result; onActivityResult checks this same value.
     */
    private static final int REQUEST_CODE_ADMIN = 7001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                new ComponentName(this, EasyTouchDeviceAdminReceiver.class));
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                getString(R.string.extra_show_permission_tip_content));
        startActivityForResult(intent, REQUEST_CODE_ADMIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted request locks; a refusal just closes, so this never asks in a loop.
        if (requestCode == REQUEST_CODE_ADMIN && resultCode == RESULT_OK) {
            new ScreenLockController(this).lockDevice();
        }
        // Finishes after every result, whatever its code, so this screen never stays open after
        // the system page closes.
        finish();
    }
}
