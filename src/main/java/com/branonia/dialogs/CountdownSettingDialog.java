/*
 * Lets the user pick the screen-recorder countdown length with a number picker. It reads and
 * writes the same preference key that CountDownDialog reads, with the same default of 3. Confirm
 * saves the picked value, dismisses and calls onRightClick. Cancel dismisses without saving and
 * calls onLeftClick. The listener is optional and can be set at any time after construction.
 */
package com.branonia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.shawnlin.numberpicker.NumberPicker;
import com.branonia.util.AppUtils;
import com.branonia.util.PreferenceHelper;
import com.branonia.util.dpreference.AppPreferences;

public class CountdownSettingDialog extends Dialog {
    private Context context;
    private AppPreferences preferences;
    private Button cancelButton, confirmButton;
    private NumberPicker picker;
    private ButtonClickListener listener;
    public CountdownSettingDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        this.context = context;
        preferences = AppUtils.getPreferences(context);
        setContentView(R.layout.dialog_countdown_timer_setting);
        setupViews();
    }

    private void setupViews() {
        picker = findViewById(R.id.number_picker);
        cancelButton = findViewById(R.id.dialog_default_new_bt_left);
        confirmButton = findViewById(R.id.dialog_default_new_bt_right);

        int countdownSeconds = PreferenceHelper.getInt(preferences, "SCREEN_RECORDER_COUNTDOWN_TIMER", 3);
        picker.setValue(countdownSeconds);
        cancelButton.setOnClickListener(view -> onCancelClicked(view));
        confirmButton.setOnClickListener(view -> onConfirmClicked(view));
    }

    private void onConfirmClicked(View view) {
        // The value is saved before dismissing and before the callback, so a listener that reads
        // the preference in onRightClick already sees the new value.
        PreferenceHelper.putInt(preferences, "SCREEN_RECORDER_COUNTDOWN_TIMER", picker.getValue());
        dismiss();
        if (listener != null)
            listener.onRightClick();
    }

    private void onCancelClicked(View view) {
        dismiss();
        if (listener != null)
            listener.onLeftClick();
    }

    public void setListener(ButtonClickListener listener) {
        this.listener = listener;
    }
}
