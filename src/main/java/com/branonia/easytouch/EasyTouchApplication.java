/*
 * Process-wide state for the floating button. onCreate publishes the instance for getInstance,
 * opens the preference store and sets up the locale changer with the locales list. The three panel
 * lists live in memory once loadItems runs: the getters load them lazily, and screens write them
 * back with saveList under list_main, list_setting and list_favor. readList turns stored JSON back
 * into entries and prefers the shared ActionCatalog objects. The look settings are plain ints in
 * the same store, read with a default of -1 or 0.
 */
package com.branonia.easytouch;

import android.app.Application;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.action.ActionCatalog;
import com.branonia.datamodel.AppEntry;
import com.branonia.locale.LocaleChanger;
import com.branonia.util.AppUtils;
import com.branonia.util.PreferenceHelper;
import com.branonia.util.dpreference.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The application: supported locales, the three panel lists (main page, device page, favourites)
 * and the look of the floating icon and panel, all kept in the app's store.
 */
public class EasyTouchApplication extends Application {

    /**
     * The supported locales, in the order of R.array.language_entries; LOCAL_POSITION_LANGUAGE
     * indexes it.
     */
    public static final List<Locale> locales = Collections.unmodifiableList(Arrays.asList(
            Locale.ENGLISH, new Locale("es"), Locale.FRENCH, Locale.GERMAN, Locale.ITALIAN,
            new Locale("pt"), new Locale("ru"), new Locale("vi"), Locale.JAPANESE, Locale.KOREAN,
            Locale.CHINESE));

    /** Icon themes: drawable ids, indexed by the stored icon index. */
    private static final Integer[] THEMES = {
            R.drawable.theme_blue_ocean, R.drawable.theme_sunset_orange, R.drawable.theme_forest_green,
            R.drawable.theme_royal_purple, R.drawable.theme_ruby_red, R.drawable.theme_graphite};

    /** Panel background colours (ARGB), indexed by the stored colour index. */
    private static final Integer[] GRID_COLORS = {
            0xCC000000, 0xCC1565C0, 0xCC2E7D32, 0xCC6A1B9A, 0xCCC62828, 0xCCEF6C00, 0xCC00838F,
            0xCC5D4037};

    /**
     * Set in onCreate; it is null until the application object has been created, so getInstance is
     * only usable after that.
     */
    private static EasyTouchApplication instance;

    private AppPreferences preferences;
    /**
     * Null until the first loadItems; one call fills all three, so any getter that finds its list
     * null reloads every list.
     */
    private ArrayList<AppEntry> mainItems, settingItems, favorItems;

