/*
 * Shows a full-screen splash with an animated app name and a loading animation. It applies the
 * saved locale, sets AppUtils.featureEnabled from the pro-version state and creates the AdsManager
 * instance early. Two delayed tasks share one Handler: the zoom-out starts at 4500 ms and the move
 * to MainActivity at 5000 ms, so the zoom-out plays during the last half second. onDestroy removes
 * both tasks.
 */
package com.branonia.easytouch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.airbnb.lottie.LottieAnimationView;
import com.branonia.locale.LocaleChanger;
import com.branonia.util.AdsManager;
import com.branonia.util.AppUtils;
import com.branonia.util.PreferenceHelper;
import com.branonia.util.dpreference.AppPreferences;

public class SplashScreen extends Activity {

    private LottieAnimationView loadingAnimation;
    private TextView appNameView;
    /**
     * The handler is created with the activity on the main thread, so the delayed tasks run on the
     * main thread where views can be touched.
     */
    private final Handler handler = new Handler();

    private void animateAppName() {
        Animation anim_top_down = AnimationUtils.loadAnimation(this, R.anim.anim_top_down);
        appNameView.setAnimation(anim_top_down);
    }

    private void startZoomOutAnimations() {
        Animation anim_zoom_out_bot_up = AnimationUtils.loadAnimation(this, R.anim.anim_object_zoom_out);
        // Each view gets its own Animation instance because an Animation keeps its own timing
        // state.
        Animation anim_zoom_out_top_down = AnimationUtils.loadAnimation(this, R.anim.anim_object_zoom_out);
        // Lottie's own playback is stopped before the view-level zoom starts.
        loadingAnimation.cancelAnimation();
        loadingAnimation.startAnimation(anim_zoom_out_bot_up);
        appNameView.startAnimation(anim_zoom_out_top_down);
    }

    private void goToMainActivity() {
        Intent mainActivityIntent = new Intent(SplashScreen.this, MainActivity.class);
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |  Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(mainActivityIntent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishing here means Back from MainActivity does not return to the splash.
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleChanger.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AppPreferences preferences = AppUtils.getPreferences(SplashScreen.this);
        // Index 0 is used when no language was saved, so it must be a valid position in
        // EasyTouchApplication.locales.
        int languageIndex = PreferenceHelper.getInt(preferences, "LOCAL_POSITION_LANGUAGE", 0);
        AppUtils.setLocale(this, EasyTouchApplication.locales.get(languageIndex));
        // Window features have to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splashscreen);

        appNameView = findViewById(R.id.tv_splash_app_name);
        loadingAnimation = findViewById(R.id.splash_loading_animation);

        animateAppName();

        // Features are enabled only when the saved preferences do not mark the pro version.
        AppUtils.featureEnabled = !AppUtils.isProVersion(AppUtils.getPreferences(this));
        // The returned instance is not used; the call only creates the shared AdsManager early.
        AdsManager.getInstance(SplashScreen.this);
        handler.postDelayed(() -> {
            goToMainActivity();
        }, 5000);

        handler.postDelayed(() -> {
            startZoomOutAnimations();
        }, 4500);
    }

    @Override
    protected void onDestroy() {
        // A splash left early, by Back, opens nothing later.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
