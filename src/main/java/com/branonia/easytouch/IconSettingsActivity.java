/*
 * Lets the user pick the floating icon's image and open the display settings screen. BaseActivity
 * drives setup through getContentLayoutId, initViews and initData. initViews wires both rows to
 * one click handler, and initData caches the application object. An icon index chosen in the
 * ThemeDialog is saved on the application, and a running EasyTouchService is sent the
 * start-foreground action so it sees the new icon; a stopped service is left alone.
 */
package com.branonia.easytouch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.animation.ActivityTransitions;
import com.branonia.dialogs.ThemeDialog;
import com.branonia.service.EasyTouchService;
import com.branonia.util.AdsManager;
import com.branonia.util.AppUtils;
import com.branonia.widget.ControlCenterSettingItem;

/**
 * Floating icon appearance: icon selection and display settings.
 */
public class IconSettingsActivity extends BaseActivity {
	private EasyTouchApplication app;
	private ControlCenterSettingItem iconSettingItem;
	private ControlCenterSettingItem displaySettingItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A full-screen ad is requested each time this screen is created.
		AdsManager.getInstance(this).showFullAd();
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_icon_settings;
	}

	@Override
	public void initViews() {
		iconSettingItem = findViewById(R.id.assistive_touch_setting_icon);
		displaySettingItem = findViewById(R.id.assistive_touch_setting_display);
		iconSettingItem.setOnClickListener(this::onItemClick);
		displaySettingItem.setOnClickListener(this::onItemClick);
		loadNativeAd();
	}

	@Override
	public void initData() {
		app = (EasyTouchApplication) getApplicationContext();
	}

	/**
	 * Rows are told apart by view id. The display row opens DisplaySettingActivity with the
	 * slide-in transition, and any other id does nothing.
	 */
	private void onItemClick(View view) {
		switch (view.getId()) {
			case R.id.assistive_touch_setting_icon:
				new ThemeDialog(this, R.style.Theme_Dialog)
						.setOnItemSelectedListener(this::applyIconSetting);
				break;
			case R.id.assistive_touch_setting_display:
				startActivity(new Intent(this, DisplaySettingActivity.class));
				ActivityTransitions.slideIn(this);
				break;
			default:
				break;
		}
	}

	/**
	 * The index is stored first, so a service restarted by the intent below sees the new value.
	 */
	private void applyIconSetting(int iconIndex) {
		app.setIconIndex(iconIndex);
		// Update service if running
		if (AppUtils.isServiceRunning(app, EasyTouchService.class)) {
			Intent intent = new Intent(this, EasyTouchService.class);
			intent.setAction("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.action.startforeground");
			startService(intent);
		}
	}
}
