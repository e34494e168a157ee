/*
 * Robolectric tests that build a row for one position and then rebind the same view to another.
 * The action test holds back background icon loads until after the rebind, so any late result
 * lands on the reused row.
 */
package com.branonia.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.action.ActionCatalog;
import com.branonia.datamodel.AppEntry;
import com.branonia.easytouch.EasyTouchApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

/** A row view reused for another position shows that position's entry alone. */
@RunWith(RobolectricTestRunner.class)
public class RecycledRowTest {
    private final EasyTouchApplication app = (EasyTouchApplication) RuntimeEnvironment.getApplication();

    @Test
    public void lateIconLoadLeavesARowReusedForAnotherAction() {
        ArrayList<Runnable> loads = new ArrayList<>();
        // AsyncTask work is queued into loads instead of running, so the load for position 0 can
        // be released after its view is reused.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        // The package name is not installed, so this entry stands for a removed app.
        AppEntry removedApp = new AppEntry(2000, "Gone", "");
        removedApp.setPackageName("com.example.gone");
        ActionAdapter adapter = new ActionAdapter(app, 0, new ArrayList<>(Arrays.asList(removedApp, ActionCatalog.home)));

        View row = adapter.getView(0, null, null);
        adapter.getView(1, row, null);
        // The queued loads run first, and then idling the main looper delivers their posted
        // results before the assertion.
        loads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        // The reused row shows position 1's entry; whatever the delayed load for position 0 posts
        // must leave this text view visible.
        assertEquals(View.VISIBLE, row.findViewById(R.id.custom_button_layout_text).getVisibility());
        // The app's entry still gives way to the add slot.
        assertEquals(ActionCatalog.add, adapter.getItem(0));
    }

    @Test
    public void onlyTheChosenColourIsChecked() {
        // Uses the application's own colours and chosen index, so the test relies on chosen + 1
        // being a valid position, that is, on the chosen colour not being the last.
        ColorAdapter adapter = new ColorAdapter(app, 0, app.getColorList());
        int chosen = app.getBackgroundColorIndex();
        View swatch = adapter.getView(chosen, null, null);
        View check = swatch.findViewById(R.id.item_background_color_check);
        assertEquals(View.VISIBLE, check.getVisibility());
        // Rebinding the same swatch view to the next colour must hide the check it showed before.
        adapter.getView(chosen + 1, swatch, null);
        assertEquals(View.GONE, check.getVisibility());
    }
}
