/*
 * Checks the look settings screens: icon theme, floating menu colour, and display animation, size
 * and alpha. Each test picks a value through a dialog or control and asserts that the application
 * stored it. It then starts EasyTouchService with the intent the screen sent and checks that the
 * overlay or popup shows the value. The static helpers serviceRunning, startSent and pick are
 * shared with other tests in the package. serviceRunning must be called before a change when a
 * start is expected, and each startSent call consumes one queued start.
 */
package com.branonia.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.service.EasyTouchService;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;

/** Icon theme, display settings and panel colour are stored and a running service shows them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLookTest {
    /**
     * The action that settings screens put on a service start; startSent fails on any other
     * intent.
     */
    static final String START = "cleanerstudio.easytouch.assistivetouch.virtualhomebutton.action.startforeground";

    private final EasyTouchApplication app = (EasyTouchApplication) RuntimeEnvironment.getApplication();

    /** Makes AppUtils.isServiceRunning see EasyTouchService. */
    static void serviceRunning(Context context) {
        // Registers a single running-service record for EasyTouchService with the shadow
        // ActivityManager, replacing any list set before.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(context, EasyTouchService.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }

    /** Starts the service with the intent the settings screen sent, as the system would. */
    static EasyTouchService startSent(Context context) {
        // getNextStartedService removes the intent it returns, so successive calls walk the starts
        // in order; when none is queued, getAction on null throws.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(START, sent.getAction());
        // startCommand(0, 1) delivers the intent with no flags and start id 1, as a first delivery
        // would.
        return Robolectric.buildService(EasyTouchService.class, sent).create().startCommand(0, 1).get();
    }

    /**
     * Clicks the item at position in grid gridId of the latest dialog, passing null for the view
     * and the position as the id.
     */
    static void pick(int gridId, int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        AdapterView<?> grid = dialog.findViewById(gridId);
        grid.performItemClick(null, position, position);
    }

    /**
     * The chat head is taken to be the first ImageView the shadow window manager holds; null when
     * the service added none.
     */
    private ImageView chatHead() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof ImageView) return (ImageView) view;
        }
        return null;
    }

    @Test
    public void themePickIsStoredAndShownByRunningService() {
        IconSettingsActivity activity = Robolectric.buildActivity(IconSettingsActivity.class).setup().get();
        serviceRunning(activity);
        activity.findViewById(R.id.assistive_touch_setting_icon).performClick();
        pick(R.id.theme_activity_gv_icon, 2);

        assertEquals(2, app.getIconIndex());
        startSent(activity);
        // The overlay's drawable was created from the resource id in the theme list at the picked
        // index 2.
        assertEquals((int) app.getThemeList().get(2),
                shadowOf(chatHead().getDrawable()).getCreatedFromResId());
    }

    @Test
    public void themePickWithServiceStoppedDoesNotStartIt() {
        IconSettingsActivity activity = Robolectric.buildActivity(IconSettingsActivity.class).setup().get();
        activity.findViewById(R.id.assistive_touch_setting_icon).performClick();
        pick(R.id.theme_activity_gv_icon, 1);
        assertEquals(1, app.getIconIndex());
        // With no running service reported, the pick is stored but no start intent is queued.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void colourPickIsStoredAndColoursThePopup() {
        FloatingMenuSettingsActivity activity =
                Robolectric.buildActivity(FloatingMenuSettingsActivity.class).setup().get();
        serviceRunning(activity);
        activity.findViewById(R.id.assistive_touch_setting_background).performClick();
        pick(R.id.theme_activity_gv_icon, 3);

        assertEquals(3, app.getBackgroundColorIndex());
        startSent(activity).showPopup();
        View background = ShadowDialog.getLatestDialog().findViewById(R.id.main_popup_gv_background);
        // The popup background is a GradientDrawable; its colour's default value must equal colour
        // list entry 3, the picked position.
        assertEquals((int) app.getColorList()[3],
                ((GradientDrawable) background.getBackground()).getColor().getDefaultColor());
    }

    /**
     * Sends down, move and up events at y 5 over 100 ms, so the seek bar sees one drag from fromX
     * to toX.
     */
    private static void drag(View bar, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 5, 0));
    }

    @Test
    public void displaySettingsAreStoredAndResizeTheRunningIcon() {
        DisplaySettingActivity activity = Robolectric.buildActivity(DisplaySettingActivity.class).setup().get();
        // Unset: normal is checked and stored as 2.
        assertEquals(2, app.getAnimationType());
        serviceRunning(activity);
        // Clears the starts queued during setup, so only starts caused by the changes below can be
        // read.
        shadowOf(app).clearStartedServices();

        activity.findViewById(R.id.display_setting_rb_anim_quick).performClick();
        assertEquals(3, app.getAnimationType());
        IndicatorSeekBar size = activity.findViewById(R.id.display_setting_seekbar_size);
        IndicatorSeekBar alpha = activity.findViewById(R.id.display_setting_seekbar_alpha);
        // Dragging to x 0 reaches the smallest size, stored as 0; dragging to full width reaches
        // the largest alpha, stored as 90.
        drag(size, size.getWidth() / 2f, 0);
        drag(alpha, alpha.getWidth() / 2f, alpha.getWidth());
        assertEquals(0, app.getIconSize());
        assertEquals(90, app.getIconAlpha());

        // Drops the starts from the earlier changes, so startSent reads the one sent by the smooth
        // click, which reflects every stored value.
        shadowOf(app).clearStartedServices();
        activity.findViewById(R.id.display_setting_rb_anim_smooth).performClick();
        startSent(activity);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) chatHead().getLayoutParams();
        // Size 0 scales chathead_size by 0.7 and truncates, for example a 100 px dimension gives a
        // width of 70.
        assertEquals((int) (activity.getResources().getDimension(R.dimen.chathead_size) * 0.7f), lp.width);
        // Stored alpha 90, the top of the bar, reaches the window params as full opacity 1.0.
        assertEquals(1f, lp.alpha, 0.001f);
    }
}
