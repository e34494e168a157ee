/*
 * Locks the screen through DevicePolicyManager when this app's admin receiver is active, and
 * otherwise opens DeviceAdminActivity. lockDevice must run first, since it assigns policyManager
 * and adminComponent, which lockScreen then uses.
 */
package com.branonia.device;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.branonia.easytouch.DeviceAdminActivity;
import com.branonia.service.EasyTouchDeviceAdminReceiver;

public class ScreenLockController {
    private Context context;
    public ScreenLockController(Context context){
        this.context = context;

    }
    private void lockScreen() {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock(context.getPackageName());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // With a keyguard lock, lockNow runs once while the keyguard is disabled and again
            // before it is re-enabled; without one it runs once.
            if(kl!=null)
            {
                kl.disableKeyguard();
                policyManager.lockNow();
            }
            policyManager.lockNow();

            if(kl!=null)
            {
                kl.reenableKeyguard();
            }
        } else {
            policyManager.lockNow();
        }
    }
    /**
     * Stays null until lockDevice runs.
     */
    private DevicePolicyManager policyManager;
    private ComponentName adminComponent;
    public void lockDevice() {
        policyManager =(DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(context,EasyTouchDeviceAdminReceiver.class);
        // lockNow throws a SecurityException unless this receiver is an active admin, so an
        // inactive admin opens DeviceAdminActivity instead of locking.
        if (policyManager.isAdminActive(adminComponent)) {
            lockScreen();
        }
        else{
            Intent intent = new Intent(context, DeviceAdminActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        }
    }
}
