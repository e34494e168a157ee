/*
 * Drives PanelSettingActivity through a first visit. The test dismisses the guide dialog, marks
 * the service running, then uses the action picker dialog to replace main slot 0 (notification
 * with wifi) and to empty device slot 1. It reloads the application's lists to confirm both
 * changes were stored. It then reads the two start intents the screen sent and opens the popup
 * from the second to check it shows wifi. Finally a second activity must open no guide. The
 * dialog, service and picker helpers come from SettingsLookTest.
 */
package com.branonia.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.action.ActionCatalog;
import com.branonia.adapter.PageFragment;
import com.branonia.datamodel.AppEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Each PanelSettingActivity page sets its slots, saved and shown by the running service's popup. */
@RunWith(RobolectricTestRunner.class)
public class PanelSettingsTest {
    private final EasyTouchApplication app = (EasyTouchApplication) RuntimeEnvironment.getApplication();

    /**
     * Scans every fragment the activity's manager holds for the PageFragment whose "page" argument
     * equals number and returns that page's slot grid; returns null when no such page is attached.
     */
    private static GridView page(PanelSettingActivity activity, int number) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PageFragment && f.requireArguments().getInt("page") == number) {
                return f.requireView().findViewById(R.id.page_fragment_gv_slots);
            }
        }
        return null;
    }

    @Test
    public void slotActionIsSavedAndShownInThePopup() {
        ActivityController<PanelSettingActivity> controller =
                Robolectric.buildActivity(PanelSettingActivity.class).setup();
        PanelSettingActivity activity = controller.get();
        // Idling the main looper runs posted work so the guide dialog exists before
        // getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        // First visit: the guide shows; its button stores that it was seen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_default_new_bt_right).performClick();
        // The service is reported running before any slot change, so the start intents read back
        // below are sent while that state holds.
        SettingsLookTest.serviceRunning(activity);

        GridView main = page(activity, 0);
        assertSame(ActionCatalog.notification, main.getAdapter().getItem(0));
        // Clicking slot 0 opens the action picker; pick then clicks wifi's position in the picker
        // grid, which lists getMainActions in order.
        main.performItemClick(null, 0, 0);
        // lastIndexOf meets wifi before the null "none" at 0, which AppEntry.equals cannot take.
        SettingsLookTest.pick(R.id.select_action_gv_icon,
                ActionCatalog.getMainActions().lastIndexOf(ActionCatalog.wifi));
        assertSame(ActionCatalog.wifi, main.getAdapter().getItem(0));

        // The device page's slot 1 is emptied ("none" is the first choice).
        page(activity, 1).performItemClick(null, 1, 1);
        SettingsLookTest.pick(R.id.select_action_gv_icon, 0);

        // loadItems rereads the stored lists, so the assertions see what was saved rather than the
        // screen's in-memory copies.
        app.loadItems();
        assertSame(ActionCatalog.wifi, app.getMainItems().get(0));
        assertNull(app.getSettingItems().get(1));

        // Each change sent the service one start; the second start shows both.
        SettingsLookTest.startSent(activity);
        SettingsLookTest.startSent(activity).showPopup();
        AdapterView<?> popupMain = ShadowDialog.getLatestDialog().findViewById(R.id.main_popup_gv_main);
        // The popup's first entry carries index 1005, and its rendered label is the wifi string,
        // so the saved entry reached the service's view.
        assertEquals(1005, ((AppEntry) popupMain.getAdapter().getItem(0)).getIndex());
        TextView label = popupMain.getAdapter().getView(0, null, popupMain).findViewById(R.id.custom_button_layout_text);
        assertEquals(activity.getString(R.string.str_action_wifi), label.getText().toString());

        // The guide is not shown again.
        ShadowDialog.reset();
        // ShadowDialog.reset cleared the recorded dialogs, so a null latest dialog after this
        // setup means the second activity showed none.
        Robolectric.buildActivity(PanelSettingActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
