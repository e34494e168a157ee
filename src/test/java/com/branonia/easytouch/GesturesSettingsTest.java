/*
 * Checks that GesturesSettingsActivity keeps one stored action id for each touch gesture (single,
 * double and long press) and shows that action's label in the row. For each gesture, pickFor
 * clicks the row and then picks an item in the action grid. The test then reads the stored
 * integers straight from preferences under the gesture keys, checks the labels, and builds a new
 * activity to prove the labels are read back from storage.
 */
package com.branonia.easytouch;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.action.ActionCatalog;
import com.branonia.util.AppUtils;
import com.branonia.util.PreferenceHelper;
import com.branonia.widget.ControlCenterSettingItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Single, double and long touch each store the picked action id and show its label. */
@RunWith(RobolectricTestRunner.class)
public class GesturesSettingsTest {
    /**
     * The app package and "GESTURE_" are joined with no separator; a gesture name such as
     * SINGLE_TOUCH is appended to form each stored key.
     */
    private static final String KEY = "cleanerstudio.easytouch.assistivetouch.virtualhomebuttonGESTURE_";

    /**
     * Reads the label a settings row shows in its content text view.
     */
    private static String shown(GesturesSettingsActivity activity, int row) {
        ControlCenterSettingItem item = activity.findViewById(row);
        return ((TextView) item.findViewById(R.id.control_setting_item_content)).getText().toString();
    }

    /**
     * Clicking the row opens the action picker, and SettingsLookTest.pick chooses the grid item at
     * the given position, so the row passed here decides which gesture gets the action.
     */
    private static void pickFor(GesturesSettingsActivity activity, int row, int position) {
        activity.findViewById(row).performClick();
        SettingsLookTest.pick(R.id.select_action_gv_icon, position);
    }

    @Test
    public void eachTouchStoresItsActionAndShowsItsLabel() {
        GesturesSettingsActivity activity = Robolectric.buildActivity(GesturesSettingsActivity.class).setup().get();
        // Unset single touch (999) opens the panel; the others show "none".
        assertEquals(activity.getString(R.string.str_action_open_panel),
                shown(activity, R.id.assistive_touch_setting_single_touch));
        assertEquals(activity.getString(R.string.str_action_none),
                shown(activity, R.id.assistive_touch_setting_long_press));

        // Grid positions 2, 3 and 0 go to single touch, double touch and long press; the
        // assertions below show that these become home, back and the none action.
        pickFor(activity, R.id.assistive_touch_setting_single_touch, 2);
        pickFor(activity, R.id.assistive_touch_setting_double_touch, 3);
        pickFor(activity, R.id.assistive_touch_setting_long_press, 0);

        assertEquals(ActionCatalog.home.getIndex(), PreferenceHelper.getInt(AppUtils.getPreferences(activity), KEY + "SINGLE_TOUCH", 0));
        assertEquals(ActionCatalog.back.getIndex(), PreferenceHelper.getInt(AppUtils.getPreferences(activity), KEY + "DOUBLE_TOUCH", 0));
        // Picking position 0 stores -1, and that id is shown as the none label.
        assertEquals(-1, PreferenceHelper.getInt(AppUtils.getPreferences(activity), KEY + "LONG_PRESS", 0));
        assertEquals(activity.getString(R.string.str_action_home), shown(activity, R.id.assistive_touch_setting_single_touch));
        assertEquals(activity.getString(R.string.str_action_none), shown(activity, R.id.assistive_touch_setting_long_press));

        // A new screen reads the stored ids back.
        activity = Robolectric.buildActivity(GesturesSettingsActivity.class).setup().get();
        assertEquals(activity.getString(R.string.str_action_back), shown(activity, R.id.assistive_touch_setting_double_touch));
    }
}
