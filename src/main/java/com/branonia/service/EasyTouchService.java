/*
 * Runs a floating on-screen button as a started Android service: a draggable icon window that
 * opens a popup of action grids and dispatches taps, long presses and gestures to device
 * controllers, the accessibility service or activities. onCreate builds the controllers, the icon
 * window and its touch handling. An intent with the startforeground action then loads settings and
 * lists from the application object, builds the popup dialog and posts the foreground
 * notification, and later intents show, hide or stop the icon. Icon touches are sorted by timing
 * into single, double and long presses, which are mapped through stored preferences to
 * handleAction, while drags move the icon and snap it to a screen edge. Popup grid taps are
 * resolved through mShownList, which showPage keeps equal to the visible page, and screen capture
 * or recording goes through a media projection grant that returns by broadcast to br and is cached
 * in mResultData.
 */
package com.branonia.service;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.action.ActionCatalog;
import com.branonia.adapter.ActionAdapter;
import com.branonia.animation.ViewAnimations;
import com.branonia.datamodel.AppEntry;
import com.branonia.datamodel.AppInfo;
import com.branonia.device.ActivityManagerHolder;
import com.branonia.device.AirplaneModeController;
import com.branonia.device.AppLauncher;
import com.branonia.device.AutoRotateController;
import com.branonia.device.BluetoothController;
import com.branonia.device.BrightnessController;
import com.branonia.device.CameraFlashController;
import com.branonia.device.FlashlightController;
import com.branonia.device.HomeButtonHandler;
import com.branonia.device.LocationController;
import com.branonia.device.MediaHandler;
import com.branonia.device.ScreenLockController;
import com.branonia.device.ScreenTimeoutController;
import com.branonia.device.WifiController;
import com.branonia.dialogs.ButtonClickListener;
import com.branonia.dialogs.CountDownDialog;
import com.branonia.dialogs.DefaultDialog;
import com.branonia.dialogs.ReviewDialog;
import com.branonia.easytouch.AllAppActivity;
import com.branonia.easytouch.BoostActivity;
import com.branonia.easytouch.EasyTouchApplication;
import com.branonia.easytouch.RequestMediaProjectionActivity;
import com.branonia.easytouch.RequestPermissionActivity;
import com.branonia.easytouch.SplashScreen;
import com.branonia.locale.LocaleChanger;
import com.branonia.util.AppUtils;
import com.branonia.util.DeviceUtils;
import com.branonia.util.PreferenceHelper;
import com.branonia.util.dpreference.AppPreferences;

import java.util.ArrayList;

/**
 * A started, unbound service that owns two windows added through WindowManager: the icon ImageView
 * and a FrameLayout holding a hidden copy of the popup layout. mPopup, the grid views, the
 * adapters and application stay null until onStartCommand receives the startforeground action.
 */
@SuppressLint("ResourceType")
public class EasyTouchService extends Service {
    /**
     * Flash path for releases below API 23; it is released in onDestroy. From API 23 on,
     * flashlightController drives the torch instead.
     */
    private CameraFlashController mLegacyFlash;
    private FlashlightController flashlightController;
    private GridView mGridViewSubBackground, mGridViewMain,
            mGridViewSetting, mGridViewFavor;
    private Animation mScaleActionFade;
    private ActionAdapter mMainAdapter, mSettingAdapter, mFavorAdapter;
    private Handler hideImageHandler;
    private Runnable hideImageRunnable;
    private AppLauncher appLauncher;
    private HomeButtonHandler homeButtonHandler;
    /**
     * Screen size in pixels from the default display, refreshed in onConfigurationChanged.
     * mIconWidth and mIconHeight mirror the icon window's size; dragging uses them to place the
     * icon under the finger and snapIconToEdge uses them to find its centre.
     */
    private int W_Height = 0, W_Width = 0, mIconWidth, mIconHeight;
    private boolean mIsAllowLoadGuide, isRateEnable, isRecordEnable;
    private BrightnessController brightnessController;
    private ScreenTimeoutController screenTimeoutController;
    private MediaHandler mediaHandler;
    private WifiController wifi;
    private BluetoothController bluetoothController;
    private LocationController locationController;
    private AirplaneModeController airplaneModeController;
    private AutoRotateController autoRotateController;
    private ActivityManagerHolder activityManagerHolder;
    /**
     * LPChatHead is the icon window's layout, changed in place for position, size and alpha and
     * pushed with updateViewLayout. LPPopup lays out the FrameLayout window added in onCreate.
     */
    private WindowManager.LayoutParams LPChatHead, LPPopup;
    private Dialog mPopup;
    private ViewGroup mPopupLayout;
    private ViewGroup viewGroup = null;
    private WindowManager mWindowManager;
    private AppPreferences preferences;
    /**
     * The projection grant from the last consent. startScreenCapture reuses it to start
     * RecorderScreenService without asking again, and startRecorderService sends it along.
     */
    private Intent mResultData;
    /**
     * Shown before a recording starts; its finish listener is what launches the recorder service.
     */
    private CountDownDialog countDownDialog;
    /**
     * Set by the screenshot and recorder actions so the popup dismissal they cause does not show
     * the rating dialog. controlShowRateDialog clears it on every call.
     */
    private boolean needRate;
    /**
     * Null until the startforeground intent arrives; onDestroy saves favorites only once it has
     * been set.
     */
    private EasyTouchApplication application;

    /**
     * The floating icon. showPopup detaches it while the popup is up and onPopupDismissed attaches
     * it again.
     */
    private ImageView mChatHead;
    private Context mContext;
    /**
     * Channel id for the foreground notification from API 26; channelName becomes the channel's
     * name.
     */
    String CHANNEL_ID = "6";
    String channelName = "cleanerstudio.easytouch.assistivetouch.virtualhomebutton.ASSISTIVE_TOUCH";

    /**
     * mShownList mirrors whichever page is showing, so a grid position indexes it directly. The
     * other three hold each page's contents and are replaced in onStartCommand.
     */
    private ArrayList<AppEntry> mShownList = new ArrayList<>(9),
            mListMain = new ArrayList<>(9), mListSetting = new ArrayList<>(9),
            mListFavor = new ArrayList<>(9);
    /**
     * 1 main, 2 settings, 3 favorites. showPage reads it only when animating back to the main
     * page, to pick which grid fades out.
     */
    private int mCurrentPage = 1;
    /**
     * Counts popup openings; controlShowRateDialog uses it to space out the rating dialog.
     */
    private int showCount = 0;

    /**
     * Alpha the icon fades to when idle, set from the application as (alphaPercent + 10) / 100.
     */
    float idleAlpha;
    /**
     * Fade duration level that showPage passes to ViewAnimations on animated page switches.
     */
    int mSpeed;
    int mPopupColor;
    /**
     * Icon size as a percent of R.dimen.chathead_size, computed as iconSize + 70.
     */
    int mIconSizePercent;

    // Double tap
    private final int TIME_DELAY_SINGLE_TOUCH = 200,
            TIME_DELAY_DOUBLE_TOUCH = 200,
            MAX_TIME_DELAY_FOR_DOUBLE_TOUCH = 150,
            LONG_PRESS_TIME_DELAY = 800,
            MIN_SLICE = 10;
    /**
     * Main-thread handler that carries the pending long-press and single-touch runnables;
     * removeCallbacks on it is how one gesture cancels the others.
     */
    final Handler mLongPressHandler = new Handler();
    /**
     * Cleared on ACTION_DOWN and set on ACTION_UP. handleSingleTouch acts only while it is true,
     * so a single-touch runnable that fires while the finger is still down does nothing.
     */
    private boolean isSingleTouch = false;
    /**
     * Times in ms of the last ACTION_DOWN that began a new gesture and of the last ACTION_UP; -1
     * after resetTouchState.
     */
    private long mPreStartTime = -1, mPreEndTime = -1;
    private boolean isDoubleTouch = false;

