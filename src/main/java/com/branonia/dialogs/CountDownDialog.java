/*
 * Shows a popup that cannot be cancelled and counts down from the saved screen-recorder countdown
 * setting, which defaults to 3 seconds. When it reaches the end, it dismisses itself and calls an
 * optional listener. The timer starts in the constructor, so the count begins as soon as the
 * dialog is created. A listener has to be set before the timer finishes, or it will not be called.
 * The same preference key is written by CountdownSettingDialog.
 */
package com.branonia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.util.AppUtils;
import com.branonia.util.PreferenceHelper;
import com.branonia.util.dpreference.AppPreferences;

public class CountDownDialog extends Dialog {
    private Context context;
    private CountDownTimer timer;
    private OnFinishListener listener;
    private TextView countdownText;
    private String logTag = "CountDownDialog---";
    private AppPreferences preferences;

    public CountDownDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        this.context = context;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setupTimer();
    }

    private void setupTimer() {
        setContentView(R.layout.countdown_timer_popup);
        countdownText = findViewById(R.id.countdown_timer_text);

        preferences = AppUtils.getPreferences(context);
        int countdownSeconds = PreferenceHelper.getInt(preferences, "SCREEN_RECORDER_COUNTDOWN_TIMER", 3);
        // The extra second gives each shown number its own tick. With the default 3 the timer runs
        // 4000 ms with 1000 ms ticks. The first tick shows 3 and each later tick shows one less,
        // because the text comes from secondsLeft and not from millisUntilFinished.
        timer = new CountDownTimer((countdownSeconds + 1) * 1000, 1000) {
            int secondsLeft = countdownSeconds;
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d(logTag, "onTick: time " + secondsLeft);
                countdownText.setText("" + secondsLeft);
                secondsLeft = secondsLeft - 1;
            }

            @Override
            public void onFinish() {
                // The popup is dismissed before the listener runs, so it is already gone when the
                // callback acts.
                dismiss();
                if (listener != null)
                    listener.onFinish();
            }
        };

        timer.start();
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
