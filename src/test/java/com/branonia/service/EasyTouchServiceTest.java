/*
 * Exercises EasyTouchService under Robolectric through what a user touches: the floating icon
 * found among the window manager's views, the panel dialog and its grids, the notification's
 * buttons, the capture consent activity and the app picker. The helpers share the service field
 * set by start(). Gesture actions go into package-prefixed preferences before the service starts,
 * and grid items are found by their action index instead of their position. Most checks take the
 * next started activity or service from the application shadow, so each read consumes one intent
 * and the order of assertions matters.
 */
package com.branonia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.action.ActionCatalog;
import com.branonia.datamodel.AppEntry;
import com.branonia.datamodel.AppInfo;
import com.branonia.dialogs.DefaultDialog;
import com.branonia.easytouch.AllAppActivity;
import com.branonia.easytouch.BoostActivity;
import com.branonia.easytouch.EasyTouchApplication;
import com.branonia.easytouch.RequestMediaProjectionActivity;
import com.branonia.util.AppUtils;
import com.branonia.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;

/** The floating icon, the panel actions, favourite apps and the accessibility route. */
@RunWith(RobolectricTestRunner.class)
public class EasyTouchServiceTest {
    static final String P = "cleanerstudio.easytouch.assistivetouch.virtualhomebutton";
    final Application app = RuntimeEnvironment.getApplication();

    EasyTouchService service;

    /**
     * Starts the service with the start-foreground action and keeps the instance, since later
     * steps call onStartCommand on it directly instead of going through a controller.
     */
    EasyTouchService start() {
        Intent intent = new Intent(app, EasyTouchService.class).setAction(P + ".action.startforeground");
        return service = Robolectric.buildService(EasyTouchService.class, intent).create().startCommand(0, 1).get();
    }

