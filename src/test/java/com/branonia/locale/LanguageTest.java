/*
 * Walks a language change from MainActivity. An encoder choice is stored first and the service is
 * marked running. Clicking the language row opens LanguageDialogFragment, and choosing row 2
 * stores its position and label, saves the locale code, sends a start to the service and starts
 * SplashScreen. Building SplashScreen from that relaunch intent confirms its configuration now
 * uses the stored language.
 */
package com.branonia.locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.branonia.easytouch.MainActivity;
import com.branonia.easytouch.SplashScreen;
import com.branonia.service.EasyTouchService;
import com.branonia.util.AppUtils;
import com.branonia.util.PreferenceHelper;
import com.branonia.util.dpreference.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

/** The language row's dialog stores the pick, applies it and relaunches the app. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Test
    public void pickingALanguageAppliesItAndRelaunches() {
        Context app = RuntimeEnvironment.getApplication();
        AppPreferences preferences = AppUtils.getPreferences(app);
        // A recorder encoder was chosen already, so MainActivity does not look for one.
        PreferenceHelper.putInt(preferences, "SCREEN_RECORDER_VIDEO_ENCODER_POSITION", 0);
        // EasyTouchService is reported running before the pick; the start intent checked below is
        // read with this state in place.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, EasyTouchService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.assistive_touch_setting_language).performClick();
        // Idling lets the dialog fragment's transaction commit, so findFragmentByTag can find it.
        ShadowLooper.idleMainLooper();
        // The platform getFragmentManager is used, so the dialog is a framework DialogFragment,
        // not an androidx one.
        LanguageDialogFragment fragment =
                (LanguageDialogFragment) main.getFragmentManager().findFragmentByTag("Local_dialog");
        DialogInterface dialog = fragment.getDialog();
        // Calling onClick with row 2 runs the same path a tap on that row would.
        fragment.onClick(dialog, 2); // Français

        // Position and label go into AppPreferences, so both are read back through
        // PreferenceHelper with the same keys.
        assertEquals(2, PreferenceHelper.getInt(preferences, "LOCAL_POSITION_LANGUAGE", 0));
        assertEquals("Français", PreferenceHelper.getString(preferences, "LOCAL_VALUE_LANGUAGE", ""));
        // The locale code is kept in a separate shared preferences file; the relaunched screen
        // below shows that language.
        assertEquals("fr", app.getSharedPreferences("LocaleChanger.LocalePersistence", 0)
                .getString("language", ""));
        Intent relaunch = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), relaunch.getComponent().getClassName());
        assertEquals("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.action.startforeground",
                shadowOf(main.getApplication()).getNextStartedService().getAction());

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, relaunch).setup().get();
        // get(0) is the primary locale of the relaunched screen's resources, built from the stored
        // code.
        assertEquals("fr", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
