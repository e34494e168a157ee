/*
 * Runs BoostActivity under Robolectric in two states. In the first, no boost happened recently:
 * the screen scans, stops other installed apps in the background, blocks Back meanwhile, then
 * shows a done button and a good-state message. In the second, a saved boost timestamp puts the
 * launch inside the cooldown: the done state shows at once, nothing is stopped, and Back closes
 * the screen. The activity manager shadow records which package was stopped, and killed() reads it
 * to tell the two paths apart.
 */
package com.branonia.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.util.AppUtils;
import com.branonia.util.CooldownUtils;
import com.branonia.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The boost screen stops background apps, or shows its done state within the cooldown. */
@RunWith(RobolectricTestRunner.class)
public class BoostActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String killed() {
        // Returns the package the shadow activity manager last recorded as killed in the
        // background, or null when nothing was killed.
        return shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage();
    }

    @Test
    public void boostStopsBackgroundAppsThenShowsDone() throws Exception {
        // A package must be installed for the boost to find a background app to stop; its name is
        // what killed() must report afterwards.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        shadowOf(app.getPackageManager()).installPackage(game);

        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class).setup().get();
        View done = activity.findViewById(R.id.btOptimizeDone);
        // The ad template shows while boosting because no pro flag is stored in this test.
        assertEquals(View.VISIBLE, activity.adTemplate.getVisibility());
        activity.onBackPressed();
        assertFalse("back is blocked while boosting", activity.isFinishing());
        // Polls for at most about 4 seconds (200 rounds of 20 ms), idling the main looper each
        // round so results posted back from other threads or by delayed runnables get handled; the
        // loop ends early once the done button is visible.
        for (int i = 0; i < 200 && done.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals("com.example.game", killed());
        assertEquals(app.getString(R.string.device_in_good),
                ((TextView) activity.findViewById(R.id.tv_boosting_boosted_phone)).getText().toString());
        // The done button finishes the activity, unlike Back during the boost.
        done.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withinCooldownShowsDoneAtOnceWithoutAdsForPro() {
        // Saving the boost timestamp just before launch puts the launch inside the cooldown
        // window, so the activity skips the scan.
        CooldownUtils.saveTimestamp(app, "last_time_boost");
        // The pro flag is what hides the ad template in the cooldown state.
        PreferenceHelper.putBoolean(AppUtils.getPreferences(app), "key_assistive_touch_pro_version", true);
        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btOptimizeDone).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_optimize_scanning_app).getVisibility());
        assertEquals(View.GONE, activity.adTemplate.getVisibility());
        // Null here proves the cooldown path stopped no package.
        assertNull(killed());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
