/*
 * Holds one shared AppEntry per built-in action, built with fixed indices and English labels when
 * the class loads, and maps those indices to localized strings. getMainActions and getPanelActions
 * each call loadLabels first and then assemble a new list from the shared entries. A list is new
 * on each call, but its elements are the same objects, so a setLabel made through one list shows
 * in every other. Which entries appear depends on the Android version and, for lock in the main
 * list, on AppUtils.isHuawei().
 */
package com.branonia.action;

import android.content.Context;
import android.os.Build;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.datamodel.AppEntry;
import com.branonia.easytouch.EasyTouchApplication;
import com.branonia.util.AppUtils;

import java.util.ArrayList;

/**
 * Shared, mutable action entries, identified by index: 1000–1016 and 1020–1030 for actions, 999
 * for openMenu and -1 for none. Labels set in the static block are English defaults.
 * loadLabels overwrites them with localized strings on these same objects, so every list or view
 * holding an entry sees the change.
 */
public class ActionCatalog
{
    public static AppEntry home;
    public static AppEntry device;
    public static AppEntry lock;
    public static AppEntry favor;
    public static AppEntry location;
    public static AppEntry wifi;
    public static AppEntry airplane;
    public static AppEntry bluetooth;
    public static AppEntry autoRotate;
    public static AppEntry boost;
    public static AppEntry flashlight;
    /**
     * backNewAlt (1011) and backNew (1014) share the ic_back_new icon and start with empty labels.
     * Neither loadLabels nor getActionLabel gives them text, so their labels stay empty.
     */
    public static AppEntry backNewAlt;

    public static AppEntry soundMode;
    public static AppEntry backNew;
    /**
     * add (1013) also keeps its empty label: it has no case in getActionLabel, loadLabels skips
     * it, and neither list includes it.
     */
    public static AppEntry add;
    public static AppEntry volumeUp;
    public static AppEntry volumeDown;

    public static AppEntry back;
    public static AppEntry recent;
    public static AppEntry screenshot;
    public static AppEntry recorder;
    public static AppEntry notification;
    public static AppEntry settings;
    /**
     * powerDialog (1026) starts with the same default label as openMenu, "Open Menu", until
     * loadLabels replaces it with the str_action_power string.
     */
    public static AppEntry powerDialog;
    public static AppEntry quickSettings;
    public static AppEntry splitScreen;

    /**
     * Index 999 has no case in getActionLabel, so that method returns "" for openMenu; its
     * localized label comes only from loadLabels (str_action_open_panel). Only getPanelActions
     * lists it.
     */
    public static AppEntry openMenu;

    public static AppEntry screenTimeout;
    public static AppEntry brightness;

    /**
     * none (-1) keeps the English "None" label, because loadLabels never touches it and
     * getActionLabel returns "" for it. Neither list contains it.
     */
    public static AppEntry none;

    /**
     * Runs once, when the class is first used, so the entries exist before any Context is needed;
     * these labels stay in place until loadLabels runs.
     */
    static
    {
        none = new AppEntry(-1, "None", "ic_none");
        home = new AppEntry(1000, "Home", "ic_home");
        device = new AppEntry(1001, "Device", "ic_device");
        lock = new AppEntry(1002, "Lock", "ic_screen_lock_portrait_white");
        favor = new AppEntry(1003, "Favor", "ic_star");
        // Location, wifi, airplane, bluetooth and autoRotate pass 1 as a fourth constructor
        // argument, flashlight passes 0 and soundMode passes 2; every other entry uses the
        // three-argument form.
        location = new AppEntry(1004, "Location", "location_list", 1);
        wifi = new AppEntry(1005, "Wi-Fi", "wifi_list", 1);
        airplane = new AppEntry(1006, "Airplane", "airplane_list", 1);
        bluetooth = new AppEntry(1007, "Bluetooth", "bluetooth_list", 1);
        autoRotate = new AppEntry(1008, "Auto Rotate", "rote_list", 1);
        boost = new AppEntry(1009, "Boost", "ic_clear_ram");
        flashlight = new AppEntry(1010, "Flashlight", "flashlight_list", 0);
        backNewAlt = new AppEntry(1011, "", "ic_back_new");
        soundMode = new AppEntry(1012, "Sound Mode", "sound_mode_list", 2);
        add = new AppEntry(1013, "", "action_add");
        backNew = new AppEntry(1014, "", "ic_back_new");
        volumeUp = new AppEntry(1015, "Volume Up", "ic_volume_up");
        volumeDown = new AppEntry(1016, "Volume Down", "ic_volume_down");

        back = new AppEntry(1020, "Back", "ic_action_back");
        recent = new AppEntry(1021, "Recent", "ic_setting_device_recent");
        screenshot = new AppEntry(1022, "ScreenShot", "ic_action_screenshot");
        recorder = new AppEntry(1023, "Recorder", "ic_action_record");
        notification = new AppEntry(1024, "Notification", "ic_notification");
        settings = new AppEntry(1025, "Settings", "ic_action_settings");
        powerDialog = new AppEntry(1026, "Open Menu", "ic_power_dialog");
        quickSettings = new AppEntry(1027, "Quick Settings", "ic_quick_settings");
        splitScreen = new AppEntry(1028, "Split Screen", "ic_split_screen");
        screenTimeout = new AppEntry(1029, "Screen Timeout", "screen_timeout_list");
        brightness = new AppEntry(1030, "Brightness", "brightness_list");

        openMenu = new AppEntry(999, "Open Menu", "ic_open_menu");
    }

