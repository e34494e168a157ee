/*
 * Settings screen for animation type, icon size and icon alpha. initViews finds a radio group and
 * two seek bars, attaches listeners, then seeds them from values kept on the EasyTouchApplication
 * object, where -1 means unset. Each change is written back to that object and followed by
 * restartRunningService, which re-sends the start action to EasyTouchService only when it is
 * already running.
 */
package com.branonia.easytouch;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.animation.ActivityTransitions;
import com.branonia.service.EasyTouchService;
import com.branonia.util.AppUtils;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class DisplaySettingActivity extends BaseActivity {
    /**
     * Set in initViews; both listeners read it, so they must not fire before initViews has
     * assigned it.
     */
    private EasyTouchApplication app;

    private RadioGroup animGroup;
    private RadioButton smoothRadio;
    private RadioButton normalRadio;
    private RadioButton quickRadio;

    private IndicatorSeekBar sizeSeekBar;
    private IndicatorSeekBar alphaSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.display_setting_activity_layout;
    }

    @Override
    public void initViews() {
        loadNativeAd();
        app = (EasyTouchApplication) getApplicationContext();
        animGroup = findViewById(R.id.display_setting_rg_anim);
        smoothRadio = findViewById(R.id.display_setting_rb_anim_smooth);
        normalRadio = findViewById(R.id.display_setting_rb_anim_normal);
        quickRadio = findViewById(R.id.display_setting_rb_anim_quick);
        // The listener is attached before the seeding switch below, so checking a button there
        // also runs it, storing the same type again and restarting a running service.
        animGroup.setOnCheckedChangeListener(animCheckListener);

        sizeSeekBar = findViewById(R.id.display_setting_seekbar_size);
        alphaSeekBar = findViewById(R.id.display_setting_seekbar_alpha);

        sizeSeekBar.setOnSeekChangeListener(seekListener);
        alphaSeekBar.setOnSeekChangeListener(seekListener);

        int animType = app.getAnimationType();

        int size = app.getIconSize();
        int alpha = app.getIconAlpha();

        // Types map 1 to smooth, 2 to normal, 3 to quick; -1 shows normal, and any other value
        // leaves no button checked.
        switch (animType) {
            case 1:
                smoothRadio.setChecked(true);
                break;
            case 2:
                normalRadio.setChecked(true);
                break;
            case 3:
                quickRadio.setChecked(true);
                break;
            case -1:
                normalRadio.setChecked(true);
                break;
            default:
                break;
        }

        // An unset size or alpha of -1 shows 50; that default is only displayed, not saved.
        if (size == -1) {
            sizeSeekBar.setProgress(50);
        } else {
            sizeSeekBar.setProgress(size);
        }

        if (alpha == -1) {
            alphaSeekBar.setProgress(50);
        } else {
            alphaSeekBar.setProgress(alpha);
        }
    }

    /**
     * The setChecked calls re-check the button already checked; an unknown id returns early so the
     * service is not restarted.
     */
    private RadioGroup.OnCheckedChangeListener animCheckListener = (group, checkedId) -> {
        switch (checkedId) {
            case R.id.display_setting_rb_anim_normal:
                normalRadio.setChecked(true);
                app.setAnimationType(2);
                break;
            case R.id.display_setting_rb_anim_quick:
                quickRadio.setChecked(true);
                app.setAnimationType(3);
                break;
            case R.id.display_setting_rb_anim_smooth:
                smoothRadio.setChecked(true);
                app.setAnimationType(1);
                break;
            default:
                return;
        }
        restartRunningService();
    };

    private OnSeekChangeListener seekListener = new OnSeekChangeListener() {
        @Override
        public void onSeeking(SeekParams seekParams) {
        }

        @Override
        public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
        }

        // Values are saved only here, once the touch ends, so dragging alone writes nothing and
        // the service restarts at most once per drag.
        @Override
        public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            switch (seekBar.getId()) {
                case R.id.display_setting_seekbar_size:
                    app.setIconSize(seekBar.getProgress());
                    break;
                case R.id.display_setting_seekbar_alpha:
                    app.setIconAlpha(seekBar.getProgress());
                    break;
                default:
                    return;
            }
            restartRunningService();
        }
    };

    @Override
    public void initData() {
    }

    @Override
    public int getTitleResId() {
        return R.string.str_setting_display_title;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitions.slideOut(this);
    }

    // Restarts the floating service so it picks up the new display settings
    public void restartRunningService() {
        // A stopped service is left stopped, so changing settings never starts it; a running one
        // receives the start action again.
        if (AppUtils.isServiceRunning(this, EasyTouchService.class)) {
            Intent intent = new Intent(this, EasyTouchService.class);
            intent.setAction("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.action.startforeground");
            startService(intent);
        }
    }
}