    /**
     * The icon is the first ImageView among the window manager's views; null means the icon is
     * detached, which is how tests check hiding.
     */
    ImageView icon() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof ImageView) return (ImageView) v;
        }
        return null;
    }

    void touch(View v, int action) {
        // Every event lands at (50, 50), so a down and up pair never moves and counts as a tap,
        // not a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 50, 50, 0));
    }

    void idle(long ms) {
        // Advances the main looper's clock by ms and runs what falls due; the icon's tap,
        // long-press and fade timing is driven only by these calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void gesture(String key, int action) {
        // The key is the package prefix with the gesture name appended and no separator; tests
        // write it before start().
        PreferenceHelper.putInt(AppUtils.getPreferences(app), P + key, action);
    }

    Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void touchesRunTheStoredGestureActions() {
        // The test expects 1025 to open SplashScreen on a single tap, 1009 BoostActivity on a
        // double tap and 1000 a home intent on a long press.
        gesture("GESTURE_SINGLE_TOUCH", 1025);
        gesture("GESTURE_DOUBLE_TOUCH", 1009);
        gesture("GESTURE_LONG_PRESS", 1000);
        start();
        ImageView icon = icon();
        assertNotNull(icon);

        touch(icon, MotionEvent.ACTION_DOWN);
        touch(icon, MotionEvent.ACTION_UP);
        // 300 ms with no second touch lets the single tap fire; the following null shows that
        // exactly one activity was started.
        idle(300);
        assertEquals("com.branonia.easytouch.SplashScreen", nextActivity().getComponent().getClassName());
        assertNull(nextActivity());

        // The first second passes the earlier tap's window, so the two taps that follow run only
        // the double-touch action.
        idle(1000);
        touch(icon, MotionEvent.ACTION_DOWN);
        touch(icon, MotionEvent.ACTION_UP);
        touch(icon, MotionEvent.ACTION_DOWN);
        touch(icon, MotionEvent.ACTION_UP);
        idle(1000);
        assertEquals("com.branonia.easytouch.BoostActivity", nextActivity().getComponent().getClassName());
        assertNull(nextActivity());

        touch(icon, MotionEvent.ACTION_DOWN);
        // Holding down for 900 ms with no up fires the long press.
        idle(900);
        assertTrue(nextActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    /**
     * Grants WRITE_SETTINGS so that toggles can write system settings; with no single-touch
     * gesture stored, a tap opens the panel dialog within 300 ms.
     */
    Dialog openPanel() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        start();
        touch(icon(), MotionEvent.ACTION_DOWN);
        touch(icon(), MotionEvent.ACTION_UP);
        idle(300);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        return popup;
    }

    /**
     * Maps an action index to its adapter position, skipping null entries; an index not in the
     * grid fails the test.
     */
    int slot(GridView grid, int index) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            AppEntry entry = (AppEntry) grid.getAdapter().getItem(i);
            if (entry != null && entry.getIndex() == index) return i;
        }
        throw new AssertionError("no action " + index);
    }

    AppEntry click(GridView grid, int index) {
        int i = slot(grid, index);
        // The click passes a null view, and the entry is read afterwards so that getState shows
        // the value left by the click.
        grid.performItemClick(null, i, i);
        return (AppEntry) grid.getAdapter().getItem(i);
    }

    void longClick(GridView grid, int index) {
        int i = slot(grid, index);
        // The long-click listener is called directly with a null view and the found position.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, i, i);
    }

    @Test
    public void dragSnapsTheIconToTheNearestEdgeWithoutAnActionThenFades() {
        gesture("GESTURE_SINGLE_TOUCH", 1025);
        start();
        ImageView icon = icon();
        // Down at (200, 200) and a move to (30, 240) drag toward the left edge; y is read after
        // the move and before the drop.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30, 240, 0));
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) icon.getLayoutParams();
        int y = lp.y;
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 30, 240, 0));
        idle(1000);
        // After the snap x is 0, the left edge, y stays where the drag left it, and the stored
        // single-touch action never runs.
        assertEquals(0, lp.x);
        assertEquals(y, lp.y);
        assertNull(nextActivity());
        // Alpha is still 1 one second after the drop and 0.6 by 2.1 s.
        assertEquals(1f, lp.alpha, 0.001);
        idle(1100);
        assertEquals(0.6f, lp.alpha, 0.001);
    }

    @Test
    public void notificationButtonsShowAndHideTheIconAndStopEndsTheService() {
        start();
        assertEquals(R.layout.notify_tool,
                shadowOf(service).getLastForegroundNotification().contentView.getLayoutId());
        // FLAG_NO_CREATE returns only PendingIntents that already exist, so these lookups find the
        // notification's hide and show buttons under request codes 888 and 999.
        PendingIntent hide = PendingIntent.getService(app, 888,
                new Intent(app, EasyTouchService.class).setAction(P + ".hide.float.icon"), PendingIntent.FLAG_NO_CREATE);
        PendingIntent show = PendingIntent.getService(app, 999,
                new Intent(app, EasyTouchService.class).setAction(P + ".show.float.icon"), PendingIntent.FLAG_NO_CREATE);

        service.onStartCommand(shadowOf(hide).getSavedIntent(), 0, 2);
        // Hiding is checked after a short idle, while showing is checked at once.
        idle(10);
        assertNull(icon());
        service.onStartCommand(shadowOf(show).getSavedIntent(), 0, 3);
        assertNotNull(icon());

        service.onStartCommand(new Intent(app, EasyTouchService.class).setAction(P + ".action.stopforeground"), 0, 4);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void devicePageTogglesFlipTheirItemAndTheSetting() {
        // Notification policy access is granted up front, before the ringer toggle below changes
        // the ringer mode.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        Dialog popup = openPanel();
        // 1001 on the main grid switches to the settings page grid.
        click(popup.findViewById(R.id.main_popup_gv_main), 1001);
        GridView page = popup.findViewById(R.id.main_popup_gv_setting);
        assertEquals(View.VISIBLE, page.getVisibility());

        // 1008 turns rotation on: the entry's state becomes 1 and ACCELEROMETER_ROTATION reads 1,
        // where -1 would mean unset.
        assertEquals(1, click(page, 1008).getState());
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));

        AppEntry bluetooth = click(page, 1007);
        // The starting Bluetooth state is not fixed here, so the check only ties state 1 to the
        // adapter being enabled.
        assertEquals(bluetooth.getState() == 1, BluetoothAdapter.getDefaultAdapter().isEnabled());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // 1012 moves the ringer from normal to silent, and the entry's state holds the ringer mode
        // itself.
        assertEquals(AudioManager.RINGER_MODE_SILENT, click(page, 1012).getState());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Starting from 5, 1015 raises music volume to 6 and 1016 lowers it back to 5.
        int volume = 5;
        click(page, 1015);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(page, 1016);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Long clicks on 1005 and 1007 open the Wi-Fi and Bluetooth settings, while a plain click
        // on 1004 opens location settings and closes the panel.
        longClick(page, 1005);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextActivity().getAction());
        longClick(page, 1007);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, nextActivity().getAction());
        click(page, 1004);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextActivity().getAction());
        assertFalse(popup.isShowing());
    }

    @Test
    public void storedSlotsForAirplaneTimeoutAndBrightnessDoTheirCase() {
        EasyTouchApplication application = (EasyTouchApplication) app;
        // Storing this order puts airplane at position 1, right after brightness, which the next
        // assertion relies on.
        application.saveList("list_main", Arrays.asList(ActionCatalog.brightness,
                ActionCatalog.airplane, ActionCatalog.screenTimeout, ActionCatalog.home, ActionCatalog.boost));
        Dialog popup = openPanel();
        GridView main = popup.findViewById(R.id.main_popup_gv_main);
        // Opening re-reads every toggle's state, the ones after brightness too: airplane mode is off.
        assertEquals(0, ((AppEntry) main.getAdapter().getItem(1)).getState());

        // Clicking 1029 gives state 3, which the test pairs with a SCREEN_OFF_TIMEOUT of 120000
        // ms, two minutes.
        assertEquals(3, click(main, 1029).getState());
        assertEquals(120000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
        longClick(main, 1029);
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, nextActivity().getAction());
        // Leaving for display settings closes the panel and brings the icon back after a short
        // idle; show() reopens the panel for the next case.
        assertFalse(popup.isShowing());
        idle(10);
        assertNotNull(icon());
        popup.show();

        // 1030 sets the brightness mode to manual, and its long click also leaves for display
        // settings.
        click(main, 1030);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        longClick(main, 1030);
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, nextActivity().getAction());
        assertFalse(popup.isShowing());
        popup.show();

        // 1006 opens the airplane-mode settings instead of toggling; 1000 goes home, its long
        // click opens home settings, and 1009 starts BoostActivity.
        click(main, 1006);
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, nextActivity().getAction());
        click(main, 1000);
        assertTrue(nextActivity().hasCategory(Intent.CATEGORY_HOME));
        longClick(main, 1000);
        assertEquals(Settings.ACTION_HOME_SETTINGS, nextActivity().getAction());
        click(main, 1009);
        assertEquals(BoostActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void cancelledCaptureConsentBringsTheIconBack() {
        start();
        service.onStartCommand(new Intent(app, EasyTouchService.class).setAction(P + ".hide.float.icon"), 0, 2);
        idle(10);
        assertNull(icon());
        Activity consent = Robolectric.buildActivity(RequestMediaProjectionActivity.class,
                new Intent(P + "my_request_capture_screen")).create().get();
        Intent ask = shadowOf(consent).getNextStartedActivityForResult().intent;
        // RESULT_CANCELED with null data is what a declined consent returns; the hidden icon must
        // come back after a short idle.
        shadowOf(consent).receiveResult(ask, Activity.RESULT_CANCELED, null);
        idle(10);
        assertNotNull(icon());
    }

    @Test
    public void accessibilityActionsShowTheGuideUntilTheServiceIsEnabled() {
        Dialog popup = openPanel();
        GridView main = popup.findViewById(R.id.main_popup_gv_main);
        // While the accessibility service is off, 1020 shows a DefaultDialog and starts no
        // service.
        click(main, 1020);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DefaultDialog);
        assertNull(shadowOf(app).getNextStartedService());

        // Enabling means writing the service's flattened component name into
        // ENABLED_ACCESSIBILITY_SERVICES.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, MyAccessibilityService.class).flattenToString());
        // Each pair maps an action index to the position of its expected action string: 1020 back,
        // 1021 recent, 1024 notifications, 1027 quick settings.
        for (int[] pair : new int[][]{{1020, 0}, {1021, 1}, {1024, 2}, {1027, 3}}) {
            click(main, pair[0]);
            Intent sent = shadowOf(app).getNextStartedService();
            assertEquals(MyAccessibilityService.class.getName(), sent.getComponent().getClassName());
            assertEquals(new String[]{"my_action_back", "my_action_recent", "my_action_show_notification",
                    "my_action_quick_settings"}[pair[1]], sent.getAction());
        }
    }

    @Test
    public void pickedAppFillsTheFavoriteSlotAndLongPressEmptiesIt() {
        // A launcher entry for com.example.notes is registered, so the picker has this app to
        // list.
        ResolveInfo notes = new ResolveInfo();
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "com.example.notes";
        notes.activityInfo.name = "com.example.notes.Main";
        notes.activityInfo.applicationInfo = new ApplicationInfo();
        notes.activityInfo.applicationInfo.packageName = "com.example.notes";
        notes.nonLocalizedLabel = "Notes";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), notes);

        Dialog popup = openPanel();
        click(popup.findViewById(R.id.main_popup_gv_main), 1003);
        GridView favor = popup.findViewById(R.id.main_popup_gv_favor);
        // 1013 in the favourites grid opens AllAppActivity for slot 0, passed in the pos extra.
        click(favor, 1013);
        Intent pick = nextActivity();
        assertEquals(AllAppActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(0, pick.getIntExtra("pos", -1));

        AllAppActivity all = Robolectric.buildActivity(AllAppActivity.class, pick).setup().get();
        ListView list = all.findViewById(R.id.all_app_list);
        int row = 0;
        while (!"com.example.notes".equals(((AppInfo) list.getAdapter().getItem(row)).getPackageName())) row++;
        list.performItemClick(null, row, row);
        assertTrue(all.isFinishing());
        // The picked app comes back as a service start, which Robolectric only records, so it is
        // handed to the running service by hand.
        Intent added = shadowOf(app).getNextStartedService();
        service.onStartCommand(added, 0, 2);

        // The favourites grid is looked up again from the latest dialog; slot 0 must now be index
        // 2000 with the notes package, and loadItems shows that it was saved.
        favor = ShadowDialog.getLatestDialog().findViewById(R.id.main_popup_gv_favor);
        AppEntry slot = (AppEntry) favor.getAdapter().getItem(0);
        assertEquals(2000, slot.getIndex());
        assertEquals("com.example.notes", slot.getPackageName());
        EasyTouchApplication application = (EasyTouchApplication) app;
        application.loadItems();
        assertEquals("com.example.notes", application.getFavorItems().get(0).getPackageName());

        // A long press on the filled slot puts ActionCatalog.add, index 1013, back both in the
        // grid and in storage.
        longClick(favor, 2000);
        assertEquals(ActionCatalog.add, favor.getAdapter().getItem(0));
        application.loadItems();
        assertEquals(1013, application.getFavorItems().get(0).getIndex());
    }
}
