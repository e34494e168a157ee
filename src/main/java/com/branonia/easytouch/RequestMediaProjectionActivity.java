/*
 * Opens the system screen-capture consent with no UI of its own and reports the answer through a
 * broadcast. The incoming action picks a screenshot or a screen-record request, and that choice
 * decides which broadcast action carries the granted result. A STOP broadcast received while the
 * consent screen is open closes the activity. The activity finishes after any result it receives.
 */
package com.branonia.easytouch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

public class RequestMediaProjectionActivity extends Activity {

    private MediaProjectionManager projectionManager;
    /**
     * 17 means screenshot and 18 means screen recording. onCreate sets it before the consent
     * request starts.
     */
    private int requestType = 0;

    /**
     * Registered in onCreate and unregistered in onDestroy. The STOP action closes this screen
     * through onBackPressed.
     */
    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("ACTION_STOP_SCREEN_SHOT")) {
                onBackPressed();
            }
        }
    };

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent emitIntent = null;
        // 256 is the request code used in onCreate. An OK result forwards the projection data
        // under a key chosen by requestType.
        if (requestCode == 256
                && resultCode == RESULT_OK) {
            emitIntent = new Intent();
            if (requestType == 17) {
                emitIntent.setAction("cleanerstudio.easytouch.assistivetouch.virtualhomebuttonmy_request_capture_screen_ok");
                emitIntent.putExtra("cleanerstudio.easytouch.assistivetouch.virtualhomebuttonREQUEST_MEDIA_PROJECTION_RESULT_DATA", data);
            } else if (requestType == 18) {
                emitIntent.setAction("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.my_request_screen_record_ok");
                emitIntent.putExtra("cleanerstudio.easytouch.assistivetouch.virtualhomebuttonREQUEST_MEDIA_PROJECTION_RESULT_DATA", data);
            }
            // Limiting the broadcast to this app's package keeps the projection result data inside
            // the app.
            emitIntent.setPackage(getPackageName());
            sendBroadcast(emitIntent);
        } else if (requestCode == 256
                && resultCode == RESULT_CANCELED) {
            // A cancel sends its own action without the result data.
            emitIntent = new Intent();
            emitIntent.setAction("ACTION_REQUEST_PERMISSION_CANCEL");
            sendBroadcast(emitIntent);
        }
        // The activity is finished whatever the result, so it never stays on screen.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_STOP_SCREEN_SHOT");
        registerReceiver(stopReceiver,filter);

        Intent intent = getIntent();
        // Screenshot is the default. Only the screen-record action switches to 18.
        requestType = 17;
        if (intent != null && intent.getAction() != null) {
            if ("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.my_request_screen_record".equals(intent.getAction())) {
                requestType = 18;
            }
        }

        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        if(projectionManager != null) {
            // The system returns the user's choice to onActivityResult with request code 256. If
            // the service is missing, the activity simply finishes.
            startActivityForResult(projectionManager.createScreenCaptureIntent(), 256);
        } else {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, so that case is ignored here.
            unregisterReceiver(stopReceiver);
        }catch (IllegalArgumentException e){

        }
    }
}
