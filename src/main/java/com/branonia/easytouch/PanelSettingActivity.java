/*
 * Shows the floating-panel settings as pages in a ViewPager, with a full-screen ad on every
 * creation and a guide dialog. The guide opens on entry until the user presses its button, and
 * non-pro users can reopen it from the menu. Back slides the screen out with the matching
 * transition.
 */
package com.branonia.easytouch;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.adapter.PageAdapter;
import com.branonia.animation.ActivityTransitions;
import com.branonia.dialogs.ButtonClickListener;
import com.branonia.dialogs.DefaultDialog;
import com.branonia.util.AdsManager;
import com.branonia.util.AppUtils;
import com.branonia.util.PreferenceHelper;

public class PanelSettingActivity extends BaseActivity {

    private ViewPager viewPager;
    private DefaultDialog guideDialog;

    @Override
    public int getContentLayoutId() {
        return R.layout.panel_setting_activity_layout;
    }

    @Override
    public void initViews() {
        viewPager = this.findViewById(R.id.setting_layout_viewpager);
        // PageAdapter supplies the settings pages. The pager starts on the first one.
        PageAdapter pageAdapter = new PageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(0);

        loadNativeAd();
        createGuideDialog();

        // The guide appears on every entry until KEY_SHOW_PANEL_SETTINGS_GUIDE is true. Closing it
        // with Back or by tapping outside does not set the flag, so it comes back next time.
        if(!PreferenceHelper
                .getBoolean(preferences, "KEY_SHOW_PANEL_SETTINGS_GUIDE", false))
            if(guideDialog != null) {
                guideDialog.show();
            }
    }

    private void createGuideDialog() {
        guideDialog = new DefaultDialog(this);
        guideDialog.setCancelable(true);
        guideDialog.setTitleText(R.string.str_setting_panel_title);
        guideDialog.setMessage(null);
        // The guide body is an inflated layout instead of text, which is why the message is set to
        // null.
        guideDialog.addContent(getLayoutInflater().inflate(R.layout.view_floating_menu_settings_guide, null));
        guideDialog.setButtonMode(DefaultDialog.ButtonMode.ONE_BUTTON);
        guideDialog.setButtonListener(new ButtonClickListener() {
            @Override
            public void onLeftClick() {}

            @Override
            public void onRightClick() {
                // Only this button stores the flag, so only this action stops the guide from
                // opening automatically.
                PreferenceHelper.putBoolean(preferences, "KEY_SHOW_PANEL_SETTINGS_GUIDE", true);
            }
        });
    }

    @Override
    public int getTitleResId() {
        return R.string.str_setting_panel_title;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide-out plays as this screen closes.
        ActivityTransitions.slideOut(this);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, unlike MainActivity, which skips the full ad on the first
        // launch.
        AdsManager.getInstance(this).showFullAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The tip menu item belongs to a menu that only non-pro users get, so pro users can't
        // reopen the guide from here.
        if(!AppUtils.isProVersion(preferences)) {
            getMenuInflater().inflate(R.menu.panel_settings_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        if (menuItem.getItemId() == R.id.action_show_tip) {
            if( guideDialog != null) {
                guideDialog.show();
            }

        }
        return super.onOptionsItemSelected(menuItem);
    }

}