    /**
     * Returns a localized string for the entry's index without changing the entry, whereas
     * loadLabels writes into the shared entries. appEntry must be non-null, because getIndex is
     * called on it. Example: index 1025 yields the str_setting string, not a str_action_ one.
     */
    public static String getActionLabel(Context context, AppEntry appEntry)
    {
        // With a null context the application singleton is used instead, so callers that have no
        // Context still get resource strings.
        if (context == null)
        {
            context = EasyTouchApplication.getInstance();
        }
        switch (appEntry.getIndex())
        {
            case 1000:
                return context.getString(R.string.str_action_home);
            case 1001:
                return context.getString(R.string.str_action_device);
            case 1002:
                return context.getString(R.string.str_action_lock);
            case 1003:
                return context.getString(R.string.str_action_favor);
            case 1004:
                return context.getString(R.string.str_action_location);
            case 1005:
                return context.getString(R.string.str_action_wifi);
            case 1006:
                return context.getString(R.string.str_action_airplane);
            case 1007:
                return context.getString(R.string.str_action_bluetooth);
            case 1008:
                return context.getString(R.string.str_action_rote);
            case 1009:
                return context.getString(R.string.str_action_clean);
            case 1010:
                return context.getString(R.string.str_action_flashlight);

            case 1012:
                return context.getString(R.string.str_action_sound_mode);

            case 1015:
                return context.getString(R.string.str_action_volume_up);
            case 1016:
                return context.getString(R.string.str_action_volume_down);

            case 1020:
                return context.getString(R.string.str_action_back);
            case 1021:
                return context.getString(R.string.str_action_recent);
            case 1022:
                return context.getString(R.string.str_action_screenshot);
            case 1023:
                return context.getString(R.string.str_action_screen_recording);
            case 1024:
                return context.getString(R.string.str_action_notification);
            case 1025:
                return context.getString(R.string.str_setting);
            case 1026:
                return context.getString(R.string.str_action_power);
            case 1027:
                return context.getString(R.string.str_action_quick_settings);
            case 1028:
                return context.getString(R.string.str_action_split_screen);
            case 1029:
                return context.getString(R.string.str_action_screen_timeout);
            case 1030:
                return context.getString(R.string.str_action_brightness);
        }
        // Reached by every index with no case: 999, -1, 1011, 1013, 1014 or any unknown value.
        return "";
    }

