/*
 * Gives activities a shared setup. It wraps the base context with the locale, applies the saved
 * language index and plays a fade transition. When a layout id is given, it sets that layout as
 * the content and sets up a toolbar with the title and an up arrow. onCreate then calls initData
 * before initViews, so subclasses load their data before binding views. Up navigation is sent to
 * onBackPressed, so it behaves like Back.
 */
package com.branonia.easytouch;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.google.android.ads.nativetemplates.TemplateView;
import com.branonia.locale.LocaleChanger;
import com.branonia.util.AdsManager;
import com.branonia.util.AppUtils;
import com.branonia.util.PreferenceHelper;
import com.branonia.util.dpreference.AppPreferences;

public abstract class  BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;
    protected TextView titleView;
    protected AppPreferences preferences;
    public TemplateView adView;
    /**
     * Sentinel meaning no layout. Subclasses set this field or override getContentLayoutId;
     * otherwise onCreate skips setContentView and the toolbar.
     */
    protected int contentLayoutId = -9999999;

    /**
     * Needs the content layout to contain my_toolbar with a toolbar_title inside it. It is only
     * called after setContentView.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.my_toolbar);
        titleView = toolbar.findViewById(R.id.toolbar_title);
        titleView.setText(getResources().getString(getTitleResId()));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //set status bar colour
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor only takes effect while this flag is set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    public void setHomeEnabled(boolean enabled) {
        // Does nothing when there is no action bar, for example when no toolbar was installed.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleChanger.wrapContext(newBase));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Subclasses override this to change the toolbar title text.
     */
    public int getTitleResId(){
        return R.string.app_name;
    }

    public int getContentLayoutId() {
        return contentLayoutId;
    }

    public abstract void initViews();

    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = AppUtils.getPreferences(this);
        // The default of 0 is used when nothing is saved, so index 0 must exist in
        // EasyTouchApplication.locales.
        int languageIndex = PreferenceHelper.getInt(preferences, "LOCAL_POSITION_LANGUAGE", 0);
        AppUtils.setLocale(this, EasyTouchApplication.locales.get(languageIndex));

        overridePendingTransition(R.anim.my_anim_fade_in, R.anim.my_anim_fade_out);
        if(getContentLayoutId() != -9999999) {
            setContentView(getContentLayoutId());

            setupToolbar();
        }

        initData();
        initViews();
    }

    /**
     * Needs the current layout to contain my_native_ads_template. onCreate does not call it, so
     * subclasses call it themselves.
     */
    public void loadNativeAd() {
        adView = findViewById(R.id.my_native_ads_template);
        AdsManager.getInstance(this).loadNativeAd(adView, true);
    }
}
