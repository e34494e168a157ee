package com.branonia.service;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin component that ScreenLockController locks through (force-lock policy).
 */
public class EasyTouchDeviceAdminReceiver extends DeviceAdminReceiver {
}