    /**
     * Overwrites labels on the shared entries in place, so lists already handed out also show the
     * new text. It needs EasyTouchApplication.getInstance() to return the running application. It
     * covers exactly the indices getActionLabel handles, with the same string resource for each,
     * plus openMenu; none, add, backNew and backNewAlt keep the labels from the static block.
     */
    public static void loadLabels()
    {
        openMenu.setLabel(EasyTouchApplication.getInstance().getString(R.string.str_action_open_panel));
        airplane.setLabel(EasyTouchApplication.getInstance().getString(R.string.str_action_airplane));
        bluetooth.setLabel(EasyTouchApplication.getInstance().getString(R.string.str_action_bluetooth));
        boost.setLabel(EasyTouchApplication.getInstance().getString(R.string.str_action_clean));
        favor.setLabel(EasyTouchApplication.getInstance().getString(R.string.str_action_favor));
        flashlight.setLabel(EasyTouchApplication.getInstance().getString(R.string.str_action_flashlight));
        home.setLabel(EasyTouchApplication.getInstance().getString(R.string.str_action_home));
        location.setLabel(EasyTouchApplication.getInstance().getString(R.string.str_action_location));
        lock.setLabel(EasyTouchApplication.getInstance().getString(R.string.str_action_lock));
        autoRotate.setLabel(EasyTouchApplication.getInstance().getString(R.string.str_action_rote));
        device.setLabel(EasyTouchApplication.getInstance().getString(R.string.str_action_device));
        soundMode.setLabel(EasyTouchApplication.getInstance().getString(R.string.str_action_sound_mode));
        volumeDown.setLabel(EasyTouchApplication.getInstance().getString(R.string.str_action_volume_down));
        volumeUp.setLabel(EasyTouchApplication.getInstance().getString(R.string.str_action_volume_up));
        wifi.setLabel(EasyTouchApplication.getInstance().getString(R.string.str_action_wifi));

        back.setLabel(EasyTouchApplication.getInstance().getString(R.string.str_action_back));
        recent.setLabel(EasyTouchApplication.getInstance().getString(R.string.str_action_recent));
        screenshot.setLabel(EasyTouchApplication.getInstance().getString(R.string.str_action_screenshot));
        recorder.setLabel(EasyTouchApplication.getInstance().getString(R.string.str_action_screen_recording));
        notification.setLabel(EasyTouchApplication.getInstance().getString(R.string.str_action_notification));
        settings.setLabel(EasyTouchApplication.getInstance().getString(R.string.str_setting));
        powerDialog.setLabel(EasyTouchApplication.getInstance().getString(R.string.str_action_power));
        quickSettings.setLabel(EasyTouchApplication.getInstance().getString(R.string.str_action_quick_settings));
        splitScreen.setLabel(EasyTouchApplication.getInstance().getString(R.string.str_action_split_screen));

        screenTimeout.setLabel(EasyTouchApplication.getInstance().getString(R.string.str_action_screen_timeout));
        brightness.setLabel(EasyTouchApplication.getInstance().getString(R.string.str_action_brightness));
    }

    /**
     * Builds a new list on each call: null at position 0, then the actions in display order. With
     * every optional entry included the list has 26 slots. Positions can shift between devices, so
     * a position taken on one device may not point to the same entry on another.
     */
    public static ArrayList<AppEntry> getMainActions()
    {
        // Labels are refreshed first, so the returned entries carry resource strings rather than
        // the static English defaults.
        loadLabels();
        ArrayList<AppEntry> actions = new ArrayList<>();
        // Position 0 holds null, not an AppEntry, so code reading this list must handle a null
        // element before calling methods on it.
        actions.add(null);
        actions.add(home);
        actions.add(back);
        actions.add(recent);
        actions.add(notification);
        actions.add(powerDialog);
        actions.add(quickSettings);
        // splitScreen is added only from API 24 (N); below that every later entry moves up one
        // position.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            actions.add(splitScreen);
        }
        actions.add(screenshot);
        actions.add(recorder);
        actions.add(settings);
        actions.add(device);
        // lock is dropped only when isHuawei() is true and the API level is below 28 (P). Example:
        // at API 26 with isHuawei() true, splitScreen stays and lock goes, so the list has 25
        // slots and favor takes the position lock would have had.
        if (!AppUtils.isHuawei() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            actions.add(lock);
        }
        actions.add(favor);
        actions.add(screenTimeout);
        actions.add(brightness);
        actions.add(location);
        actions.add(wifi);
        actions.add(airplane);
        actions.add(bluetooth);
        actions.add(autoRotate);
        actions.add(boost);
        actions.add(flashlight);
        actions.add(soundMode);
        actions.add(volumeUp);
        actions.add(volumeDown);
        return actions;
    }

    /**
     * Like getMainActions, this starts with a null at position 0. It also adds openMenu,
     * includes lock without the Huawei check, and offers only a subset of the other actions.
     */
    public static ArrayList<AppEntry> getPanelActions()
    {
        // Labels are reloaded here too. With splitScreen this list has 15 slots including the
        // leading null, and 14 below API 24.
        loadLabels();
        ArrayList<AppEntry> actions = new ArrayList<>();
        actions.add(null);
        actions.add(openMenu);
        actions.add(home);
        actions.add(back);
        actions.add(recent);
        actions.add(notification);
        actions.add(powerDialog);
        actions.add(quickSettings);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            actions.add(splitScreen);
        }
        actions.add(screenshot);
        actions.add(recorder);
        actions.add(settings);
        actions.add(lock);
        actions.add(boost);
        actions.add(flashlight);
        return actions;
    }
}