    /**
     * This receives the media projection grant. The capture result is routed to
     * start_capture_screen and the record result to start_recorder; a refused consent brings the
     * icon back.
     */
    BroadcastReceiver br = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                if (action
                        .equals("cleanerstudio.easytouch.assistivetouch.virtualhomebuttonmy_request_capture_screen_ok")) {
                    // Both grant broadcasts carry the projection result in their extras; the
                    // second argument only selects the branch taken in controlProjectionResult.
                    controlProjectionResult(intent.getExtras(),
                            "cleanerstudio.easytouch.assistivetouch.virtualhomebutton.start_capture_screen");
                } else if (action
                        .equals("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.my_request_screen_record_ok")) {
                    controlProjectionResult(intent.getExtras(),
                            "cleanerstudio.easytouch.assistivetouch.virtualhomebutton.start_recorder");
                } else if (action.equals("ACTION_REQUEST_PERMISSION_CANCEL")) {
                    // Consent was refused, so the icon removed before the request is attached
                    // again. addView skips a view that is already attached.
                    refreshChatHead();
                }
            }
        }
    };

    /**
     * The tapped item is found in mShownList by position and dispatched on getIndex(). Toggles flip
     * their item's 0/1 state at once. Actions that leave the popup dismiss it first.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parentView,
                                View childView, int position, long id) {
            // The position indexes mShownList, so this relies on showPage having copied the
            // visible page's list into it. Null entries in the list are ignored.
            AppEntry mItem = mShownList.get(position);

            if (mItem != null) {
                switch (mItem.getIndex()) {
                    case 2000: // launch app
                        dismissPopup();
                        appLauncher.launchPackage(mItem.getPackageName());
                        break;
                    case 1000: // home
                        dismissPopup();
                        homeButtonHandler.pressHome();
                        break;
                    case 1001: // open settings page
                        showPage(2, false);
                        break;
                    case 1002: // lock screen
                        dismissPopup();
                        // From API 28 the accessibility service locks the screen; older releases
                        // use ScreenLockController.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            sendToAccessibilityService("my_action_lock_screen");
                        } else {
                            new ScreenLockController(EasyTouchService.this).lockDevice();
                        }
                        break;
                    case 1003: // open favorites page
                        showPage(3, false);
                        break;
                    case 1006: // airplane mode
                        dismissPopup();
                        airplaneModeController.openAirplaneSettings();
                        break;
                    case 1005: // wifi
                        // Below API 29 Wi-Fi is toggled here and the tile is set from the actual
                        // Wi-Fi state 1000 ms later by refreshWifiItem, rather than flipped. From
                        // API 29 the popup closes and the system Wi-Fi panel opens instead.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            wifi.toggleWifi();
                            new Handler().postDelayed(() -> {
                                refreshWifiItem(mItem);
                            }, 1000);
                        } else {
                            dismissPopup();
                            Intent panelIntent = new Intent(Settings.Panel.ACTION_WIFI);
                            panelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(panelIntent);
                        }
                        break;
                    case 1004: // location
                        dismissPopup();
                        locationController.openLocationSettings();
                        break;
                    case 1007: // bluetooth
                        // The item is flipped first, and its new state (0 or 1) is the target
                        // state passed to setEnabled. Auto-rotate below follows the same order.
                        setBluetoothItemState(mItem, false);
                        bluetoothController.setEnabled(mItem.getState());
                        break;
                    case 1008: // auto rotate
                        setAutoRotateItemState(mItem, false);
                        autoRotateController.setRotationSetting(mItem.getState());
                        break;
                    case 1009: // boost
                        dismissPopup();
                        Intent intent = new Intent(mContext, BoostActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                    case 1010: // flashlight
                        // Without camera permission the tile is left unchanged and
                        // RequestPermissionActivity is opened with the camera grant action.
                        if (AppUtils.hasCameraPermission(mContext)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (flashlightController != null) {
                                    if (!flashlightController.torchOn) {
                                        // The torch switch runs on a thread-pool task picked by
                                        // torchOn; setFlashItemState below flips the tile at once
                                        // instead of waiting for the task.
                                        new FlashlightController.TorchOnTask(flashlightController)
                                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        new FlashlightController.TorchOffTask(flashlightController)
                                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                }
                            } else {
                                // Below API 23, isFlashOn() decides which way setFlash
                                // goes.
                                if (!mLegacyFlash.isFlashOn()) {
                                    mLegacyFlash.setFlash(true);
                                } else {
                                    mLegacyFlash.setFlash(false);
                                }
                            }
                            setFlashItemState(mItem, false);
                        } else {
                            Intent permissionIntent = new Intent(mContext, RequestPermissionActivity.class);
                            permissionIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            permissionIntent.setAction("INTENT_EXTRA_GRANT_CAMERA_PERMISSION");
                            mContext.startActivity(permissionIntent);
                        }
                        break;
                    case 1011:
                    case 1014: // back to the main page
                        showPage(1, false);
                        break;
                    case 1012: // sound mode
                        mediaHandler.cycleRingerMode();
                        refreshSoundModeItem(mItem);
                        break;
                    case 1013: // all apps
                        dismissPopup();
                        Intent allAppIntent = new Intent(EasyTouchService.this,
                                AllAppActivity.class);
                        allAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The grid position travels to AllAppActivity as "pos"; onStartCommand
                        // reads an int under the same key to choose which favorites slot a picked
                        // app replaces.
                        allAppIntent.putExtra("pos", position);
                        startActivity(allAppIntent);
                        break;
                    case 1015: // volume up
                        mediaHandler.volumeUp();
                        break;
                    case 1016: // volume down
                        mediaHandler.volumeDown();
                        break;
                    case 1020: // back
                        dismissPopup();
                        sendToAccessibilityService("my_action_back");
                        break;
                    case 1021: // recent apps
                        dismissPopup();
                        sendToAccessibilityService("my_action_recent");
                        break;
                    case 1022: // screenshot
                        // needRate makes the rating check run by this dismissal's listener skip
                        // the dialog.
                        needRate = true;
                        dismissPopup();

                        Handler handler = new Handler();
                        // The icon is detached 500 ms after the popup closes, keeping it off the
                        // captured screen. From API 28 the accessibility service captures at 1500
                        // ms and the icon returns at 3000 ms. Below that, startScreenCapture runs
                        // at 1000 ms, or at once when storage permission is missing, in which case
                        // it only opens the permission request and the icon stays attached.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                            if (AppUtils.hasWriteStoragePermission(mContext)) {
                                handler.postDelayed(() -> dismissChatHead(), 500);
                                handler.postDelayed(() -> startScreenCapture(), 1000);
                            } else {
                                startScreenCapture();
                            }
                        } else {
                            handler.postDelayed(() -> dismissChatHead(), 500);
                            handler.postDelayed(() -> captureScreen(), 1500);
                            handler.postDelayed(() -> refreshChatHead(), 3000);
                        }
                        break;
                    case 1023: // screen recorder
                        needRate = true;
                        dismissPopup();
                        // startScreenRecord acts as a toggle: it asks for permissions or a
                        // projection grant when the recorder service is not running and stops the
                        // recorder when it is.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startScreenRecord();
                            }
                        }, 500);
                        break;
                    case 1024: // notifications
                        dismissPopup();
                        sendToAccessibilityService("my_action_show_notification");
                        break;
                    case 1025: // open the app
                        dismissPopup();
                        Intent mainIntent = new Intent(mContext, SplashScreen.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(mainIntent);
                        break;
                    case 1026: // power dialog
                        dismissPopup();
                        sendToAccessibilityService("my_action_show_power_dialog");
                        break;
                    case 1027: // quick settings
                        dismissPopup();
                        sendToAccessibilityService("my_action_quick_settings");
                        break;
                    case 1028: // split screen
                        dismissPopup();
                        sendToAccessibilityService("my_action_split_screen");
                        break;
                    case 1029: // screen timeout
                        // The timeout and brightness tiles are set from the controller's reported
                        // value after cycling rather than flipped, and a long press on either
                        // opens display settings.
                        screenTimeoutController.cycleTimeout();
                        updateScreenTimeoutItem(mItem);
                        break;
                    case 1030:
                        brightnessController.cycleBrightness();
                        // After the cycle, updateBrightnessItem sets the item from the brightness
                        // level.
                        updateBrightnessItem(mItem);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * One long-click listener serves all three grids and resolves the entry through mShownList.
     */
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener = (parent, view, position, id) -> handleItemLongClick(parent, view, position, id);

    /**
     * Posted 800 ms after ACTION_DOWN. ACTION_UP, or a drag past MIN_SLICE, removes it first, so
     * it runs only while the finger stays down and still.
     */
    private Runnable longPressRunnable = () -> handleLongPress();

    /**
     * Posted 200 ms after ACTION_DOWN and, for a short tap, again 200 ms after ACTION_UP.
     * Whichever first runs after the release performs the action, and its resetTouchState turns
     * the other into a no-op.
     */
    private Runnable singleTouchRunnable = () -> handleSingleTouch();

    /**
     * dismissChatHead and refreshChatHead go through removeView and addView, which check
     * attachment first, so repeated calls do nothing extra.
     */
    private void dismissChatHead() {
        removeView(mChatHead);
    }

    private void refreshChatHead() {
        addView(mChatHead, LPChatHead);
    }

    /**
     * From API 28 the screenshot is taken by the accessibility service rather than through media
     * projection.
     */
    private void captureScreen() {
        sendToAccessibilityService("my_action_capture_screen");
    }

    /**
     * Straight-line distance in pixels. E.g. a move of (6, 8) gives 10, which is not above
     * MIN_SLICE and so still counts as a tap.
     */
    private double getDistance(float startX, float startY,
                               float endX, float endY) {
        float dx = endX - startX;
        float dy = endY - startY;
        return Math.sqrt(dx * dx + dy * dy);
    }

    // Runs the action configured for a gesture
    private void handleAction(int actionId) {
        // The item comes from the catalog's main actions, not from the popup lists, and is used
        // only for the flash tile; setFlashItemState returns early on null.
        AppEntry item = AppUtils.findItemById(actionId, ActionCatalog.getMainActions());
        // actionId comes from the gesture preferences. Single touch defaults to 999; double touch
        // and long press default to -1, which falls to default and does nothing.
        switch (actionId) {
            case 1002: // lock screen
                dismissPopup();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    sendToAccessibilityService("my_action_lock_screen");
                } else {
                    new ScreenLockController(this).lockDevice();
                }
                break;
            // 999 appears only in this switch, not in the grid listener: it opens the popup from a
            // gesture.
            case 999: // open the menu
                showPopup();
                break;
            case 1000: // home
                dismissPopup();
                homeButtonHandler.pressHome();
                break;
            case 1009: { // boost
                Intent intent = new Intent(mContext, BoostActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            }
            case 1010: // flashlight
                if (AppUtils.hasCameraPermission(mContext)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (flashlightController != null) {
                            if (!flashlightController.torchOn) {
                                new FlashlightController.TorchOnTask(flashlightController)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                new FlashlightController.TorchOffTask(flashlightController)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    } else {
                        if (!mLegacyFlash.isFlashOn()) {
                            mLegacyFlash.setFlash(true);
                        } else {
                            mLegacyFlash.setFlash(false);
                        }
                    }
                    setFlashItemState(item, false);
                } else {
                    Intent intent = new Intent(mContext, RequestPermissionActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("INTENT_EXTRA_GRANT_CAMERA_PERMISSION");
                    mContext.startActivity(intent);
                }
                break;
            case 1020: // back
                dismissPopup();
                sendToAccessibilityService("my_action_back");
                break;
            case 1021: // recent apps
                dismissPopup();
                sendToAccessibilityService("my_action_recent");
                break;
            case 1022: { // screenshot
                needRate = true;
                dismissPopup();
                Handler handler = new Handler();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    // Without storage permission startScreenCapture opens the permission request
                    // at once and the icon stays attached; otherwise the timing matches the grid's
                    // screenshot action.
                    if (!AppUtils.hasWriteStoragePermission(mContext)) {
                        startScreenCapture();
                        break;
                    }
                    handler.postDelayed(() -> dismissChatHead(), 500);
                    handler.postDelayed(() -> startScreenCapture(), 1000);
                } else {
                    handler.postDelayed(() -> dismissChatHead(), 500);
                    handler.postDelayed(() -> captureScreen(), 1500);
                    handler.postDelayed(() -> refreshChatHead(), 3000);
                }
                break;
            }
            case 1023: // screen recorder
                needRate = true;
                if (mPopup != null) {
                    dismissPopup();
                }
                new Handler().postDelayed(() -> startScreenRecord(), 500);
                break;
            case 1024: // notifications
                dismissPopup();
                sendToAccessibilityService("my_action_show_notification");
                break;
            case 1025: { // open the app
                dismissPopup();
                Intent mainIntent = new Intent(mContext, SplashScreen.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
                break;
            }
            case 1026: // power dialog
                dismissPopup();
                sendToAccessibilityService("my_action_show_power_dialog");
                break;
            case 1027: // quick settings
                dismissPopup();
                sendToAccessibilityService("my_action_quick_settings");
                break;
            case 1028: // split screen
                dismissPopup();
                sendToAccessibilityService("my_action_split_screen");
                break;
            default:
                break;
        }
    }

    private boolean handleItemLongClick(AdapterView<?> parentView, View childView,
                                        int position, long id) {
        // Reads the entry the same way as a click, so mShownList must match the grid that was
        // long-pressed.
        int index = mShownList.get(position).getIndex();
        switch (index) {
            case 1000: // home
                Toast.makeText(this, "home key", Toast.LENGTH_LONG).show();
                dismissPopup();
                homeButtonHandler.openHomeMenu();
                break;
            case 1005: // wifi
                dismissPopup();
                wifi.openWifiSettings();
                break;
            case 1007: // bluetooth
                dismissPopup();
                bluetoothController.openBluetoothSettings();
                break;
            case 2000: // remove the app from favorites
                // This assumes the long-pressed 2000 entry sits on the favorites page, where
                // positions match mListFavor. Putting ActionCatalog.add in its place keeps the
                // list size and the other slots' positions.
                mListFavor.remove(position);
                mListFavor.add(position, ActionCatalog.add);
                mFavorAdapter.notifyDataSetChanged();
                // This recopies mListFavor into mShownList, so later clicks see the placeholder.
                showPage(3, true);
                application.saveList("list_favor", mListFavor);
                break;
            case 1029: // screen timeout
                dismissPopup();
                screenTimeoutController.openDisplaySettings();
                break;
            case 1030:
                dismissPopup();
                brightnessController.openDisplaySettings();
                break;
            default:
                break;
        }
        // Returning true consumes the long press, so the grid does not also deliver a click for
        // it.
        return true;
    }

    /**
     * Commands needing the system accessibility service are sent as a startService intent whose
     * action names the command. If the service is not enabled, nothing runs and an overlay dialog
     * asks the user to turn it on.
     */
    private void sendToAccessibilityService(String action) {
        if (AppUtils.isAccessibilityServiceEnabled(mContext,
                MyAccessibilityService.class)) {
            Intent myIntent = new Intent(this, MyAccessibilityService.class);
            myIntent.setAction(action);
            startService(myIntent);
        } else {
            // The dialog is created from a service, so its window takes the overlay type from
            // AppUtils to be allowed on screen.
            DefaultDialog defaultDialog = new DefaultDialog(mContext);
            defaultDialog.getWindow().setType(AppUtils.getOverlayWindowType());
            defaultDialog.setTitleText(R.string.str_grant_permission);
            defaultDialog.setMessage(getString(R.string.accessibility_service_summary));

            // Device specific guide, portrait only
            Configuration config = getResources().getConfiguration();

            // Extra guide layouts are added only in portrait and only when one of the DeviceUtils
            // device checks matches.
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (DeviceUtils.isXiaomi()) {
                    LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    @SuppressLint("InflateParams") View content = mInflater.inflate(R.layout.view_enable_accessibility_service_guide_xiaomi, null);
                    defaultDialog.addContent(content);
                } else if (DeviceUtils.isSamsungOneUi(mContext)) {
                    LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    @SuppressLint("InflateParams") View content = mInflater.inflate(R.layout.view_enable_accessibility_service_guide_samsung_one_ui, null);
                    defaultDialog.addContent(content);
                }
            }

            defaultDialog.setButtonMode(DefaultDialog.ButtonMode.ONE_BUTTON);
            defaultDialog.setButtonListener(new ButtonClickListener() {
                @Override
                public void onLeftClick() {

                }

                @Override
                public void onRightClick() {
                    // onRightClick opens accessibility settings with a package Uri first; if that
                    // start throws, it retries with the plain settings action.
                    try {
                        Uri uri = Uri.parse("package:cleanerstudio.easytouch.assistivetouch.virtualhomebutton");
                        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(intent); // launching the settings panel
                    } catch (Exception e) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            });
            defaultDialog.show();
        }
    }

    private void onPopupDismissed(DialogInterface dialog) {
        // The icon returns fully opaque and then fades to idleAlpha after 2 s through
        // scheduleHide.
        LPChatHead.alpha = 1.0f;

        scheduleHide();

        // showPopup detached the icon, so every dismissal attaches it again.
        addView(mChatHead, LPChatHead);

        // Runs on every dismissal; needRate decides whether this one may show the rating dialog.
        controlShowRateDialog();
    }

    /**
     * Invoked by the countdown dialog's finish listener with the RecorderScreenService intent. It
     * adds the cached grant and RESULT_OK, and from API 26 starts it as a foreground service.
     */
    private void startRecorderService(Intent intent) {
        intent.setAction("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.start_recorder");

        intent.putExtra("cleanerstudio.easytouch.assistivetouch.virtualhomebuttonmy_recorder_intent_data", mResultData);
        intent.putExtra("cleanerstudio.easytouch.assistivetouch.virtualhomebuttonmy_recorder_intent_result", Activity.RESULT_OK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.startForegroundService(intent);
        } else {
            mContext.startService(intent);
        }
    }

    /**
     * Any exception, such as null extras, is swallowed, and then nothing is started.
     */
    private void controlProjectionResult(Bundle extras, String action) {
        try {
            // The grant is cached before branching so later screenshots can reuse it without a new
            // consent.
            mResultData = (Intent) extras
                    .get("cleanerstudio.easytouch.assistivetouch.virtualhomebuttonREQUEST_MEDIA_PROJECTION_RESULT_DATA");

            Intent intent = new Intent(mContext, RecorderScreenService.class);
            if (action.equalsIgnoreCase("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.start_capture_screen")) {

                intent.setAction("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.start_capture_screen");

                intent.putExtra("cleanerstudio.easytouch.assistivetouch.virtualhomebuttonmy_capture_screen_intent_data",
                        mResultData);
                intent.putExtra("cleanerstudio.easytouch.assistivetouch.virtualhomebuttonmy_capture_screen_intent_result",
                        Activity.RESULT_OK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mContext.startForegroundService(intent);
                } else {
                    mContext.startService(intent);
                }
            } else if (action.equalsIgnoreCase("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.start_recorder")) {
                // Recording starts only when the countdown finishes, whereas the capture branch
                // above starts the service at once.
                countDownDialog = new CountDownDialog(mContext);
                countDownDialog.setOnFinishListener(() -> startRecorderService(intent));
                countDownDialog.getWindow()
                        .setType(AppUtils.getOverlayWindowType());
                countDownDialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Removing a view that is not attached throws, so attachment is checked first and any
     * remaining failure is logged.
     */
    private void removeView(View view) {
        if (view != null) {
            if (view.isAttachedToWindow()) {
                try {
                    mWindowManager.removeView(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on each animation frame: writes the interpolated x and y into the view's window params
     * and pushes them only while the view is attached, so an icon detached mid-animation is
     * skipped.
     */
    private void applyAnimatedPosition(View view, ValueAnimator valueAnimator) {
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();
        layoutParams.x = (int) valueAnimator.getAnimatedValue("x");
        layoutParams.y = (int) valueAnimator.getAnimatedValue("y");

        if (view.isAttachedToWindow()) {
            mWindowManager.updateViewLayout(view, layoutParams);
        }
    }

    /**
     * Adding a view that is already attached throws, so the check makes repeated adds do nothing;
     * failures from WindowManager.addView are logged and ignored.
     */
    private void addView(View view, WindowManager.LayoutParams layoutParams) {
        if (view != null) {
            if (!view.isAttachedToWindow()) {
                try {
                    mWindowManager.addView(view, layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handleSingleTouch() {
        // Single touch defaults to 999, which opens the popup.
        if (isSingleTouch) {
            handleAction(PreferenceHelper.getInt(preferences,
                    "cleanerstudio.easytouch.assistivetouch.virtualhomebuttonGESTURE_SINGLE_TOUCH", 999));
            resetTouchState();
        }
    }

    private void handleDoubleTouch() {
        handleAction(PreferenceHelper.getInt(preferences,
                "cleanerstudio.easytouch.assistivetouch.virtualhomebuttonGESTURE_DOUBLE_TOUCH", -1));
        resetTouchState();
    }

    private void handleLongPress() {
        handleAction(PreferenceHelper.getInt(preferences,
                "cleanerstudio.easytouch.assistivetouch.virtualhomebuttonGESTURE_LONG_PRESS", -1));
        resetTouchState();
    }

    // reset time
    private void resetTouchState() {
        // With mPreEndTime at -1, the next ACTION_DOWN fails the double-touch test and starts a
        // fresh gesture.
        isSingleTouch = false;
        isDoubleTouch = false;
        mPreStartTime = -1;
        mPreEndTime = -1;
    }

    /**
     * Does nothing before createPopup has run or when the popup is closed; a real dismissal
     * triggers onPopupDismissed.
     */
    private void dismissPopup() {
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    /**
     * Listens for the two projection grant actions and the permission-cancel action that br
     * handles; onDestroy unregisters the receiver.
     */
    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cleanerstudio.easytouch.assistivetouch.virtualhomebuttonmy_request_capture_screen_ok");
        filter.addAction("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.my_request_screen_record_ok");
        filter.addAction("ACTION_REQUEST_PERMISSION_CANCEL");
        // From API 33 a runtime receiver must state whether it is exported; RECEIVER_NOT_EXPORTED
        // limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(br, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(br, filter);
        }
    }

    /**
     * Wrap-content overlay windows that take no key focus, so the app underneath keeps input focus
     * and touches outside them pass through.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        return new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                AppUtils.getOverlayWindowType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
    }

    /**
     * Builds the Dialog actually used as the popup. onStartCommand calls it on each
     * startforeground intent, replacing mPopup and the adapters with ones bound to the freshly
     * loaded lists.
     */
    public void createPopup() {
        mPopup = new Dialog(this);
        mPopup.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        mPopup.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        mPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mPopup.setContentView(R.layout.main_popup);

        mPopup.getWindow().setType(AppUtils.getOverlayWindowType());
        mPopup.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Touching outside closes the dialog, which runs onPopupDismissed and brings the icon
        // back.
        mPopup.setCanceledOnTouchOutside(true);
        mPopup.setOnDismissListener(this::onPopupDismissed);

        mGridViewSubBackground = mPopup.findViewById(R.id.main_popup_gv_background);
        mGridViewMain = mPopup.findViewById(R.id.main_popup_gv_main);
        mGridViewSetting = mPopup.findViewById(R.id.main_popup_gv_setting);
        mGridViewFavor = mPopup.findViewById(R.id.main_popup_gv_favor);

        mMainAdapter = new ActionAdapter(this, 0, mListMain);
        mGridViewMain.setAdapter(mMainAdapter);

        mSettingAdapter = new ActionAdapter(this, 0, mListSetting);
        mGridViewSetting.setAdapter(mSettingAdapter);

        mFavorAdapter = new ActionAdapter(this, 0, mListFavor);
        mGridViewFavor.setAdapter(mFavorAdapter);

        // The background must be a GradientDrawable for this cast. Its fill comes from
        // mPopupColor, which must be set before this runs.
        GradientDrawable gd = (GradientDrawable) mGridViewSubBackground.getBackground();
        gd.setColor(mPopupColor);

        // All three grids share one listener and resolve the tapped item through mShownList.
        // showPage keeps that list in step with the visible grid.
        mGridViewMain.setOnItemClickListener(mOnItemClickListener);
        mGridViewSetting.setOnItemClickListener(mOnItemClickListener);
        mGridViewFavor.setOnItemClickListener(mOnItemClickListener);

        mGridViewMain.setOnItemLongClickListener(mOnItemLongClickListener);
        mGridViewSetting.setOnItemLongClickListener(mOnItemLongClickListener);
        mGridViewFavor.setOnItemLongClickListener(mOnItemLongClickListener);
    }

    /**
     * Storage permission is checked first, then a capture starts only when RecorderScreenService
     * is not already running. With a cached grant the service starts directly; otherwise
     * RequestMediaProjectionActivity asks for one and the answer comes back through br.
     */
    private void startScreenCapture() {
        if (!AppUtils.hasWriteStoragePermission(mContext)) {
            Intent it = new Intent(mContext, RequestPermissionActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            it.setAction("INTENT_EXTRA_GRANT_STORAGE_PERMISSION");
            mContext.startActivity(it);
        } else {
            if (!AppUtils
                    .isServiceRunning(mContext, RecorderScreenService.class)) {

                if (mResultData != null) {
                    Intent intent = new Intent(mContext, RecorderScreenService.class);
                    intent.setAction("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.start_capture_screen");
                    intent.putExtra("cleanerstudio.easytouch.assistivetouch.virtualhomebuttonmy_capture_screen_intent_data",
                            mResultData);
                    intent.putExtra("cleanerstudio.easytouch.assistivetouch.virtualhomebuttonmy_capture_screen_intent_result",
                            Activity.RESULT_OK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mContext.startForegroundService(intent);
                    } else {
                        mContext.startService(intent);
                    }
                } else {
                    requestMediaProjection("cleanerstudio.easytouch.assistivetouch.virtualhomebuttonmy_request_capture_screen");
                }
            }
        }
    }

    private void startScreenRecord() {
        String permission = getPermissionRequestAction();
        if (!TextUtils.isEmpty(permission)) {
            Intent it = new Intent(mContext, RequestPermissionActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            it.setAction(permission);
            mContext.startActivity(it);
        } else {
            // When RecorderScreenService is already running it is sent stop_recorder instead, so
            // the same tile starts and stops recording.
            if (!AppUtils
                    .isServiceRunning(mContext, RecorderScreenService.class)) {
                requestMediaProjection("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.my_request_screen_record");
            } else {
                Intent intent = new Intent(mContext, RecorderScreenService.class);
                intent.setAction("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.stop_recorder");
                mContext.startService(intent);
            }
        }
    }

    // Returns the permission request action still needed for screen recording, or "" if none
    private String getPermissionRequestAction() {
        // A permission counts as satisfied when its feature is off in preferences: audio matters
        // only with SCREEN_RECORDER_WITH_AUDIO and the camera only with
        // SCREEN_RECORDER_SHOW_CAMERA_VIEW.
        boolean storagePermission = AppUtils.hasWriteStoragePermission(mContext);
        boolean recordPermission = (!PreferenceHelper
                .getBoolean(preferences,
                        "SCREEN_RECORDER_WITH_AUDIO", false)
        ) || AppUtils.hasAudioPermissions(mContext);
        boolean cameraPermission = (!PreferenceHelper
                .getBoolean(preferences,
                        "SCREEN_RECORDER_SHOW_CAMERA_VIEW", false))
                || AppUtils.hasCameraPermission(mContext);

        // The eight branches cover every combination of the three flags and return the action
        // naming the missing ones. E.g. storage granted, audio enabled but not granted, camera
        // view off gives INTENT_EXTRA_GRANT_AUDIO_PERMISSION.
        if (storagePermission
                && recordPermission
                && cameraPermission) {
            return "";
        } else if (storagePermission
                && recordPermission && !cameraPermission) {
            return "INTENT_EXTRA_GRANT_CAMERA_PERMISSION";
        } else if (storagePermission && !recordPermission
                && cameraPermission) {
            return "INTENT_EXTRA_GRANT_AUDIO_PERMISSION";
        } else if (!storagePermission && recordPermission
                && cameraPermission) {
            return "INTENT_EXTRA_GRANT_STORAGE_PERMISSION";
        } else if (storagePermission && !recordPermission
                && !cameraPermission) {
            return "INTENT_EXTRA_GRANT_AUDIO_CAMERA_PERMISSION";
        } else if (!storagePermission && recordPermission && !cameraPermission) {
            return "INTENT_EXTRA_GRANT_STORAGE_CAMERA_PERMISSION";
        } else if (!storagePermission && !recordPermission && cameraPermission) {
            return "INTENT_EXTRA_GRANT_STORAGE_AUDIO_PERMISSION";
        } else if (!storagePermission && !recordPermission &&
                !cameraPermission) {
            return "INTENT_EXTRA_GRANT_STORAGE_AUDIO_CAMERA_PERMISSION";
        }
        return "";
    }

    /**
     * Shows the rating dialog on every conditionToShow-th popup opening counted by showCount:
     * every 2nd normally, every 10th after a bad rating, and not at all after a five-star rating
     * or while needRate is set. E.g. showCount 4 shows it normally but not after a bad rating; 10
     * shows it in both cases.
     */
    private void controlShowRateDialog() {
        int conditionToShow = 2;
        if (PreferenceHelper.getBoolean(preferences,
                "is_user_rate_app_bad", false)) {
            conditionToShow = 10;
        }

        if (showCount > 0
                && showCount % conditionToShow == 0
                && !needRate
                && !PreferenceHelper.getBoolean(preferences,
                "is_user_rate_app_five_star", false)) {
            try {
                ReviewDialog reviewDialog = new ReviewDialog(this);
                reviewDialog.quitMode = ReviewDialog.QuitMode.MODE_NAVIGATION_MENU;
                reviewDialog.getWindow().setType(AppUtils.getOverlayWindowType());
                reviewDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("EASY TOUCH DEBUG", "controlShowRateDialog: can not show review dialog!!!");
            }
        }
        // Cleared every call, so needRate skips only the dismissal right after the action that set
        // it.
        needRate = false;
    }

    private void requestMediaProjection(String action) {
        Intent it = new Intent(mContext, RequestMediaProjectionActivity.class);
        it.setAction(action);
        it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(it);
    }

    /**
     * Schedules the icon to fade after 2 seconds of inactivity.
     */
    public void scheduleHide() {
        // Removing first restarts the 2-second countdown instead of queuing a second fade.
        hideImageHandler.removeCallbacks(hideImageRunnable);
        hideImageHandler.postDelayed(hideImageRunnable, 2000);
    }

    /**
     * Refreshes the sound mode item from the current ringer mode.
     */
    public void refreshSoundModeItem(AppEntry item) {
        // The ringer mode is stored directly as the tile state; the favorites adapter is not
        // notified here.
        if (item != null) {
            item.setState(mediaHandler.getRingerMode());
            refreshAdapter();
        }
    }

    /**
     * Refreshes the Wi-Fi item from the current Wi-Fi state.
     */
    private void refreshWifiItem(AppEntry item) {
        setWifiItemState(item, true);
    }

    /**
     * Builds a persistent notification for the foreground service.
     */
    public void buildNotification() {
        // Custom layout whose show and hide buttons start this service with the show.float.icon
        // and hide.float.icon actions handled in onStartCommand; tapping the rest of the
        // notification opens SplashScreen.
        RemoteViews remoteView = new RemoteViews(getPackageName(),
                R.layout.notify_tool);
        Intent notificationIntent = new Intent(this, SplashScreen.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        Intent showChatHeadIntent = new Intent(this, EasyTouchService.class);
        showChatHeadIntent
                .setAction("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.show.float.icon");
        // Distinct request codes, 999 and 888, together with distinct actions keep the two
        // PendingIntents apart.
        PendingIntent pendingIntentShowChatHead = PendingIntent.getService(this,
                999, showChatHeadIntent, 0);
        remoteView.setOnClickPendingIntent(R.id.notify_bt_show, pendingIntentShowChatHead);

        Intent hideChatHeadIntent = new Intent(this, EasyTouchService.class);
        hideChatHeadIntent
                .setAction("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.hide.float.icon");
        PendingIntent pendingIntentHideChatHead = PendingIntent.getService(this,
                888, hideChatHeadIntent, 0);
        remoteView.setOnClickPendingIntent(R.id.notify_bt_hide, pendingIntentHideChatHead);

        // From API 26 the channel must exist before the notification is posted; minimum
        // importance, no badge and secret lock-screen visibility keep it unobtrusive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String appName = getString(R.string.app_name);
            CharSequence name = channelName;
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name,
                    importance);
            channel.setShowBadge(false);
            channel.setDescription(appName);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        // Promotes the service to the foreground under notification id 6969; this runs again on
        // each startforeground intent.
        startForeground(6969, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_single_touch).setContent(remoteView)
                .setContentIntent(pIntent).build());
    }

    /**
     * Not bindable; the service is driven only by started intents.
     */
    @Override
    public IBinder onBind(Intent paramIntent) {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The old size is saved before W_Height and W_Width are overwritten because the rescaling
        // below divides by it.
        int tempHeight = W_Height, tempWidth = W_Width;
        W_Height = mWindowManager.getDefaultDisplay()
                .getHeight();
        W_Width = mWindowManager.getDefaultDisplay()
                .getWidth();
        Log.d("TEST", "OLD: " + tempHeight + " " + tempWidth + " " +
                LPChatHead.x + " " + LPChatHead.y);
        // Keeps the icon at the same relative position. E.g. x 930 with width 1080 becoming 2340:
        // 930 * 2340 / 1080 = 2015; y 1045 with height 2340 becoming 1080: 1045 * 1080 / 2340 =
        // 482 after integer division. snapIconToEdge then moves it onto an edge.
        LPChatHead.x = (LPChatHead.x * W_Width) / tempWidth;
        LPChatHead.y = (LPChatHead.y * W_Height) / tempHeight;

        Log.d("TEST", "NEW: " + W_Height + " " + W_Width + " " +
                LPChatHead.x + " " + LPChatHead.y);
        snapIconToEdge();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets up what does not depend on stored settings: the controllers, the icon window at a
     * default size and position, and its touch handling. Settings, lists and the popup dialog
     * arrive later with the startforeground intent.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("EASY TOUCH DEBUG", "onCreate Service");

        mContext = this;
        preferences = AppUtils.getPreferences(mContext);

        registerBroadcast();

        brightnessController = new BrightnessController(this);
        screenTimeoutController = new ScreenTimeoutController(this);
        mediaHandler = new MediaHandler(this);
        wifi = new WifiController(this);
        bluetoothController = new BluetoothController(this);
        airplaneModeController = new AirplaneModeController(this);
        locationController = new LocationController(this);
        autoRotateController = new AutoRotateController(this);
        activityManagerHolder = new ActivityManagerHolder(this);
        mLegacyFlash = new CameraFlashController();
        flashlightController = new FlashlightController(this);
        appLauncher = new AppLauncher(this);
        homeButtonHandler = new HomeButtonHandler(this);
        mScaleActionFade = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.scale_action);

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mChatHead = new ImageView(this);
        mChatHead.setImageResource(R.drawable.theme_blue_ocean);
        mChatHead.setClickable(true);
        // Screen size used by the start position, dragging, snapping and rescaling.
        W_Height = mWindowManager.getDefaultDisplay().getHeight();
        W_Width = mWindowManager.getDefaultDisplay().getWidth();

        LPChatHead = createLayoutParams();

        // Default icon size from R.dimen.chathead_size; onStartCommand rescales it by
        // mIconSizePercent.
        LPChatHead.height = (int) getResources().getDimension(R.dimen.chathead_size);
        LPChatHead.width = (int) getResources().getDimension(R.dimen.chathead_size);
        LPChatHead.windowAnimations = R.style.DialogAnimation;
        mIconWidth = LPChatHead.width;
        mIconHeight = LPChatHead.height;

        LPPopup = createLayoutParams();
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        /* Inflate Main Popup */
        mPopupLayout = (FrameLayout) inflater.inflate(R.layout.main_popup, null);
        LPPopup.windowAnimations = android.R.style.Animation_Dialog;

        // Add Layout to WindowManager
        viewGroup = new FrameLayout(this);
        // This FrameLayout window holds the inflated layout hidden until onDestroy removes it;
        // popup taps are handled by the Dialog that createPopup builds.
        addView(viewGroup, LPPopup);
        viewGroup.addView(mPopupLayout);
        mPopupLayout.setVisibility(View.GONE);

        LPChatHead.gravity = Gravity.TOP | Gravity.LEFT;
        // Starts at the right edge, vertically centred and 50 px higher. E.g. width 1080, height
        // 2340 and icon 150 give x 930 and y 1170 - 75 - 50 = 1045.
        LPChatHead.x = W_Width - mIconWidth;
        LPChatHead.y = W_Height / 2 - mIconHeight / 2 - 50;
        LPChatHead.alpha = 1;
        addView(mChatHead, LPChatHead);

        // An ACTION_DOWN within 150 ms of the last ACTION_UP marks a double touch, acted on at its
        // release; the second press must also land before the first tap's single-touch runnable
        // runs, since that resets the timing. A release within 10 px and 200 ms of the press is a
        // single touch, and holding still for 800 ms is a long press. A move past 10 px drags the
        // icon and its release snaps it; e.g. a press held 500 ms and released in place triggers
        // nothing.
        mChatHead.setOnTouchListener(new View.OnTouchListener() {
            private float preX, preY, x, y;

            @Override
            public boolean onTouch(View view, final MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isSingleTouch = false;
                        if (System.currentTimeMillis() - mPreEndTime < MAX_TIME_DELAY_FOR_DOUBLE_TOUCH) {
                            isDoubleTouch = true;
                        } else {
                            mPreStartTime = System.currentTimeMillis();
                        }

                        // Full opacity is written to the params here but reaches the window only
                        // at the next updateViewLayout; the pending fade is cancelled until
                        // release.
                        LPChatHead.alpha = 1.0f;

                        hideImageHandler.removeCallbacks(hideImageRunnable);

                        mLongPressHandler.postDelayed(longPressRunnable,
                                LONG_PRESS_TIME_DELAY);
                        mLongPressHandler.postDelayed(singleTouchRunnable, TIME_DELAY_SINGLE_TOUCH);
                        preX = event.getRawX();
                        preY = event.getRawY();
                        return true;

                    case MotionEvent.ACTION_UP: {
                        float upX = event.getRawX();
                        float upY = event.getRawY();
                        // The next ACTION_DOWN compares against this time to detect a double
                        // touch.
                        mPreEndTime = System.currentTimeMillis();
                        scheduleHide();

                        // reset long press action
                        mLongPressHandler.removeCallbacks(longPressRunnable);

                        // A release more than MIN_SLICE from the press point ends a drag, so no
                        // tap action runs.
                        if (getDistance(preX, preY, upX, upY) > MIN_SLICE) {
                            snapIconToEdge();
                        } else if (isDoubleTouch) {
                            handleDoubleTouch();
                            // reset single touch action
                            mLongPressHandler.removeCallbacks(singleTouchRunnable);

                            isDoubleTouch = false;
                        } else if (System.currentTimeMillis() - mPreStartTime <= TIME_DELAY_SINGLE_TOUCH) {
                            // Covers the case where the press-time runnable already ran while the
                            // finger was down and so did nothing.
                            mLongPressHandler.postDelayed(singleTouchRunnable,
                                    TIME_DELAY_SINGLE_TOUCH);
                        }

                        // Set after the branches so any single-touch runnable still pending sees
                        // the release.
                        isSingleTouch = true;
                        return true;
                    }
                    case MotionEvent.ACTION_MOVE:
                        x = event.getRawX();
                        y = event.getRawY();
                        try {
                            // Dragging begins only once the finger is more than MIN_SLICE from the
                            // press point; smaller jitter keeps the tap timers running.
                            if (getDistance(preX, preY, x, y) > MIN_SLICE) {
                                // Portrait puts the icon's bottom centre under the finger;
                                // landscape puts the middle of its right edge there.
                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    LPChatHead.x = (int) (event.getRawX() - mIconWidth / 2);
                                    LPChatHead.y = (int) (event.getRawY() - mIconHeight);
                                } else {
                                    LPChatHead.x = (int) (event.getRawX() - mIconWidth);
                                    LPChatHead.y = (int) (event.getRawY() - mIconHeight / 2);
                                }

                                // Update the layout with new X & Y coordinate
                                mWindowManager.updateViewLayout(mChatHead,
                                        LPChatHead);

                                // A drag cancels long press and single touch, so releasing after a
                                // drag only snaps the icon.
                                mLongPressHandler.removeCallbacks(longPressRunnable);
                                mLongPressHandler.removeCallbacks(singleTouchRunnable);
                            }
                        } catch (Exception e) {
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
        // Created right before the first scheduleHide; the icon starts opaque and fades to
        // idleAlpha after 2 s.
        hideImageHandler = new Handler();
        hideImageRunnable = () -> fadeItem();
        scheduleHide();
    }

    /**
     * Favorites are saved only if the startforeground intent ever set application; both overlay
     * windows are removed and the receiver from onCreate is unregistered.
     */
    @Override
    public void onDestroy() {

        if (application != null) {
            application.saveList("list_favor", mListFavor);
        }

        super.onDestroy();
        removeView(mChatHead);
        removeView(viewGroup);

        mLegacyFlash.release();
        mContext.unregisterReceiver(br);
    }

    /**
     * START_STICKY lets the system restart the service with a null intent, which the first check
     * turns into a no-op.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.action.startforeground")) {
                Log.i("EASY TOUCH DEBUG", "Received Start Foreground Intent ");
                // LOCAL_POSITION_LANGUAGE is an index into EasyTouchApplication.locales and
                // defaults to 0.
                int language = PreferenceHelper.getInt(preferences, "LOCAL_POSITION_LANGUAGE", 0);
                LocaleChanger.setLocale(EasyTouchApplication.locales.get(language));
                // The application object supplies the stored lists and appearance settings; the
                // three list fields are replaced with what it returns.
                application = (EasyTouchApplication) getApplicationContext();
                isRateEnable = application.isRateFeatureEnabled();
                isRecordEnable = application.isScreenRecordEnabled();
                mIsAllowLoadGuide = application.isAllowLoadGuide();
                application.loadItems();
                mListMain = application.getMainItems();
                mListFavor = application.getFavorItems();
                mListSetting = application.getSettingItems();
                mChatHead.setImageResource(
                        application.getThemeList().get(application.getIconIndex()));

                mSpeed = application.getGridAnimLevel();
                // E.g. icon size 30 gives 100% of chathead_size and alpha percent 40 gives
                // idleAlpha 0.5. The popup colour is looked up by index in the application's
                // colour array.
                mIconSizePercent = application.getIconSize() + 70;
                idleAlpha = (application.getAlphaPercent() + 10) / 100f;
                mPopupColor = application.getColorList()[application.getBackgroundColorIndex()];
                LPChatHead.alpha = idleAlpha;
                // Width and height are kept equal, and mIconWidth and mIconHeight follow so
                // dragging and snapping use the new size.
                LPChatHead.width = (int) (getResources().getDimension(R.dimen.chathead_size)
                        * (mIconSizePercent / 100f));
                LPChatHead.height = LPChatHead.width;
                mIconHeight = LPChatHead.height;
                mIconWidth = LPChatHead.width;
                // createPopup reads mPopupColor and the three lists, so it must run after they are
                // set above.
                createPopup();
                try {
                    // updateViewLayout throws when the icon is not attached; the failure is logged
                    // and the icon is added at the end of this branch.
                    mWindowManager.updateViewLayout(mChatHead, LPChatHead);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An AppInfo under add_app_key means an app was picked for a favorites slot; pos
                // selects the slot and defaults to 0.
                AppInfo mAppItem = intent.getParcelableExtra("add_app_key");
                int position = intent.getIntExtra("pos", 0);

                if (mAppItem != null) {
                    // Index 2000 marks an app-launch entry; the click handler launches its package
                    // name.
                    AppEntry item = new AppEntry(2000, mAppItem.getName(), "");
                    item.setPackageName(mAppItem.getPackageName());
                    // The popup opens first on the main page; the favorites list is then edited
                    // and showPage(3, true) switches to it, copying the new entry into mShownList.
                    showPopup();
                    // Removing then inserting at pos keeps the favorites size fixed; pos must be a
                    // valid index into mListFavor.
                    mListFavor.remove(position);
                    mListFavor.add(position, item);
                    mFavorAdapter.notifyDataSetChanged();
                    showPage(3, true);

                    application.saveList("list_favor", mListFavor);
                }
                buildNotification();
                addView(mChatHead, LPChatHead);
            } else if (intent.getAction().equals("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.action.stopforeground")) {
                Log.i("TEST", "Received Stop Foreground Intent");
                // stopSelf leads to onDestroy, which saves favorites and removes the windows.
                stopForeground(true);
                stopSelf();
            } else if (intent.getAction().equals("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.show.float.icon")) {
                // The notification's show and hide buttons arrive here; they only attach or detach
                // the icon.
                addView(mChatHead, LPChatHead);

            } else if (intent.getAction().equals("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.hide.float.icon")) {
                removeView(mChatHead);

            }
        }
        return START_STICKY;
    }

    /**
     * The icon fades to idleAlpha, not to zero. Errors while the icon is detached are caught.
     */
    private void fadeItem() {
        try {
            LPChatHead.alpha = idleAlpha;

            mWindowManager.updateViewLayout(mChatHead, LPChatHead);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the main and settings adapters are notified; the favorites adapter is notified where
     * the favorites list is edited.
     */
    public void refreshAdapter() {
        if (mMainAdapter != null) {
            mMainAdapter.notifyDataSetChanged();
        }
        if (mSettingAdapter != null) {
            mSettingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An action can sit in both lists as separate equal entries. Copying the state keeps both
     * tiles in step. Favorites are not touched.
     */
    public void refreshItem(final AppEntry item) {
        for (AppEntry mSettingItem : mListSetting) {
            if (mSettingItem != null && mSettingItem.equals(item)) {
                mSettingItem.setState(item.getState());
            }
        }
        for (AppEntry mMainItem : mListMain) {
            if (mMainItem != null && mMainItem.equals(item)) {
                mMainItem.setState(item.getState());
            }
        }
    }

    // Location item
    protected void setLocationItemState(AppEntry item, boolean readState) {
        // readState true sets the tile from the real GPS state, as when the popup opens; false
        // flips 0 to 1 or 1 to 0 with (state + 1) % 2, as right after a tap.
        if (item == null) {
            return;
        }
        if (readState) {
            item.setState(locationController.isGpsEnabled());
        } else {
            item.setState((item.getState() + 1) % 2);
        }
        refreshItem(item);
        refreshAdapter();
    }

    // Apply item states from a provided list
    public void applyItems(ArrayList<AppEntry> list) {
        // Each toggle-type entry is re-read from its controller; other indices keep their state
        // and null entries are skipped.
        for (AppEntry item : list) {
            if (item != null) {
                switch (item.getIndex()) {
                    case 1010:
                        setFlashItemState(item, true);
                        break;
                    case 1012:
                        refreshSoundModeItem(item);
                        break;
                    case 1006:
                        setAirplaneItemState(item, true);
                        break;
                    case 1005:
                        setWifiItemState(item, true);
                        break;
                    case 1004:
                        setLocationItemState(item, true);
                        break;
                    case 1007:
                        setBluetoothItemState(item, true);
                        break;
                    case 1008:
                        setAutoRotateItemState(item, true);
                        break;
                    case 1029:
                        updateScreenTimeoutItem(item);
                        break;
                    case 1030:
                        updateBrightnessItem(item);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // Update screen timeout item
    public void updateScreenTimeoutItem(AppEntry item) {
        if (item != null) {
            item.setState(screenTimeoutController.getTimeoutIndex());
            refreshAdapter();
        }
    }

    // Update Wi-Fi item state
    protected void setWifiItemState(AppEntry item, boolean readState) {
        // readState true when the popup opens; false flips the tile right after a tap, and below
        // API 29 refreshWifiItem reads the real state a second later.
        if (item == null) {
            return;
        }
        if (readState) {
            item.setState(wifi.isWifiEnabled());
        } else {
            item.setState((item.getState() + 1) % 2);
        }
        refreshItem(item);
        refreshAdapter();
    }

    public void updateBrightnessItem(AppEntry item) {
        if (item != null) {
            // The brightness level replaces the state directly. refreshItem is not called, so a
            // copy of this tile in the other list keeps its old state until applyItems re-reads
            // it.
            item.setState(brightnessController.getBrightnessLevel());
            refreshAdapter();
        }
    }

    // Bluetooth item
    protected void setBluetoothItemState(AppEntry item, boolean readState) {
        // Called with false before bluetoothController.setEnabled, so the flipped state is the
        // target passed to it.
        if (item == null) {
            return;
        }
        if (readState) {
            item.setState(bluetoothController.isEnabled());
        } else {
            item.setState((item.getState() + 1) % 2);
        }
        refreshItem(item);
        refreshAdapter();
    }

    // Moves the icon to the nearest screen edge
    public void snapIconToEdge() {
        // The icon's centre picks a screen quadrant, and within it the nearer of that quadrant's
        // two edges wins; only the axis of that edge changes. E.g. width 1080, height 2340, icon
        // 150 at x 300, y 400: centre (375, 475) is top-left and 375 <= 475, so x becomes 0 and y
        // stays 400.
        int startX = LPChatHead.x;
        int startY = LPChatHead.y;
        int headCenterX = LPChatHead.x + (mIconWidth / 2);
        int headCenterY = LPChatHead.y + (mIconHeight / 2);

        if (headCenterX <= (W_Width / 2) && headCenterY <= (W_Height / 2)) {
            if (headCenterX <= headCenterY) {
                LPChatHead.x = 0;
            } else {
                LPChatHead.y = 0;
            }
        } else if (headCenterX <= (W_Width / 2) && headCenterY > (W_Height / 2)) {
            // Bottom-left: distance to the bottom, W_Height - centreY, against distance to the
            // left, centreX; a tie goes to the bottom, where y is set to W_Height itself.
            if (W_Height - headCenterY <= headCenterX) {
                LPChatHead.y = W_Height;
            } else {
                LPChatHead.x = 0;
            }
        } else if (headCenterX > (W_Width / 2) && headCenterY <= (W_Height / 2)) {
            // Top-right: distance to the right against distance to the top; a tie goes to the
            // right, with x set to W_Width.
            if (W_Width - headCenterX <= headCenterY) {
                LPChatHead.x = W_Width;
            } else {
                LPChatHead.y = 0;
            }
        } else {
            // Bottom-right: distance to the bottom against distance to the right; a tie goes to
            // the bottom.
            if (W_Height - headCenterY <= W_Width - headCenterX) {
                LPChatHead.y = W_Height;
            } else {
                LPChatHead.x = W_Width;
            }
        }

        // LPChatHead already holds the target; the animation starts from the saved start and
        // rewrites the params on each frame until they reach it.
        animateIconMove(mChatHead, startX, LPChatHead.x, startY, LPChatHead.y);
    }

    /**
     * Animates the movement of the view from start to end coordinates.
     */
    public void animateIconMove(final View v, int startX, int endX, int startY, int endY) {
        // Both axes run together over 200 ms; the axis that was not snapped has equal start and
        // end, so it stays put.
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofInt("x", startX, endX),
                PropertyValuesHolder.ofInt("y", startY, endY));

        animator.addUpdateListener(valueAnimator -> {
            applyAnimatedPosition(v, valueAnimator);
        });

        animator.setDuration(200);
        animator.start();
    }

    /**
     * direct true switches visibility at once, as when the popup is opening or the favorites list
     * changed; false fades the grids at mSpeed. In every case mShownList is refilled first, which
     * clicks rely on.
     */
    public void showPage(int pageIndex, boolean direct) {
        switch (pageIndex) {
            case 1: // main page
                mShownList.clear();
                mShownList.addAll(mListMain);
                if (direct) {
                    mGridViewMain.setVisibility(View.VISIBLE);
                    mGridViewFavor.setVisibility(View.GONE);
                    mGridViewSetting.setVisibility(View.GONE);
                } else {
                    // Returning to main fades out whichever page mCurrentPage names; switching to
                    // page 2 or 3 fades out only the main grid.
                    ViewAnimations.fadeIn(mGridViewMain, mSpeed);
                    if (mCurrentPage == 3) {
                        ViewAnimations.fadeOut(mGridViewFavor, mSpeed);
                    } else if (mCurrentPage == 2) {
                        ViewAnimations
                                .fadeOut(mGridViewSetting, mSpeed);
                    }
                }

                mCurrentPage = 1;
                break;

            case 2: // settings page
                mShownList.clear();
                mShownList.addAll(mListSetting);
                if (direct) {
                    mGridViewMain.setVisibility(View.GONE);
                    mGridViewFavor.setVisibility(View.GONE);
                    mGridViewSetting.setVisibility(View.VISIBLE);
                } else {
                    ViewAnimations.fadeIn(mGridViewSetting, mSpeed);
                    ViewAnimations.fadeOut(mGridViewMain, mSpeed);
                }
                mCurrentPage = 2;
                break;

            case 3: // favorites page
                mShownList.clear();
                mShownList.addAll(mListFavor);
                if (direct) {
                    mGridViewMain.setVisibility(View.GONE);
                    mGridViewFavor.setVisibility(View.VISIBLE);
                    mGridViewSetting.setVisibility(View.GONE);
                } else {
                    ViewAnimations.fadeIn(mGridViewFavor, mSpeed);
                    ViewAnimations.fadeOut(mGridViewMain, mSpeed);
                }
                mCurrentPage = 3;
                break;

            default:
                break;
        }
    }

    public void showPopup() {
        // From API 23, without permission to write system settings, the popup is not shown and the
        // system screen for granting that permission opens instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !Settings.System.canWrite(mContext)) {
            Intent intent = new Intent(
                    Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + mContext.getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            // Nothing happens before createPopup has run or while the popup is already showing.
            if (mPopup != null && !mPopup.isShowing()) {
                // Tile states are re-read from the system before each opening, and the popup
                // always opens on the main page.
                refreshAllItems();
                showPage(1, true);
                Window window = mPopup.getWindow();
                WindowManager.LayoutParams wlp = window
                        .getAttributes();
                wlp.gravity = Gravity.CENTER;
                wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(wlp);
                mPopup.show();
                // The icon is detached while the popup is up and onPopupDismissed attaches it
                // again; showCount feeds the rating schedule.
                dismissChatHead();
                showCount++;
            }
        }
    }

    /**
     * Refreshes all items in the main and support lists.
     */
    public void refreshAllItems() {
        // Only the main and settings lists are re-read; favorites keep their entries as stored.
        applyItems(mListMain);
        applyItems(mListSetting);
    }

    // Auto rotate item
    protected void setAutoRotateItemState(AppEntry item, boolean readState) {
        if (item == null) {
            return;
        }
        if (readState) {
            item.setState(autoRotateController.getRotationSetting());
        } else {
            item.setState((item.getState() + 1) % 2);
        }
        refreshItem(item);
        refreshAdapter();
    }

    // Airplane mode item
    protected void setAirplaneItemState(AppEntry item, boolean readState) {
        if (item == null) {
            return;
        }
        if (readState) {
            // A grid tap on this tile only opens airplane settings, so the tile is refreshed here
            // when the popup reopens.
            item.setState(airplaneModeController.isAirplaneModeOn() ? 1 : 0);
        } else {
            item.setState((item.getState() + 1) % 2);
        }
        refreshItem(item);
        refreshAdapter();
    }

    // Check and update flashlight item state
    protected void setFlashItemState(AppEntry item, boolean readState) {
        if (item == null) {
            return;
        }
        if (readState) {
            Log.d("TEST", "start flash " + mLegacyFlash.isFlashOn());
            // From API 23 the state comes from flashlightController.torchOn, below that from
            // mLegacyFlash.
            item.setState(
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            ? (flashlightController.torchOn ? 1 : 0)
                            : (mLegacyFlash.isFlashOn() ? 1 : 0));
        } else {
            // After a tap the tile flips without waiting for the torch task to finish.
            item.setState((item.getState() + 1) % 2);
        }
        refreshItem(item);
        refreshAdapter();
    }

}
