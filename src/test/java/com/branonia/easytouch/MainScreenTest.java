/*
 * Exercises MainActivity in five areas. The remote config update prompt is served by a
 * MockWebServer that each test starts and shuts down. The premium purchase flow is driven by
 * billing broadcasts. Rating uses the review dialog, and the link rows and uninstall button each
 * start their intents. Helpers share one pattern: act, idle the main looper, then read the newest
 * dialog from ShadowDialog or pop the newest started activity from the application. Preferences
 * are reached through the same AppPreferences instance the app uses, so values stored before
 * launch steer what the activity shows.
 */
package com.branonia.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.dialogs.DefaultDialog;
import com.branonia.dialogs.DonateDialog;
import com.branonia.dialogs.ReviewDialog;
import com.branonia.service.EasyTouchDeviceAdminReceiver;
import com.branonia.util.AppUtils;
import com.branonia.util.PreferenceHelper;
import com.branonia.util.dpreference.AppPreferences;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** MainActivity: update prompt, premium, rating, link rows, ads. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Product id whose successful purchase makes the app pro; purchases of any other id are
     * ignored.
     */
    private static final String PREMIUM = "super_assistive_touch_upgrade_premium";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppUtils.getPreferences(app);
    /**
     * Serves the remote config; the server gets a fresh port per test, and its URL is stored
     * before each launch.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // Stored before launch so MainActivity fetches its config from the mock server.
        PreferenceHelper.putString(prefs, "REMOTE_CONFIG_URL", server.url("/config.json").toString());
        // Encoders were already chosen, so the launch does not look for them.
        PreferenceHelper.putInt(prefs, "SCREEN_RECORDER_VIDEO_ENCODER_POSITION", 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles once after setup so work posted during launch has run before the caller asserts.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int id) {
        // Idles after each click, because the dialogs post their follow-up work to the main
        // looper.
        dialog.findViewById(id).performClick();
        idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    // ---- update prompt ----

    private DefaultDialog updatePrompt(String state, int code, String popup) throws Exception {
        // The default stays on the screen, so the reply arrives at once.
        return updatePrompt(state, code, popup, false);
    }

    /**
     * Serves the config and returns the update dialog once the worker is done, or null. The
     * screen may be left before the reply, which then comes a second late.
     */
    private DefaultDialog updatePrompt(String state, int code, String popup, boolean leave) throws Exception {
        // The JSON carries the version code, state and popup flag under test. full ads is always
        // true, so the worker's completion shows up in AppUtils.fullAdsEnabled. When leaving, the
        // reply headers are held back one second.
        server.enqueue(new MockResponse().setBody("{\"app_current_version_code\":" + code
                + ",\"app_current_state\":\"" + state + "\",\"app_new_package_if_app_was_suspended\":\"new.app\""
                + ",\"app_should_show_update_popup\":\"" + popup + "\",\"app_should_show_full_ads\":\"true\"}")
                .setHeadersDelay(leave ? 1 : 0, TimeUnit.SECONDS));
        // Reset before each launch so the wait below only ends on this launch's fetch, even when
        // one test calls this several times.
        AppUtils.fullAdsEnabled = false;
        MainActivity activity = launch();
        if (leave) {
            activity.finish();
        }
        // Fails unless the launch requested the config path within 5 seconds.
        assertEquals("/config.json", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        // Waits at most about 2 seconds (100 rounds of 20 ms) for the background worker to apply
        // the config.
        for (int i = 0; i < 100 && !AppUtils.fullAdsEnabled; i++) {
            Thread.sleep(20);
        }
        assertTrue(AppUtils.fullAdsEnabled);
        // A short sleep and an idle let a dialog posted from the worker reach the main thread
        // before the search.
        Thread.sleep(100);
        idle();
        // Dialogs from earlier calls stay in the shown list, so only a DefaultDialog that is still
        // showing and has the install-new-app title counts; none found yields null.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof DefaultDialog && d.isShowing() && app.getString(R.string.str_install_new_app)
                    .equals(text(d, R.id.dialog_default_new_title))) {
                return (DefaultDialog) d;
            }
        }
        return null;
    }

    @Test
    public void updatePromptFollowsTheRemoteConfigRules() throws Exception {
        // In the normal state, 22 with popup true prompts, while 21 with popup true and 99 with
        // popup false stay silent; confirming the prompt opens this app's store page.
        DefaultDialog dialog = updatePrompt("normal", 22, "true");
        click(dialog, R.id.dialog_default_new_bt_right);
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted().getDataString());

        assertNull(updatePrompt("normal", 21, "true"));
        assertNull(updatePrompt("normal", 99, "false"));

        // Any other state always prompts, points at the new package, and Cancel closes the app.
        dialog = updatePrompt("suspended", 1, "false");
        click(dialog, R.id.dialog_default_new_bt_right);
        assertEquals("market://details?id=new.app", nextStarted().getDataString());
        dialog = updatePrompt("suspended", 1, "false");
        // The owner may be null, so the check accepts either a missing owner or a finishing
        // activity.
        MainActivity activity = (MainActivity) dialog.getOwnerActivity();
        click(dialog, R.id.dialog_default_new_bt_left);
        assertTrue(activity == null || activity.isFinishing());
    }

    @Test
    public void updatePromptIsNotShownOnAScreenAlreadyLeft() throws Exception {
        // The screen finishes before the delayed reply arrives, so no prompt may show even for a
        // state that always prompts.
        assertNull(updatePrompt("suspended", 1, "false", true));
    }

    // ---- premium and ads ----

    private void reportPurchase(int responseCode, String productId) {
        // Builds the purchases-updated broadcast the app listens for; the data JSON names the
        // product, and the response code decides success: 0 succeeds and 1 fails, per the
        // assertions below.
        Intent intent = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
        intent.putExtra("RESPONSE_CODE", responseCode);
        intent.putExtra("INAPP_PURCHASE_DATA",
                "{\"productId\":\"" + productId + "\",\"purchaseToken\":\"token-1\",\"purchaseState\":1}");
        intent.putExtra("INAPP_DATA_SIGNATURE", "signature");
        app.sendBroadcast(intent);
        idle();
    }

    private boolean isPro() {
        return AppUtils.isProVersion(prefs);
    }

    @Test
    public void upgradeReachesBillingAndOnlyAPremiumPurchaseMakesPro() {
        MainActivity activity = launch();
        View donate = activity.findViewById(R.id.assistive_touch_setting_donate);
        // A non-pro launch shows the banner ad.
        assertEquals(View.VISIBLE, activity.adView.getVisibility());

        donate.performClick();
        Dialog upgrade = latest();
        assertTrue(upgrade instanceof DonateDialog && upgrade.isShowing());
        click(upgrade, R.id.dialog_donate_upgrade_button);
        assertFalse(upgrade.isShowing());
        // No store here: the flow finds no product and nothing is bought.
        assertTrue(ShadowLog.getLogsForTag("MyPurchaseManagerNew---").stream()
                .anyMatch(l -> l.msg.contains("doRemoveAds")));
        assertFalse(isPro());

        activity.onOptionsItemSelected(activity.toolbar.getMenu().findItem(R.id.action_remove_ads));
        // The remove-ads menu item opens a new DonateDialog, not the one already dismissed.
        assertTrue(latest() instanceof DonateDialog && latest() != upgrade && latest().isShowing());

        // A failed response shows a toast, and a success for another product leaves the user
        // non-pro with the donate row visible.
        reportPurchase(1, PREMIUM);
        assertEquals("Purchase fail!", ShadowToast.getTextOfLatestToast());
        reportPurchase(0, "some_other_product");
        assertFalse(isPro());
        assertEquals(View.VISIBLE, donate.getVisibility());

        // Only a successful premium purchase sets pro, hides the donate row, the menu item and the
        // ad, and shows a thank-you dialog.
        reportPurchase(0, PREMIUM);
        assertTrue(isPro());
        assertEquals(View.GONE, donate.getVisibility());
        assertNull(activity.toolbar.getMenu().findItem(R.id.action_remove_ads));
        assertEquals(View.GONE, activity.adView.getVisibility());
        assertEquals(app.getString(R.string.ios_dialog_content), text(latest(), R.id.dialog_default_new_message));
    }

    @Test
    public void proUserGetsNoAdsNorUpgrade() {
        // Stored before launch, so the activity builds its screen already in the pro state.
        PreferenceHelper.putBoolean(prefs, "key_assistive_touch_pro_version", true);
        MainActivity activity = launch();
        assertEquals(View.GONE, activity.adView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.assistive_touch_setting_donate).getVisibility());
        assertNull(activity.toolbar.getMenu().findItem(R.id.action_remove_ads));
    }

    // ---- rating ----

    private ReviewDialog rate(MainActivity activity, float stars) {
        // Opens the review dialog from the rating row. Clicking review while no stars are set must
        // leave it open, so the rating has to be set afterwards.
        activity.findViewById(R.id.assistive_touch_setting_rating).performClick();
        ReviewDialog dialog = (ReviewDialog) latest();
        click(dialog, R.id.dialog_review_bt_review);
        assertTrue("unrated: the button only shakes the bar", dialog.isShowing());
        ((SimpleRatingBar) dialog.findViewById(R.id.dialog_review_img_rate)).setRating(stars);
        return dialog;
    }

    @Test
    public void fourStarsOpenTheStoreAndAreRecorded() {
        // Four stars turn the button into OK; clicking it closes the dialog, opens the store page,
        // and sets the well-rated flag.
        ReviewDialog dialog = rate(launch(), 4);
        assertEquals(app.getString(R.string.rta_dialog_ok), text(dialog, R.id.dialog_review_bt_review));
        click(dialog, R.id.dialog_review_bt_review);
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted().getDataString());
        assertTrue(PreferenceHelper.getBoolean(prefs, "is_user_rate_app_five_star", false));
    }

    @Test
    public void fewerStarsOpenAFeedbackMailChooser() {
        // Three stars turn the button into feedback; clicking it starts a mail chooser and sets
        // the bad-rating flag instead of the well-rated one.
        ReviewDialog dialog = rate(launch(), 3);
        assertEquals(app.getString(R.string.rta_dialog_feedback_title), text(dialog, R.id.dialog_review_bt_review));
        click(dialog, R.id.dialog_review_bt_review);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());
        assertTrue(PreferenceHelper.getBoolean(prefs, "is_user_rate_app_bad", false));
        assertFalse(PreferenceHelper.getBoolean(prefs, "is_user_rate_app_five_star", false));
    }

    @Test
    public void backAsksForARatingAndQuitClosesTheApp() {
        // With the stored use count at 2, Back shows the review dialog instead of finishing at
        // once.
        PreferenceHelper.putInt(prefs, "total_time_use_app", 2);
        MainActivity activity = launch();
        activity.onBackPressed();
        ReviewDialog dialog = (ReviewDialog) latest();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        click(dialog, R.id.dialog_review_bt_quit);
        assertTrue(activity.isFinishing());

        // From the menu row, Quit only closes the dialog.
        activity = launch();
        activity.findViewById(R.id.assistive_touch_setting_rating).performClick();
        click(latest(), R.id.dialog_review_bt_quit);
        assertFalse(activity.isFinishing());

        // Once rated well, Back leaves without asking.
        PreferenceHelper.putBoolean(prefs, "is_user_rate_app_five_star", true);
        // An unchanged newest dialog proves Back showed no new prompt once the well-rated flag is
        // set.
        Dialog before = latest();
        activity.onBackPressed();
        assertTrue(latest() == before && activity.isFinishing());
    }

    // ---- privacy, report, other app, uninstall ----

    @Test
    public void linkRowsSendTheirIntents() {
        MainActivity activity = launch();
        // Each row starts a single intent; the helper pops the newest one right after each click.
        activity.findViewById(R.id.assistive_touch_setting_privacy).performClick();
        Intent privacy = nextStarted();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(app.getString(R.string.privacy_policy_url), privacy.getDataString());

        activity.findViewById(R.id.assistive_touch_setting_report).performClick();
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());

        View otherApp = activity.findViewById(R.id.inner_ads_container);
        // The other-app row must be visible before its click counts.
        assertEquals(View.VISIBLE, otherApp.getVisibility());
        otherApp.performClick();
        assertEquals("market://details?id=smarttool.cleanmaster.batterysaver.phonebooster.phoneoptimizer",
                nextStarted().getDataString());
    }

    @Test
    public void uninstallDropsDeviceAdminThenAsksTheSystem() {
        MainActivity activity = launch();
        DevicePolicyManager dpm = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, EasyTouchDeviceAdminReceiver.class);
        // An admin marked active is what forces the uninstall flow into its first step.
        shadowOf(dpm).setActiveAdmin(admin);

        activity.findViewById(R.id.assistive_touch_setting_uninstall).performClick();
        // The first confirmation only removes the active admin and starts nothing. A second
        // confirmation, on the dialog that follows, starts the system delete request for this
        // package.
        click(latest(), R.id.dialog_default_new_bt_right);
        assertFalse(dpm.isAdminActive(admin));
        assertNull(nextStarted());
        click(latest(), R.id.dialog_default_new_bt_right);
        Intent delete = nextStarted();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + app.getPackageName(), delete.getDataString());
    }
}
