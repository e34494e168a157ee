/*
 * Starts system activities from the context it was built with: the home screen and the home app
 * settings page. Both set FLAG_ACTIVITY_NEW_TASK, so they also work from a service or application
 * context, which has no task of its own.
 */
package com.branonia.device;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class HomeButtonHandler {
    private Context context;

    public HomeButtonHandler(Context context) {
        this.context = context;
    }

    // Brings the launcher to the front, as the hardware home key does.
    public void pressHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // Opens the system page for choosing the home app.
    public void openHomeMenu() {
        Intent intent = new Intent(Settings.ACTION_HOME_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
