/*
 * Serves as the app's main settings screen. It links each settings card to its screen or dialog,
 * and a switch starts and stops the floating overlay service, gated on the draw-over-apps
 * permission. initData loads preferences, purchases, encoder defaults and first-run dialogs.
 * initViews binds the views and starts a background remote-config fetch whose result may raise an
 * update dialog on the UI thread. The shared preferences object keeps state across these steps and
 * across launches, such as a launch counter, the chosen language and one-time dialog flags. A
 * purchase starts in the VIP dialog and comes back through PurchaseManager's listener, which hides
 * the upgrade items.
 */
package com.branonia.easytouch;

import android.app.FragmentManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.animation.ActivityTransitions;
import com.branonia.billing.PurchaseManager;
import com.branonia.dialogs.ButtonClickListener;
import com.branonia.dialogs.DefaultDialog;
import com.branonia.dialogs.DonateDialog;
import com.branonia.dialogs.ReviewDialog;
import com.branonia.locale.LanguageDialogFragment;
import com.branonia.locale.LocaleChanger;
import com.branonia.screenrecorder.RecorderScreenActivity;
import com.branonia.service.EasyTouchDeviceAdminReceiver;
import com.branonia.service.EasyTouchService;
import com.branonia.util.AdsManager;
import com.branonia.util.AppUtils;
import com.branonia.util.OemUtils;
import com.branonia.util.PreferenceHelper;
import com.branonia.util.RateHelper;
import com.branonia.widget.ControlCenterSettingItem;
import com.branonia.widget.SwitchButton;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private CardView floatingIconCard;
    private CardView floatingMenuCard;
    private CardView gesturesCard;
    private CardView recorderCard;
    private CardView adsCard;

    private EasyTouchApplication app;
    private String logTag = "MainActivity-------";
    private SwitchButton serviceSwitch;
    /**
     * Passed to startActivityForResult when the overlay permission screen opens. onActivityResult
     * only calls super, so the permission is checked again in onResume instead of being read from
     * this result.
     */
    private int overlayRequestCode = 9988;

    /**
     * Created in initData with the purchase listener. onPurchaseClicked uses it to start the
     * purchase flow.
     */
    public PurchaseManager billingManager;
    private ControlCenterSettingItem donateSetting;
    private ControlCenterSettingItem ratingSetting;
    private ControlCenterSettingItem privacySetting;
    private ControlCenterSettingItem languageSetting;
    private ControlCenterSettingItem reportSetting;
    private ControlCenterSettingItem uninstallSetting;
    private ControlCenterSettingItem initSetting;

    /**
     * Runs when the upgrade button of the dialog built in showVipDialog is pressed. The outcome
     * comes back through the PurchaseListener set up in initData.
     */
    private void onPurchaseClicked(DialogInterface dialogInterface, int which) {
        billingManager.launchPurchaseFlow();
    }


    private void onServiceSwitchChanged(SwitchButton switchButton, boolean isCheck) {
        // SDK_INT greater than M means Android N and later. Android M itself takes the else branch
        // and needs no overlay check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            // With the permission granted, the switch starts or stops the service directly. This
            // branch does not write SAVE_ENABLE_SERVICE.
            if (Settings.canDrawOverlays(getApplicationContext())) {
                if (isCheck) {
                    startOverlayService();
                } else {
                    stopOverlayService();
                }
            } else {
                // Without permission to draw over other applications,
                // open the system settings to grant it.
                try {
                    // The "package:" URI makes the settings screen open on this app's own entry
                    // instead of the full list of apps.
                    Intent intent = new Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + MainActivity.this.getPackageName())
                    );
                    startActivityForResult(intent, overlayRequestCode);
                    // The guide shows over the permission screen and tells the user what to turn on.
                    startActivity(new Intent(this, GuideOverlayActivity.class));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(
                            MainActivity.this, getString(R.string.application_not_found), Toast.LENGTH_LONG
                    ).show();
                }
            }
        } else {
            try {
                // Sets the switch to the requested state and ignores any exception the switch
                // throws.
                serviceSwitch.setChecked(isCheck);
            } catch (Exception e) {
            }
            if (isCheck) {
                startOverlayService();
                // SAVE_ENABLE_SERVICE records the choice as 1 or 0. Only this pre-N branch writes
                // it.
                PreferenceHelper.putInt(preferences, "SAVE_ENABLE_SERVICE", 1);
            } else {
                stopOverlayService();
                PreferenceHelper.putInt(preferences, "SAVE_ENABLE_SERVICE", 0);
            }
        }
    }

    /**
     * onResume uses this to show the real service state without calling the change handler's
     * permission logic itself. Any exception from the switch is ignored.
     */
    private void setServiceSwitchChecked(boolean isServiceEnabled) {
        try {
            serviceSwitch.setChecked(isServiceEnabled);
        } catch (Exception e) {
        }
    }

    /**
     * position indexes EasyTouchApplication.locales and is stored as LOCAL_POSITION_LANGUAGE. Picking
     * the stored language does nothing. Otherwise the app relaunches through SplashScreen and this
     * activity finishes, so the new locale applies to fresh views.
     */
    private void onLanguageSelected(DialogInterface dialogInterface, int position) {
        if (position != PreferenceHelper.getInt(preferences,
                "LOCAL_POSITION_LANGUAGE", 0)) {
            PreferenceHelper.putInt(preferences, "LOCAL_POSITION_LANGUAGE", position);
            // Flag that tells other code the locale changed. It is only set here.
            PreferenceHelper.putInt(preferences, "UPDATE_DATA_WHEN_CHANGE_LOCATION", 1);
            updateLanguageSetting();

            LocaleChanger.setLocale(EasyTouchApplication.locales.get(position));
            startActivity(new Intent(this, SplashScreen.class));

            // Only a service that is already running gets the start action again, so changing the
            // language never starts the overlay by itself.
            if (AppUtils.isServiceRunning(app, EasyTouchService.class)) {
                Intent startIntent = new Intent(this, EasyTouchService.class);
                startIntent.setAction("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.action.startforeground");
                startService(startIntent);
            }
            // Finishing after starting SplashScreen leaves no copy of this screen built with the
            // old locale.
            this.finish();
        }
    }


    private void showUpdateDialog(final String state, final String newPackage) {
        DefaultDialog defaultDialog = new DefaultDialog(this);
        defaultDialog.setTitle(R.string.str_install_new_app);
        defaultDialog.setMessage(getString(R.string.str_install_new_app_2nd));
        defaultDialog.setLeftButtonText(R.string.rta_dialog_cancel);
        defaultDialog.setRightButtonText(R.string.text_update);
        defaultDialog.setButtonListener(new ButtonClickListener() {
            @Override
            public void onLeftClick() {
                // Only a "suspended" state makes Cancel close the screen. For "normal", Cancel
                // just dismisses the dialog.
                if (state.equalsIgnoreCase("suspended")) {
                    finish();
                }
            }

            @Override
            public void onRightClick() {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                // The market: scheme opens the store listing for the package that checkAppUpdate
                // picked.
                goToMarket.setData(Uri.parse("market://details?id=" + newPackage));
                startActivity(goToMarket);
            }
        });

        defaultDialog.show();
    }

    /**
     * Runs on the worker thread started by fetchRemoteConfig, because execute() blocks. Any
     * network, parsing or missing-key failure is only printed. If a key read before
     * fullAdsEnabled fails, fullAdsEnabled keeps its old value.
     */
    private void checkAppUpdate(final OkHttpClient client, final Request request) {
        try {
            Response response = client.newCall(request).execute();
            final String jsonString = response.body().string();

            JSONObject jsonObject = new JSONObject(jsonString);
            final int currentVersionCode = jsonObject.getInt("app_current_version_code");
            final String appCurrentState = jsonObject.getString("app_current_state");
            final String appNewPackageIfSuspended = jsonObject.getString("app_new_package_if_app_was_suspended");
            final boolean shouldShowUpdatePopup = jsonObject.getString("app_should_show_update_popup").equalsIgnoreCase("true");
            // Stored in a static field, so other code reads the new ad setting once this worker
            // thread has set it.
            AppUtils.fullAdsEnabled = jsonObject.getString("app_should_show_full_ads").equalsIgnoreCase("true");
            boolean shouldShowDialog;

            // With state "normal" the store link points at this app's own package. Any other state
            // uses the package named in the suspended-app field of the config.
            final String newPackage = (appCurrentState.equalsIgnoreCase("normal")) ? "cleanerstudio.easytouch.assistivetouch.virtualhomebutton" : appNewPackageIfSuspended;

            if(appCurrentState.equalsIgnoreCase("normal")) {
                // Example: state "normal", popup "true" and version code 25 give 21 < 25, so the
                // dialog shows. A version code of 21 or less, or popup "false", shows nothing. Any
                // state other than "normal" always shows the dialog.
                shouldShowDialog = shouldShowUpdatePopup && 21 < currentVersionCode;
            } else {
                shouldShowDialog = true;
            }

            if(shouldShowDialog) {
                // The response arrives off the main thread, so the dialog has to be built on the
                // UI thread, and only while this screen is still open.
                this.runOnUiThread(() -> {
                    if (!isFinishing() && !isDestroyed()) {
                        showUpdateDialog(appCurrentState, newPackage);
                    }
                });
            }


        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {

        // This is the root screen, so the toolbar shows no home or up arrow.
        setHomeEnabled(false);

        initSetting = findViewById(R.id.assistive_touch_setting_init);
        // The item shows the device maker's name. It is visible only when OemUtils.isOemDevice()
        // is true.
        initSetting.setContentText(Build.MANUFACTURER);
        if (OemUtils.isOemDevice()) {
            initSetting.setVisibility(View.VISIBLE);
        } else {
            initSetting.setVisibility(View.GONE);
        }

        languageSetting = findViewById(R.id.assistive_touch_setting_language);
        floatingIconCard = findViewById(R.id.assistive_touch_setting_floating_icon);
        floatingMenuCard = findViewById(R.id.assistive_touch_setting_floating_menu);
        gesturesCard = findViewById(R.id.assistive_touch_setting_gestures);
        recorderCard = findViewById(R.id.assistive_touch_setting_recorder);
        adsCard = findViewById(R.id.inner_ads_container);

        // The ads card promotes a fixed companion package. It is hidden when that package has a
        // launch intent, meaning it is installed.
        if(isSmartToolInstalled()) {
            adsCard.setVisibility(View.GONE);
        } else {
            adsCard.setVisibility(View.VISIBLE);
        }

        privacySetting = findViewById(R.id.assistive_touch_setting_privacy);

        donateSetting = findViewById(R.id.assistive_touch_setting_donate);

        ratingSetting = findViewById(R.id.assistive_touch_setting_rating);

        reportSetting = findViewById(R.id.assistive_touch_setting_report);

        uninstallSetting = findViewById(R.id.assistive_touch_setting_uninstall);

        initSetting.setOnClickListener(this);
        languageSetting.setOnClickListener(this);
        floatingIconCard.setOnClickListener(this);
        floatingMenuCard.setOnClickListener(this);
        gesturesCard.setOnClickListener(this);
        recorderCard.setOnClickListener(this);
        adsCard.setOnClickListener(this);
        privacySetting.setOnClickListener(this);
        donateSetting.setOnClickListener(this);
        ratingSetting.setOnClickListener(this);
        reportSetting.setOnClickListener(this);
        uninstallSetting.setOnClickListener(this);

        // The switch belongs to the enable-service item. Every change goes through
        // onServiceSwitchChanged, which checks the overlay permission first.
        serviceSwitch = ((ControlCenterSettingItem) findViewById(R.id.assistive_touch_setting_enable_service)).getSwitchBtn();
        serviceSwitch.setOnCheckedChangeListener((switchButton, isChecked) -> {
            onServiceSwitchChanged(switchButton, isChecked);
        });

        // For pro users this removes the donate item at startup. After a purchase it is called
        // again from the purchase listener.
        hideUpgradeItems();
        updateLanguageSetting();
        loadNativeAd();

        // Runs in the background. Views bound above may later receive an update dialog posted from
        // that thread.
        fetchRemoteConfig();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back shows the review dialog instead of leaving while RateHelper says to ask and the
        // user has not given five stars. Otherwise the screen closes normally.
        if (RateHelper.shouldAskForRating(this) &&
                !PreferenceHelper.getBoolean(preferences, "is_user_rate_app_five_star", false)) {
            showReviewDialog(ReviewDialog.QuitMode.MODE_BACK);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.inner_ads_container:
                // Opens the same companion package whose presence hides this card in initViews.
                AppUtils.openApp(this, "smarttool.cleanmaster.batterysaver.phonebooster.phoneoptimizer");
                break;

            case R.id.assistive_touch_setting_init:
                intent = new Intent(this, InitialSettingsActivity.class);
                startActivity(intent);
                ActivityTransitions.slideIn(this);
                break;
            case R.id.assistive_touch_setting_floating_icon:
                intent = new Intent(this, IconSettingsActivity.class);
                startActivity(intent);
                ActivityTransitions.slideIn(this);
                break;
            case R.id.assistive_touch_setting_floating_menu:
                intent = new Intent(this, FloatingMenuSettingsActivity.class);
                startActivity(intent);
                ActivityTransitions.slideIn(this);
                break;
            case R.id.assistive_touch_setting_gestures:
                intent = new Intent(this, GesturesSettingsActivity.class);
                startActivity(intent);
                ActivityTransitions.slideIn(this);
                break;
            case R.id.assistive_touch_setting_recorder:
                // Without write-storage permission, the recorder stays closed. A non-cancelable
                // dialog explains why, and its right button opens RequestPermissionActivity with
                // the storage action.
                if (!AppUtils.hasWriteStoragePermission(this)) {
                    DefaultDialog defaultDialog = new DefaultDialog(this);
                    defaultDialog.setCancelable(false);
                    defaultDialog.setTitleText(R.string.str_grant_permission);
                    defaultDialog.setMessage(getString(R.string.using_your_mic_to_record_audio));

                    ButtonClickListener listener = new ButtonClickListener() {
                        @Override
                        public void onLeftClick() {

                        }

                        @Override
                        public void onRightClick() {
                            Intent goToIntent = new Intent(MainActivity.this, RequestPermissionActivity.class);
                            // NEW_TASK with SINGLE_TOP lets a RequestPermissionActivity already on
                            // top be reused instead of stacking another one.
                            goToIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            goToIntent.setAction("INTENT_EXTRA_GRANT_STORAGE_PERMISSION");
                            MainActivity.this.startActivity(goToIntent);
                        }
                    };

                    defaultDialog.setButtonListener(listener);
                    defaultDialog.show();
                } else {
                    intent = new Intent(this, RecorderScreenActivity.class);
                    startActivity(intent);
                    ActivityTransitions.slideIn(this);
                }

                break;

            case R.id.assistive_touch_setting_language:
                FragmentManager manager = getFragmentManager();
                LanguageDialogFragment languageDialogFragment = new LanguageDialogFragment();
                // The chosen position goes to onLanguageSelected, which may relaunch the app.
                languageDialogFragment.setClickListener((dialogInterface, i)
                        -> onLanguageSelected(dialogInterface, i));
                languageDialogFragment.show(manager, "Local_dialog");
                break;
            case R.id.assistive_touch_setting_privacy:
                AppUtils.openPrivacyPolicy(this);
                break;
            case R.id.assistive_touch_setting_donate:
                showVipDialog();
                break;
            case R.id.assistive_touch_setting_rating:
                showReviewDialog(ReviewDialog.QuitMode.MODE_NAVIGATION_MENU);
                break;
            case R.id.assistive_touch_setting_report:
                AppUtils.reportIssue(this);
                break;
            case R.id.assistive_touch_setting_uninstall:
                // The first confirmation. uninstallApp then removes device admin and asks a second
                // time before opening the system uninstaller.
                DefaultDialog defaultDialog = new DefaultDialog(this);
                defaultDialog.setTitle(R.string.app_name);
                defaultDialog.setMessage(getString(R.string.str_uninstall_dialog));

                ButtonClickListener listener = new ButtonClickListener() {
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onRightClick() {
                        uninstallApp();
                    }
                };
                defaultDialog.setButtonListener(listener);
                defaultDialog.show();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The remove-ads menu exists only for non-pro users. hideUpgradeItems removes it after a
        // purchase.
        if (!AppUtils.isProVersion(preferences)) {
            getMenuInflater().inflate(R.menu.settings_activity_menu, menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Launch counter that starts at 1 and goes up by one each time this screen is destroyed.
        // Example: a fresh install reads 1, so initData shows no full ad. After the first destroy
        // it stores 2, and from the next launch initData shows one.
        int totalTimeUseApp = PreferenceHelper.getInt(preferences, "total_time_use_app", 1);
        totalTimeUseApp += 1;
        PreferenceHelper.putInt(preferences, "total_time_use_app", totalTimeUseApp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // The remove-ads item opens the same VIP dialog as the donate card.
        if (menuItem.getItemId() == R.id.action_remove_ads) {
            showVipDialog();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The switch shows "on" only when the service runs and, on N and later, the overlay
        // permission is also granted. Example: if the permission was revoked while the service
        // ran, canDrawOverlays returns false and the switch shows off.
        boolean isServiceEnabled = AppUtils.isServiceRunning(this, EasyTouchService.class);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            isServiceEnabled = Settings.canDrawOverlays(getApplicationContext()) && isServiceEnabled;
        }

        setServiceSwitchChecked(isServiceEnabled);
    }


    @Override
    public void initData() {
        // Every preference read in this activity uses this object, including initViews, the
        // dialogs and onDestroy.
        preferences = AppUtils.getPreferences(this);

        // Uses the same counter that onDestroy increments, so the first launch never shows a full
        // ad.
        if (PreferenceHelper.getInt(preferences, "total_time_use_app", 1) > 1) {
            AdsManager.getInstance(this).showFullAd();
        }
        // Listener for purchase results.
        PurchaseManager.PurchaseListener purchasesUpdatedListener =
                new PurchaseManager.PurchaseListener() {
                    @Override
                    public void onPurchased() {
                        // After a purchase, a thank-you dialog opens, the ad view is hidden, and
                        // the donate item and remove-ads menu item are removed.
                        showIosDialog();
                        hideAds();
                        hideUpgradeItems();
                    }

                    @Override
                    public void onCancelled() {
                        Toast.makeText(MainActivity.this, "Purchase fail!", Toast.LENGTH_SHORT).show();
                    }
                };

        // One PurchaseManager per activity, tied to the listener above.
        billingManager = new PurchaseManager(this, purchasesUpdatedListener);

        app = (EasyTouchApplication) getApplicationContext();

        // Find the available media encoders if none has been chosen yet.
        if (PreferenceHelper.getInt(preferences,
                "SCREEN_RECORDER_VIDEO_ENCODER_POSITION", -1) == -1) {
            AppUtils.queryEncoders("video/avc", infos -> saveVideoEncoder(infos));
            AppUtils.queryEncoders("audio/mp4a-latm", infos -> saveAudioEncoder(infos));
        }

        // The tip shows only below Android P and only until one of its buttons clears
        // IS_FIRST_TIME_LAUNCH_APP. The dialog cannot be cancelled, so it stays open until a
        // button is pressed.
        if (PreferenceHelper.getBoolean(preferences,
                "IS_FIRST_TIME_LAUNCH_APP", true)
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            showPermissionTipDialog();
        }

        showPopupPermissionDialog();
    }

    private void showPopupPermissionDialog() {
        // Shown only when OemUtils.isMiui11Plus() is true and the user has not yet pressed the
        // dialog's right button.
        if (OemUtils.isMiui11Plus()
                && !PreferenceHelper.getBoolean(preferences, "KEY_IS_USER_ACCEPT_DISPLAY_POPUP_FROM_BACKGROUND_PERMISSION", false)) {
            DefaultDialog defaultDialog = new DefaultDialog(this);
            defaultDialog.setCancelable(false);
            defaultDialog.setTitleText(R.string.str_grant_permission);
            defaultDialog.setMessage(getString(R.string.str_enable_display_popup_from_background));
            defaultDialog.setIcon(R.drawable.img_display_popup_permission);

            ButtonClickListener listener = new ButtonClickListener() {
                @Override
                public void onLeftClick() {}

                @Override
                public void onRightClick() {
                    // The flag is saved before the editor opens, so the dialog does not come back
                    // even if the user leaves without granting anything. The left button leaves
                    // the flag false, so the dialog appears again on the next initData.
                    PreferenceHelper.putBoolean(preferences, "KEY_IS_USER_ACCEPT_DISPLAY_POPUP_FROM_BACKGROUND_PERMISSION", true);

                    // An explicit intent to the device's own permission editor, with this app's
                    // package passed as the extra.
                    Intent i = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    i.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                    i.putExtra("extra_pkgname", getPackageName());
                    startActivity(i);
                }
            };

            defaultDialog.setButtonListener(listener);
            defaultDialog.show();
        }
    }

    private boolean isSmartToolInstalled() {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity.
        Intent intent = getPackageManager().getLaunchIntentForPackage("smarttool.cleanmaster.batterysaver.phonebooster.phoneoptimizer");
        return !(intent == null);
    }

    private void showPermissionTipDialog() {
        DefaultDialog defaultDialog = new DefaultDialog(this);
        defaultDialog.setCancelable(false);
        defaultDialog.setTitleText(R.string.app_name);
        defaultDialog.setMessage(getString(R.string.extra_show_permission_tip_content));
        defaultDialog.setButtonMode(DefaultDialog.ButtonMode.ONE_BUTTON);
        defaultDialog.setRightButtonText(R.string.i_got_it);
        defaultDialog.setButtonListener(new ButtonClickListener() {
            @Override
            public void onLeftClick() {
                PreferenceHelper.putBoolean(preferences,
                        "IS_FIRST_TIME_LAUNCH_APP",
                        false);
            }

            @Override
            public void onRightClick() {
                PreferenceHelper.putBoolean(preferences,
                        "IS_FIRST_TIME_LAUNCH_APP",
                        false);
            }
        });

        defaultDialog.show();
    }

    private void saveVideoEncoder(MediaCodecInfo[] infos) {
        // Stores the first codec name returned for the type as the default encoder.
        PreferenceHelper.putString(preferences, "SCREEN_RECORDER_VIDEO_ENCODER", AppUtils.getCodecNames(infos)[0]);
    }

    private void saveAudioEncoder(MediaCodecInfo[] infos) {
        PreferenceHelper.putString(preferences, "SCREEN_RECORDER_AUDIO_ENCODER", AppUtils.getCodecNames(infos)[0]);
    }




    /**
     * Informational dialog with one button. Both handlers are empty, so pressing the button only
     * closes the dialog.
     */
    public void showIosDialog() {
        DefaultDialog defaultDialog = new DefaultDialog(this);
        defaultDialog.setTitle(R.string.app_name);
        defaultDialog.setMessage(getString(R.string.ios_dialog_content));
        defaultDialog.setButtonMode(DefaultDialog.ButtonMode.ONE_BUTTON);

        ButtonClickListener listener = new ButtonClickListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
            }
        };

        defaultDialog.setButtonListener(listener);
        defaultDialog.show();
    }

    public void showReviewDialog(ReviewDialog.QuitMode quitMode) {
        ReviewDialog reviewDialog = new ReviewDialog(this);
        // quitMode tells the review dialog whether it was opened by Back or from the rating menu
        // item.
        reviewDialog.quitMode = quitMode;
        reviewDialog.show();
    }


    public void hideUpgradeItems() {
        try {
            // Changes visibility only for pro users. Nothing here shows these items again. Any
            // exception is printed and ignored.
            if (AppUtils.isProVersion(preferences)) {
                donateSetting.setVisibility(View.GONE);
                if (toolbar != null && toolbar.getMenu() != null && toolbar.getMenu().findItem(R.id.action_remove_ads) != null) {
                    toolbar.getMenu().removeItem(R.id.action_remove_ads);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateLanguageSetting() {
        // Shows the stored language name, or "English" when none is stored. onLanguageSelected
        // stores only the position, not this name.
        String languageName = PreferenceHelper.getString(preferences, "LOCAL_VALUE_LANGUAGE", "English");
        languageSetting.setContentText(languageName);
    }


    public void startOverlayService() {
        Intent startIntent = new Intent(this, EasyTouchService.class);
        // Start and stop both go through startService with different actions, so the service
        // handles its own foreground state.
        startIntent.setAction("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.action.startforeground");
        startService(startIntent);
    }

    public void stopOverlayService() {
        Intent stopIntent = new Intent(this, EasyTouchService.class);
        stopIntent.setAction("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.action.stopforeground");
        startService(stopIntent);
    }

    /**
     * A new client is built per call. The blocking request runs off the main thread. The address
     * can be replaced through the REMOTE_CONFIG_URL preference.
     */
    public void fetchRemoteConfig() {
        final OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(PreferenceHelper.getString(preferences, "REMOTE_CONFIG_URL",
                        "https://config.example/resource/raw/master/smart_tool_store_new_assistive_touch.json"))
                .build();

        // The thread handle is not kept. Its only visible effects are the static ads flag and the
        // update dialog posted back to the UI thread.
        new Thread(() -> checkAppUpdate(client, request))
                .start();
    }

    public void hideAds() {
        // adView is null when no ad view was set up, so this does nothing then.
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    public void uninstallApp() {
        ComponentName cmpName = new ComponentName(this, EasyTouchDeviceAdminReceiver.class);
        DevicePolicyManager devicePolicy = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Android does not allow an app with an active device admin to be uninstalled, so the
        // admin role is removed before the user is asked again.
        devicePolicy.removeActiveAdmin(cmpName);
        Toast.makeText(this, "Lock screen has been disabled", Toast.LENGTH_LONG).show();

        DefaultDialog defaultDialog = new DefaultDialog(this);
        defaultDialog.setTitle(R.string.app_name);
        defaultDialog.setMessage(getString(R.string.str_uninstall_dialog));

        ButtonClickListener listener = new ButtonClickListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                openUninstallIntent();
            }
        };

        defaultDialog.setButtonListener(listener);
        defaultDialog.show();
    }

    public void openUninstallIntent() {
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
        // ACTION_DELETE with this app's "package:" URI opens the system uninstall confirmation.
        uninstallIntent.setData(Uri.parse("package:" + this.getPackageName()));
        startActivity(uninstallIntent);
    }

    private void showVipDialog() {
        new DonateDialog
                .Builder
                (this)

                .setMessage(getString(R.string.str_vip_content))
                .setButton(getResources().getString(R.string.str_upgrade),
                        (dialog, which) -> onPurchaseClicked(dialog, which))
                .show();
    }

    enum TouchMode {
        SINGLE_TOUCH, DOUBLE_TOUCH, LONG_PRESS;
    }
}
