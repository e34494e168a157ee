/*
 * Checks the launcher path. The launch intent for the package must target SplashScreen. The splash
 * applies the stored language position to its resources, shows the app name, and after its delay
 * starts MainActivity and finishes. The delay is checked by moving the main looper clock forward
 * in two steps. A small BaseActivity subclass with empty hooks also checks that a screen without a
 * layout ends up with a null toolbar.
 */
package com.branonia.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.util.AppUtils;
import com.branonia.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The launcher applies the saved language, shows the splash, then opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashAppliesSavedLanguageThenOpensMainAfterItsDelay() {
        Context app = RuntimeEnvironment.getApplication();
        // The Robolectric application must be the app's own Application class, so any setup it
        // does at creation has already run.
        assertTrue(app instanceof EasyTouchApplication);
        // The stored language position 3 must make the splash resources use the language asserted
        // below.
        PreferenceHelper.putInt(AppUtils.getPreferences(app), "LOCAL_POSITION_LANGUAGE", 3);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        assertEquals("de", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(splash.getString(R.string.app_name),
                ((TextView) splash.findViewById(R.id.tv_splash_app_name)).getText().toString());

        // No start after 4 seconds, then MainActivity after one more, puts the splash delay above
        // 4 seconds and at most 5.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** A screen that keeps the no-layout sentinel. */
    public static class NoLayoutScreen extends BaseActivity {
        /**
         * Empty hooks keep this screen without any views, so the toolbar check sees only what
         * BaseActivity sets up on its own.
         */
        @Override
        public void initViews() {
        }

        @Override
        public void initData() {
        }
    }

    @Test
    public void screenWithoutALayoutStartsWithoutAToolbar() {
        // The toolbar field must stay null when no layout is inflated.
        assertNull(Robolectric.buildActivity(NoLayoutScreen.class).setup().get().toolbar);
    }
}
