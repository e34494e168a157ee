/*
 * Lets the user change the floating menu's background color and open the panel settings screen.
 * BaseActivity drives setup through getContentLayoutId, initViews and initData. initViews binds
 * both setting rows to one click handler, and initData caches the application object that
 * applyMenuSetting writes to. A color picked in the dialog is stored on the application, and if
 * EasyTouchService is already running it is sent the start-foreground action so the running
 * service sees the change.
 */
package com.branonia.easytouch;

import android.content.Intent;
import android.view.View;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.animation.ActivityTransitions;
import com.branonia.dialogs.ColorDialog;
import com.branonia.service.EasyTouchService;
import com.branonia.util.AppUtils;
import com.branonia.widget.ControlCenterSettingItem;

/**
 * Floating menu settings: background and panel options (navigates to PanelSettingActivity).
 */
public class FloatingMenuSettingsActivity extends BaseActivity {
	/**
	 * Application object that stores the background color index; it is assigned in initData and
	 * read by applyMenuSetting.
	 */
	private EasyTouchApplication app;

	private ControlCenterSettingItem backgroundSettingItem;
	private ControlCenterSettingItem panelSettingItem;

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_floating_menu_settings;
	}

	@Override
	public void initViews() {
		backgroundSettingItem = findViewById(R.id.assistive_touch_setting_background);
		panelSettingItem = findViewById(R.id.assistive_touch_setting_panel);

		backgroundSettingItem.setOnClickListener(this::onItemClick);
		panelSettingItem.setOnClickListener(this::onItemClick);
		loadNativeAd();
	}

	@Override
	public void initData() {
		app = (EasyTouchApplication) getApplicationContext();
	}

	/**
	 * Both rows share this handler and are told apart by view id; any other id falls through to
	 * default and does nothing.
	 */
	private void onItemClick(View view) {
		switch (view.getId()) {
			case R.id.assistive_touch_setting_background:
				new ColorDialog(this, R.style.Theme_Dialog)
						.setOnItemSelectedListener(this::applyMenuSetting);
				break;
			case R.id.assistive_touch_setting_panel:
				startActivity(new Intent(this, PanelSettingActivity.class));
				ActivityTransitions.slideIn(this);
				break;
			default:
				break;
		}
	}

	/**
	 * An intent is sent only when the service is already running, so picking a color stores it but
	 * never starts a stopped service.
	 */
	private void applyMenuSetting(int colorIndex) {
		app.setBackgroundColorIndex(colorIndex);
		// Restart the running service in the foreground so it picks up the new setting
		if (AppUtils.isServiceRunning(app, EasyTouchService.class)) {
			Intent intent = new Intent(this, EasyTouchService.class);
			intent.setAction("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.action.startforeground");
			startService(intent);
		}
	}
}