    public static EasyTouchApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = AppUtils.getPreferences(this);
        LocaleChanger.initialize(this, locales);
    }

    // ---- panel lists ----

    /** (Re)reads the three lists from the store; a list never saved gets its default. */
    public void loadItems() {
        mainItems = readList("list_main", defaultMainItems());
        settingItems = readList("list_setting", defaultSettingItems());
        favorItems = readList("list_favor", defaultFavorItems());
    }

    public ArrayList<AppEntry> getMainItems() {
        // A later loadItems replaces these objects, so a caller that kept an older list goes on
        // editing a list that the application no longer returns.
        if (mainItems == null) loadItems();
        return mainItems;
    }

    public ArrayList<AppEntry> getSettingItems() {
        if (settingItems == null) loadItems();
        return settingItems;
    }

    public ArrayList<AppEntry> getFavorItems() {
        if (favorItems == null) loadItems();
        return favorItems;
    }

    private static ArrayList<AppEntry> defaultMainItems() {
        return new ArrayList<>(Arrays.asList(ActionCatalog.notification, ActionCatalog.device,
                ActionCatalog.favor, ActionCatalog.back, ActionCatalog.home, ActionCatalog.recent,
                ActionCatalog.screenshot, ActionCatalog.recorder, ActionCatalog.quickSettings));
    }

    /** The device page; backNewAlt in the middle leads back to the main page. */
    private static ArrayList<AppEntry> defaultSettingItems() {
        return new ArrayList<>(Arrays.asList(ActionCatalog.wifi, ActionCatalog.bluetooth,
                ActionCatalog.location, ActionCatalog.autoRotate, ActionCatalog.backNewAlt,
                ActionCatalog.flashlight, ActionCatalog.soundMode, ActionCatalog.volumeUp,
                ActionCatalog.volumeDown));
    }

    /** Empty favourite slots (add) round backNew, which leads back to the main page. */
    private static ArrayList<AppEntry> defaultFavorItems() {
        // nCopies puts the same add entry in all nine slots; copying it into an ArrayList makes it
        // changeable, so slot 4, the middle of nine, can be set.
        ArrayList<AppEntry> items = new ArrayList<>(Collections.nCopies(9, ActionCatalog.add));
        items.set(4, ActionCatalog.backNew);
        return items;
    }

    /**
     * Stores the list as a JSON array; a null slot stays null. Favourite apps (index 2000) keep
     * their label and package. The stored "package" key holds the icon name, "icon" the package.
     */
    public void saveList(String key, List<AppEntry> list) {
        JSONArray array = new JSONArray();
        try {
            for (AppEntry entry : list) {
                // JSONObject.NULL keeps a null slot's place in the array, so slot numbers still
                // line up when readList rebuilds the list.
                array.put(entry == null ? JSONObject.NULL : new JSONObject()
                        .put("index", entry.getIndex())
                        .put("label", entry.getLabel())
                        .put("package", entry.getIconName())
                        .put("icon", entry.getPackageName())
                        .put("position", entry.getState()));
            }
        } catch (JSONException e) {
            // Turns the checked exception into an unchecked one, so nothing is stored if building
            // any entry fails.
            throw new IllegalStateException(e);
        }
        PreferenceHelper.putString(preferences, key, array.toString());
    }

    /** Actions come back as the shared ActionCatalog entries, so labels and states stay shared. */
    private ArrayList<AppEntry> readList(String key, ArrayList<AppEntry> defaults) {
        // No stored string means the list was never saved, so the caller's default list is
        // returned as it is.
        String json = PreferenceHelper.getString(preferences, key, null);
        if (json == null) {
            return defaults;
        }
        // The lookup pool is every entry a list can hold: main actions, panel actions and the
        // default device and favourite entries, so backNew, backNewAlt and add are found again by
        // index.
        List<AppEntry> catalog = new ArrayList<>(ActionCatalog.getMainActions());
        catalog.addAll(ActionCatalog.getPanelActions());
        catalog.addAll(defaultSettingItems());
        catalog.addAll(defaultFavorItems());
        ArrayList<AppEntry> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                if (array.isNull(i)) {
                    items.add(null);
                    continue;
                }
                JSONObject object = array.getJSONObject(i);
                int index = object.getInt("index");
                // Index 2000 is never looked up, because each favourite app carries its own label
                // and package; every other index is searched for in the pool.
                AppEntry entry = index == 2000 ? null : AppUtils.findItemById(index, catalog);
                if (entry == null) {
                    // Built from the stored fields when the index is 2000 or the lookup gives
                    // null. The stored "package" value goes back where saveList took the icon name
                    // from, and "icon" goes back into the package name; position falls back to -1
                    // when it is absent.
                    entry = new AppEntry(index, object.optString("label"),
                            object.optString("package"), object.optInt("position", -1));
                    entry.setPackageName(object.optString("icon", null));
                }
                items.add(entry);
            }
        } catch (JSONException e) {
            // Any malformed stored text discards the whole list, including the entries read so
            // far, and falls back to the defaults.
            return defaults;
        }
        return items;
    }

    // ---- look ----

    public ArrayList<Integer> getThemeList() {
        // A fresh list on each call, so callers may change it without touching THEMES.
        return new ArrayList<>(Arrays.asList(THEMES));
    }

    public void setIconIndex(int index) {
        PreferenceHelper.putInt(preferences, "icon_theme_index", index);
    }

    public int getIconIndex() {
        return PreferenceHelper.getInt(preferences, "icon_theme_index", 0);
    }

    public Integer[] getColorList() {
        // clone returns a new array, so writes by callers never reach GRID_COLORS.
        return GRID_COLORS.clone();
    }

    public void setBackgroundColorIndex(int index) {
        PreferenceHelper.putInt(preferences, "menu_color_index", index);
    }

    public int getBackgroundColorIndex() {
        return PreferenceHelper.getInt(preferences, "menu_color_index", 0);
    }

    /** 1 smooth, 2 normal, 3 quick; -1 while unset. */
    public int getAnimationType() {
        return PreferenceHelper.getInt(preferences, "grid_anim_type", -1);
    }

    public void setAnimationType(int type) {
        PreferenceHelper.putInt(preferences, "grid_anim_type", type);
    }

    /** The ViewAnimations level: smooth 0 (360 ms), normal or unset 2 (220 ms), quick 4 (80 ms). */
    public int getGridAnimLevel() {
        int type = getAnimationType();
        // Example: quick is stored as 3, so (3 - 1) * 2 = 4.
        return type == -1 ? 2 : (type - 1) * 2;
    }

    /** The size slider's progress; -1 while unset. */
    public int getIconSize() {
        return PreferenceHelper.getInt(preferences, "icon_size", -1);
    }

    public void setIconSize(int size) {
        PreferenceHelper.putInt(preferences, "icon_size", size);
    }

    /** The alpha slider's progress; -1 while unset. */
    public int getIconAlpha() {
        return PreferenceHelper.getInt(preferences, "icon_alpha", -1);
    }

    public void setIconAlpha(int alpha) {
        PreferenceHelper.putInt(preferences, "icon_alpha", alpha);
    }

    /** The stored alpha, or 50 (what the display settings show) while unset. */
    public int getAlphaPercent() {
        int alpha = getIconAlpha();
        return alpha == -1 ? 50 : alpha;
    }

    /** Rating prompts stop once the user has given five stars. */
    public boolean isRateFeatureEnabled() {
        // The flag defaults to false, so prompts stay on until it has been stored as true.
        return !PreferenceHelper.getBoolean(preferences, "is_user_rate_app_five_star", false);
    }

    /** No remote switch turns recording off here. */
    public boolean isScreenRecordEnabled() {
        return true;
    }

    /** No remote switch turns the permission guide off here. */
    public boolean isAllowLoadGuide() {
        return true;
    }
}
