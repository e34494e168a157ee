/*
 * An accessibility service that ignores incoming events and serves only to run system global
 * actions. Another component starts it with an intent whose action string picks the action; for
 * example "my_action_home" performs Home. onStartCommand maps each known string to one
 * performGlobalAction call, and unknown or missing actions do nothing.
 */
package com.branonia.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

public class MyAccessibilityService extends AccessibilityService {

    /**
     * callback for receive events
     *
     * @param accessibilityEvent the event receive
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {}

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
    }

    /**
     * callback for interrupt
     */
    @Override
    public void onInterrupt() {}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or action skips the switch and goes straight to the default start
        // handling.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "my_action_back":
                    performGlobalAction(GLOBAL_ACTION_BACK);
                    break;
                case "my_action_recent":
                    performGlobalAction(GLOBAL_ACTION_RECENTS);
                    break;
                case "my_action_home":
                    performGlobalAction(GLOBAL_ACTION_HOME);
                    break;
                case "my_action_lock_screen":
                    // The lock screen and screenshot global actions exist only from Android P (API
                    // 28), so on older versions these requests are ignored.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        performGlobalAction(GLOBAL_ACTION_LOCK_SCREEN);
                    }
                    break;
                case "my_action_capture_screen":
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // A failure while taking the screenshot is swallowed so the start request
                        // still completes normally.
                        try {
                            performGlobalAction(GLOBAL_ACTION_TAKE_SCREENSHOT);
                        } catch (RuntimeException ignored) {
                        }
                    }
                    break;
                case "my_action_show_power_dialog":
                    performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
                    break;
                case "my_action_show_notification":
                    performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                    break;
                case "my_action_quick_settings":
                    performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
                    break;
                case "my_action_split_screen":
                    // Toggling split screen needs Android N (API 24); older versions ignore the
                    // request.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
                    }
                    break;
                default:
                    break;
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
