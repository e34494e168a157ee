/*
 * Lets the user assign an action to each of three gestures on the floating button: single touch,
 * double touch and long press. Each choice is an action id stored as an int under its own
 * preference key, and the row for that gesture shows the matching label. On start,
 * showGestureLabels reads the three keys and resolves each id against
 * ActionCatalog.getPanelActions(). On a click, selectGestureAction builds a SelectActionDialog
 * whose listener passes the chosen list position to saveGestureAction, which writes the id and
 * updates the row.
 */
package com.branonia.easytouch;

import android.os.Bundle;
import android.view.View;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.action.ActionCatalog;
import com.branonia.datamodel.AppEntry;
import com.branonia.dialogs.SelectActionDialog;
import com.branonia.util.AdsManager;
import com.branonia.util.AppUtils;
import com.branonia.util.PreferenceHelper;
import com.branonia.widget.ControlCenterSettingItem;

/**
 * Gesture action settings: single touch, double touch, long press assignments.
 */
public class GesturesSettingsActivity extends BaseActivity {

	private ControlCenterSettingItem singleTouchSettingItem;
	private ControlCenterSettingItem doubleTouchSettingItem;
	private ControlCenterSettingItem longPressSettingItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A full-screen ad is requested each time this screen is created, after the base setup in
		// super.onCreate has run.
		AdsManager.getInstance(this).showFullAd();
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_gestures_settings;
	}

	@Override
	public void initViews() {
		singleTouchSettingItem = findViewById(R.id.assistive_touch_setting_single_touch);
		doubleTouchSettingItem = findViewById(R.id.assistive_touch_setting_double_touch);
		longPressSettingItem = findViewById(R.id.assistive_touch_setting_long_press);

		singleTouchSettingItem.setOnClickListener(this::onItemClick);
		doubleTouchSettingItem.setOnClickListener(this::onItemClick);
		longPressSettingItem.setOnClickListener(this::onItemClick);

		showGestureLabels();
		loadNativeAd();
	}

	@Override
	public void initData() {
	}

	/**
	 * Maps the clicked row's id to the TouchMode it edits, so one dialog path serves all three
	 * rows.
	 */
	private void onItemClick(View view) {
		switch (view.getId()) {
			case R.id.assistive_touch_setting_single_touch:
				selectGestureAction(MainActivity.TouchMode.SINGLE_TOUCH);
				break;
			case R.id.assistive_touch_setting_double_touch:
				selectGestureAction(MainActivity.TouchMode.DOUBLE_TOUCH);
				break;
			case R.id.assistive_touch_setting_long_press:
				selectGestureAction(MainActivity.TouchMode.LONG_PRESS);
				break;
			default:
				break;
		}
	}

	private void selectGestureAction(MainActivity.TouchMode touchMode) {
		SelectActionDialog dialog = new SelectActionDialog(this, R.style.Theme_Dialog, SelectActionDialog.ActionType.GESTURE_ACTION);
		// The listener keeps the touchMode of the clicked row, so the position picked in the
		// dialog is saved under that gesture's key.
		dialog.setActionListener(position -> {
			saveGestureAction(touchMode, position);
		});
	}

	/**
	 * Turns a list position into a stored value by indexing getPanelActions() directly. The entry
	 * at that position supplies both the id to save and the label to show. For a null entry the
	 * saved id stays -1 and the row shows the no-action string.
	 */
	private void saveGestureAction(MainActivity.TouchMode touchMode, int position) {
		AppEntry appEntry = ActionCatalog.getPanelActions().get(position);
		int selectedItemId = -1;
		String contentText;
		if (appEntry != null) {
			selectedItemId = appEntry.getIndex();
			contentText = appEntry.getLabel();
		} else {
			contentText = getResources().getString(R.string.str_action_none);
		}
		// Each mode writes to its own preference key and row; a TouchMode outside these three
		// saves nothing and leaves every row unchanged.
		if (touchMode == MainActivity.TouchMode.SINGLE_TOUCH) {
			PreferenceHelper.putInt(preferences, "cleanerstudio.easytouch.assistivetouch.virtualhomebuttonGESTURE_SINGLE_TOUCH", selectedItemId);
			singleTouchSettingItem.setContentText(contentText);
		} else if (touchMode == MainActivity.TouchMode.DOUBLE_TOUCH) {
			PreferenceHelper.putInt(preferences, "cleanerstudio.easytouch.assistivetouch.virtualhomebuttonGESTURE_DOUBLE_TOUCH", selectedItemId);
			doubleTouchSettingItem.setContentText(contentText);
		} else if (touchMode == MainActivity.TouchMode.LONG_PRESS) {
			PreferenceHelper.putInt(preferences, "cleanerstudio.easytouch.assistivetouch.virtualhomebuttonGESTURE_LONG_PRESS", selectedItemId);
			longPressSettingItem.setContentText(contentText);
		}
	}

	/**
	 * Resolves each stored id by searching the catalog with AppUtils.findItemById rather than by
	 * position. Any id with no match falls back to the no-action label.
	 */
	private void showGestureLabels() {
		// Only the single-touch read uses 999 as its unset value; the double-touch and long-press
		// reads use -1.
		int defaultValue = 999;
		int selectedId = PreferenceHelper.getInt(preferences, "cleanerstudio.easytouch.assistivetouch.virtualhomebuttonGESTURE_SINGLE_TOUCH", defaultValue);
		String contentText;
		AppEntry appEntry = AppUtils.findItemById(selectedId, ActionCatalog.getPanelActions());
		if (appEntry != null) {
			contentText = appEntry.getLabel();
		} else {
			contentText = getResources().getString(R.string.str_action_none);
		}
		singleTouchSettingItem.setContentText(contentText);

		selectedId = PreferenceHelper.getInt(preferences, "cleanerstudio.easytouch.assistivetouch.virtualhomebuttonGESTURE_DOUBLE_TOUCH", -1);
		appEntry = AppUtils.findItemById(selectedId, ActionCatalog.getPanelActions());
		if (appEntry != null) {
			contentText = appEntry.getLabel();
		} else {
			contentText = getResources().getString(R.string.str_action_none);
		}
		doubleTouchSettingItem.setContentText(contentText);

		selectedId = PreferenceHelper.getInt(preferences, "cleanerstudio.easytouch.assistivetouch.virtualhomebuttonGESTURE_LONG_PRESS", -1);
		appEntry = AppUtils.findItemById(selectedId, ActionCatalog.getPanelActions());
		if (appEntry != null) {
			contentText = appEntry.getLabel();
		} else {
			contentText = getResources().getString(R.string.str_action_none);
		}
		longPressSettingItem.setContentText(contentText);
	}
}
