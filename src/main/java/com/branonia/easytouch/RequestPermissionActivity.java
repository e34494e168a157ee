/*
 * Runs one permission step chosen by the launching intent's action, then finishes. For
 * runtime-permission actions it requests a fixed group of permissions with its own request code,
 * and onRequestPermissionsResult finishes the activity once the user answers. The write-settings
 * and accessibility actions first show an explanation dialog whose OK button opens the matching
 * system settings page. Dismissing that dialog in any way finishes the activity. The notification
 * action skips the dialog and opens the notification-listener settings directly.
 */
package com.branonia.easytouch;

import android.Manifest.permission;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.util.AppUtils;

public class RequestPermissionActivity extends AppCompatActivity {
    private String TAG = "RequestPermissionActivity";
    private Context context;
    /**
     * There is one request code per permission group. Only REQUEST_CODE_STORAGE gets extra
     * handling in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_STORAGE = 1001, REQUEST_CODE_AUDIO = 1002,
            REQUEST_CODE_CAMERA = 1003,  REQUEST_CODE_STORAGE_AUDIO = 1004, REQUEST_CODE_STORAGE_CAMERA = 1005,
            REQUEST_CODE_AUDIO_CAMERA = 1006, REQUEST_CODE_ALL = 1007;
    private String[] storagePermissions = new String[]{permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE};
    private String[] audioPermissions = new String[]{permission.RECORD_AUDIO, permission.MODIFY_AUDIO_SETTINGS};
    private String[] cameraPermissions = new String[]{permission.CAMERA};
    private String[] storageAudioPermissions = new String[]{permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE, permission.RECORD_AUDIO, permission.MODIFY_AUDIO_SETTINGS};
    private String[] storageCameraPermissions = new String[]{permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE, permission.CAMERA};
    private String[] audioCameraPermissions = new String[]{permission.RECORD_AUDIO, permission.MODIFY_AUDIO_SETTINGS, permission.CAMERA};
    /**
     * This is the union of the storage, audio and camera groups above.
     */
    private String[] allPermissions = new String[]{permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE, permission.RECORD_AUDIO, permission.MODIFY_AUDIO_SETTINGS, permission.CAMERA};

    public void handleIntentAction() {
        // Settings screens are started from the application context, so those intents carry
        // FLAG_ACTIVITY_NEW_TASK. This context is also what canWrite checks.
        context = getApplicationContext();

        Intent intent = getIntent();
        if(intent != null) {
            String action = intent.getAction();

            if(action != null) {
                // Only the write-settings and accessibility branches reach showPermissionDialog;
                // every other branch returns first.
                String title = null;
                String message = null;
                int mode = 0;
                //1 : write permission
                //2 : accessibility permission

                if (action.equals("INTENT_EXTRA_SETTINGS_PERMISSION")) {
                    title = getString(R.string.str_grant_permission);
                    message = getString(R.string.request_write_permission_detail);
                    mode = 1;
                } else if (action.equals("INTENT_EXTRA_ACESSIBILITY_PERMISSION")) {
                    title = getString(R.string.str_grant_permission);
                    message = getString(R.string.accessibility_service_summary);
                    mode = 2;
                } else if (action.equals("INTENT_EXTRA_GRANT_NOTIFICATION_PERMISSION")) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Intent settingsIntent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(settingsIntent);

                            finish();
                        }
                        return;
                    } catch (Exception e) {
                        finish();
                        return;
                    }
                } else if (action.equals("INTENT_EXTRA_GRANT_STORAGE_PERMISSION")) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        return;
                    }
                    // The user's answer arrives in onRequestPermissionsResult, which finishes the
                    // activity.
                    ActivityCompat.requestPermissions(RequestPermissionActivity.this, storagePermissions, REQUEST_CODE_STORAGE);
                    return;
                } else if (action.equals("INTENT_EXTRA_GRANT_CAMERA_PERMISSION")) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        return;
                    }
                    ActivityCompat.requestPermissions(RequestPermissionActivity.this, cameraPermissions, REQUEST_CODE_CAMERA);
                    return;
                }else if (action.equals("INTENT_EXTRA_GRANT_AUDIO_PERMISSION")) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        return;
                    }
                    ActivityCompat.requestPermissions(RequestPermissionActivity.this, audioPermissions, REQUEST_CODE_AUDIO);
                    return;
                } else if(action.equals("INTENT_EXTRA_GRANT_STORAGE_AUDIO_PERMISSION")) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        return;
                    }
                    ActivityCompat.requestPermissions(RequestPermissionActivity.this, storageAudioPermissions, REQUEST_CODE_STORAGE_AUDIO);
                    return;
                } else if(action.equals("INTENT_EXTRA_GRANT_STORAGE_CAMERA_PERMISSION")) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        return;
                    }
                    ActivityCompat.requestPermissions(RequestPermissionActivity.this, storageCameraPermissions, REQUEST_CODE_STORAGE_CAMERA);
                    return;
                }else if(action.equals("INTENT_EXTRA_GRANT_AUDIO_CAMERA_PERMISSION")) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        return;
                    }
                    ActivityCompat.requestPermissions(RequestPermissionActivity.this, audioCameraPermissions, REQUEST_CODE_AUDIO_CAMERA);
                    return;
                } else if(action.equals("INTENT_EXTRA_GRANT_STORAGE_AUDIO_CAMERA_PERMISSION")) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        return;
                    }
                    ActivityCompat.requestPermissions(RequestPermissionActivity.this, allPermissions, REQUEST_CODE_ALL);
                    return;
                } else {
                    // Unknown actions stop here without showing a dialog.
                    return;
                }

                showPermissionDialog(title, message,  mode);
            }
        }
    }

    /**
     * Mode 1 opens the write-settings page only while the permission is still missing, and mode 2
     * opens the accessibility settings. Both end in finish(). Any other mode returns early and
     * leaves finishing to the dismiss listener.
     */
    private void handleDialogOption(int mode, DialogInterface dialog, int which) {
        switch (mode) {
            case 1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(context)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                Uri.parse("package:" + context.getPackageName()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;
                    }
                }
                break;
            case 2:
                openAccessibilitySettings();
                break;
            default:
                return;
        }
        // The activity does not wait for a result from the settings screen, so it can close right
        // away.
        finish();
    }

    private void onDialogDismissed(DialogInterface dialog) {
        // Dismissing by Back, by touching outside or after OK all end the activity, so it does not
        // stay open with nothing on screen.
        finish();
    }

    private void showPermissionDialog(String title, String message, int mode) {
        // If the dialog cannot be shown, the activity finishes instead of staying open with
        // nothing on screen.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> handleDialogOption(mode,  dialog, which));
            builder.setOnDismissListener(dialog -> onDialogDismissed(dialog));
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void openAccessibilitySettings() {
        Intent i = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // This starts from the activity itself, so no new-task flag is needed.
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntentAction();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage-only request leads to the AppUtils write-storage check. Every request
        // code then finishes.
        if (requestCode == REQUEST_CODE_STORAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppUtils.lacksWriteStoragePermission(context);
        }
        finish();
    }
}
