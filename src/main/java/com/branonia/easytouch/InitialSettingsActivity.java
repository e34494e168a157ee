/*
 * Walks the user through three device settings shown as rows: auto-start, showing popups from the
 * background, and device admin permission. initViews labels the auto-start row with the device
 * manufacturer and shows the background-popup row only when OemUtils.isMiui11Plus() is true. The
 * activity itself handles every row click. A click either hands off to OemUtils or opens a
 * DefaultDialog; for the popup row, confirming opens a second guide dialog and then the vendor
 * permission editor for this package.
 */
package com.branonia.easytouch;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.dialogs.ButtonClickListener;
import com.branonia.dialogs.DefaultDialog;
import com.branonia.util.AppUtils;
import com.branonia.util.OemUtils;
import com.branonia.widget.ControlCenterSettingItem;

/**
 * Guides the user through auto-start, background popup and device admin permission settings.
 */
public class InitialSettingsActivity extends BaseActivity implements View.OnClickListener {

	private ControlCenterSettingItem autoStartSettingItem;
	private ControlCenterSettingItem popupSettingItem;
	private ControlCenterSettingItem adminSettingItem;

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_initial_setting;
	}

	@Override
	public void initViews() {
		autoStartSettingItem = findViewById(R.id.init_setting_grant_auto_start);
		// The row's content text is the device manufacturer name taken from Build.MANUFACTURER.
		autoStartSettingItem.setContentText(Build.MANUFACTURER);

		popupSettingItem = findViewById(R.id.init_setting_grant_display_popup_in_background);
		adminSettingItem = findViewById(R.id.init_setting_device_admin_permission);
		// GONE hides the row and takes it out of the layout, so it cannot be clicked on other
		// devices.
		if (OemUtils.isMiui11Plus()) {
			popupSettingItem.setVisibility(View.VISIBLE);
		} else {
			popupSettingItem.setVisibility(View.GONE);
		}

		autoStartSettingItem.setOnClickListener(this);
		popupSettingItem.setOnClickListener(this);
		adminSettingItem.setOnClickListener(this);

		loadNativeAd();
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		DefaultDialog confirmDialog;
		ButtonClickListener buttonClickListener;
		switch (v.getId()) {
			case R.id.init_setting_grant_auto_start:
				OemUtils.openAutoStartSettings(InitialSettingsActivity.this);
				break;
			case R.id.init_setting_grant_display_popup_in_background:
				// The same check is repeated here, so on devices where it is false this click
				// opens nothing.
				if (OemUtils.isMiui11Plus()) {
					confirmDialog = new DefaultDialog(this);
					// Because the dialog cannot be cancelled, the user must press a button. The
					// left button does nothing, and the right button leads on to the guide dialog
					// and the editor.
					confirmDialog.setCancelable(false);
					confirmDialog.setTitleText(R.string.str_grant_permission);
					confirmDialog.setMessage(getString(R.string.str_enable_display_popup_from_background));
					confirmDialog.setIcon(R.drawable.img_display_popup_permission);
					buttonClickListener = new ButtonClickListener() {
						@Override
						public void onLeftClick() {

						}

						@Override
						public void onRightClick() {
							DefaultDialog confirmDialog = new DefaultDialog(InitialSettingsActivity.this);
							// The guide dialog is given the overlay window type from
							// AppUtils.getOverlayWindowType, a type for windows drawn over other
							// apps, because the permission editor activity is started right after
							// it is shown.
							confirmDialog.getWindow().setType(AppUtils.getOverlayWindowType());
							confirmDialog.setCancelable(false);
							confirmDialog.setTitleText(R.string.str_grant_permission);
							confirmDialog.setMessage(getString(R.string.str_enable_display_popup_from_background_guide));
							confirmDialog.setIcon(R.drawable.img_display_popup_permission);
							confirmDialog.setButtonMode(DefaultDialog.ButtonMode.ONE_BUTTON);
							ButtonClickListener buttonClickListener = new ButtonClickListener() {
								@Override
								public void onLeftClick() {

								}

								@Override
								public void onRightClick() {

								}
							};
							confirmDialog.setButtonListener(buttonClickListener);
							confirmDialog.show();
							// Open the MIUI permission editor for this app
							Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
							intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
							intent.putExtra("extra_pkgname", getPackageName());
							startActivity(intent);
						}
					};
					confirmDialog.setButtonListener(buttonClickListener);
					confirmDialog.show();
				}
				break;
			case R.id.init_setting_device_admin_permission:
				// Only informs the user: the single button's listener does nothing, so this dialog
				// explains the device admin permission without requesting it.
				confirmDialog = new DefaultDialog(this);
				confirmDialog.setCancelable(false);
				confirmDialog.setTitleText(R.string.str_grant_permission);
				confirmDialog.setMessage(getString(R.string.extra_show_permission_tip_content));
				confirmDialog.setButtonMode(DefaultDialog.ButtonMode.ONE_BUTTON);
				buttonClickListener = new ButtonClickListener() {
					@Override
					public void onLeftClick() {

					}

					@Override
					public void onRightClick() {

					}
				};
				confirmDialog.setButtonListener(buttonClickListener);
				confirmDialog.show();
				break;
			default:
				break;
		}
	}
}
