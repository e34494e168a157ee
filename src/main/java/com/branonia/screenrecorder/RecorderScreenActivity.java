/*
 * Lets the user pick screen recording options, filling codec-dependent spinners from the device's
 * AVC video and AAC audio encoders and checking each video choice against what the selected
 * encoder reports it can do. initViews binds the views and then asks AppUtils for encoders. The
 * load callbacks fill the codec spinners and restore saved positions, and choosing a codec refills
 * the profile, bitrate and sample-rate lists. A resolution, frame rate, bitrate or orientation
 * choice the encoder rejects moves its spinner back one position and shows a toast. Settings are
 * written when the save button is pressed and again in onDestroy, and turning on audio first goes
 * through a runtime permission request.
 */
package com.branonia.screenrecorder;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Range;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.dialogs.ButtonClickListener;
import com.branonia.dialogs.CountdownSettingDialog;
import com.branonia.dialogs.DefaultDialog;
import com.branonia.easytouch.BaseActivity;
import com.branonia.screenrecorder.view.NamedSpinner;
import com.branonia.util.AdsManager;
import com.branonia.util.AppUtils;
import com.branonia.util.PreferenceHelper;
import com.branonia.widget.AssistiveTouchSettingItem;
import com.branonia.widget.ControlCenterSettingItem;
import com.branonia.widget.SwitchButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.MissingFormatArgumentException;

/**
 * Settings screen for the screen recorder. Choices go to two stores: the app's preferences get
 * the values by name through saveRecorderSettings, and the default SharedPreferences gets
 * spinner positions keyed by each view's resource entry name through savePreferences.
 */
@SuppressWarnings({"unused", "deprecation"})
public class RecorderScreenActivity extends BaseActivity {
    private static String TAG = "RecorderScreenActivity---";
    private NamedSpinner resolutionSpinner;
    private NamedSpinner framerateSpinner;
    private NamedSpinner iFrameIntervalSpinner;
    private NamedSpinner videoBitrateSpinner;
    private NamedSpinner audioBitrateSpinner;
    private NamedSpinner sampleRateSpinner;
    private NamedSpinner channelCountSpinner;
    private NamedSpinner videoCodecSpinner;
    private NamedSpinner audioCodecSpinner;
    private NamedSpinner avcProfileSpinner;
    private NamedSpinner aacProfileSpinner;
    private AssistiveTouchSettingItem saveLocationItem;
    private AssistiveTouchSettingItem audioSourceItem;
    private NamedSpinner orientationSpinner;
    private SwitchButton enableAudioSwitch;
    // Holds the audio source chooser while it is open, so that its item callback can dismiss it.
    // Each click on the audio source item replaces it with a new dialog.
    private AlertDialog dialog;
    private ControlCenterSettingItem countdownTimerItem;
    private Button saveButton;
    // Requested with request code 9999 from onAudioToggled. onRequestPermissionsResult matches on
    // that same code.
    private String[] audioPermissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS};
    // Filled by the encoder load callbacks, or lazily by findVideoEncoder and findAudioEncoder if
    // a lookup runs first. The spinner entries come from getCodecNames over these arrays, so a
    // spinner position and an array index refer to the same encoder.
    private MediaCodecInfo[] videoCodecInfos, audioCodecInfos;
    // Fallback resolution position used by restoreSpinnerPosition when no position was saved. It
    // is set by populateResolutions and is 0 until then.
    private int defaultResolutionIndex;
    // Labels such as "720P", one per resolution spinner entry in the same order.
    // getResolutionLabel parses them back to numbers, so they must keep the digits-then-"P" form.
    private String[] resolutionOptions;

    // Offers each configured resolution value that is no larger than the screen's current width in
    // pixels, plus that width itself if it is not already a listed value. For example, if the
    // array held 480, 720, 1080 and 1440 and the screen were 1080 pixels wide, the options would
    // be 480P, 720P and 1080P.
    private void populateResolutions() {
        List<String> resolutions = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.resolutionValues)));
        List<String> resolutionsWithPos = new ArrayList<>();
        List<String> supportResolution = new ArrayList<>();
        String maxResolution = getDefaultResolution();
        for (String resolution : resolutions) {
            // Each array entry must be a plain integer, because parseInt throws
            // NumberFormatException on anything else.
            int currentResolution = Integer.parseInt(resolution);
            int maxRes = Integer.parseInt(maxResolution);
            if (currentResolution <= maxRes) {
                resolutionsWithPos.add(resolution + "P");
                supportResolution.add(resolution);
            }
        }
        // The screen width is appended after the filtered list, so the largest option is always
        // last even when no configured value matches it.
        if (!supportResolution.contains(maxResolution)) {
            resolutionsWithPos.add(maxResolution + "P");
            supportResolution.add(maxResolution);
        }
        resolutionOptions = new String[resolutionsWithPos.size()];
        resolutionOptions = resolutionsWithPos.toArray(resolutionOptions);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, new ArrayList<String>());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.addAll(resolutionOptions);
        resolutionSpinner.setAdapter(adapter);
        // The second option is the default whenever there is one. A single-entry list falls back
        // to index 0.
        defaultResolutionIndex = resolutionOptions.length > 1 ? 1 : 0;
    }

    private void setupAudioSource() {
        audioSourceItem = findViewById(R.id.setting_audio_source);
        // The audio source choice is shown only on Android 10 (API 29) and later. On older
        // releases the item is hidden, but its text and listener are still set up below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            audioSourceItem.setVisibility(View.GONE);
        } else {
            audioSourceItem.setVisibility(View.VISIBLE);
        }

        // The saved position indexes straight into the audioSettingsEntries array, so it must stay
        // within that array's length. Reordering the array changes which entry an old saved
        // position shows.
        int current = PreferenceHelper.getInt(preferences, "SCREEN_RECORDER_AUDIO_SOURCE_POSITION", 0);
        String[] audioSources = getResources().getStringArray(R.array.audioSettingsEntries);
        audioSourceItem.setContentText(audioSources[current]);
        audioSourceItem.setOnClickListener(new View.OnClickListener() {
            private void onAudioSourceSelected(DialogInterface dialogInterface, int which) {
                // Choosing entry 1 also opens the internal audio warning. The choice is still
                // saved and the chooser dismissed right away.
                if (which == 1) {
                    showInternalAudioWarning();
                }
                PreferenceHelper.putInt(preferences, "SCREEN_RECORDER_AUDIO_SOURCE_POSITION", which);
                audioSourceItem.setContentText(getResources().getStringArray(R.array.audioSettingsEntries)[which]);
                dialog.dismiss();
            }

            @Override
            public void onClick(View view) {
                // The position is read again on every click, so the chooser opens with the latest
                // saved choice checked.
                int current = PreferenceHelper.getInt(preferences, "SCREEN_RECORDER_AUDIO_SOURCE_POSITION", 0);
                dialog = new AlertDialog.Builder(RecorderScreenActivity.this)
                        .setTitle(R.string.preference_audio_record_title)
                        .setSingleChoiceItems(R.array.audioSettingsEntries, current, (dialogInterface, which) -> onAudioSourceSelected(dialogInterface, which)).create();
                dialog.show();
            }
        });
    }

    private void showInternalAudioWarning() {
        // This local dialog shadows the dialog field, so the audio source chooser stored there is
        // not affected.
        DefaultDialog dialog = new DefaultDialog(this);
        dialog.setCancelable(true);
        dialog.setTitleText(R.string.internal_audio_warning);
        dialog.setMessage(getString(R.string.internal_audio_message));
        dialog.setButtonMode(DefaultDialog.ButtonMode.ONE_BUTTON);
        dialog.setButtonListener(new ButtonClickListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                // Only the right button records that the warning was acknowledged. Cancelling the
                // dialog writes nothing.
                PreferenceHelper.putBoolean(preferences, "KEY_SHOW_INTERNAL_AUDIO_WARNING", true);
            }
        });
        dialog.show();
    }

    // Writes the current selections by name into preferences. Each spinner field must already be
    // bound by bindViews.
    private void saveRecorderSettings() {
        PreferenceHelper.putInt(preferences, "SCREEN_RECORDER_VIDEO_ENCODER_POSITION", videoCodecSpinner.getSelectedItemPosition());
        PreferenceHelper.putString(preferences, "SCREEN_RECORDER_VIDEO_ENCODER", (String) videoCodecSpinner.getSelectedItem());
        PreferenceHelper.putInt(preferences, "SCREEN_RECORDER_VIDEO_RESOLUTION_POSITION", resolutionSpinner.getSelectedItemPosition());
        // The stored resolution is the second number of the label, which is the offered size
        // value. For example, "1280x720" stores "720", not the scaled side.
        PreferenceHelper.putString(preferences, "SCREEN_RECORDER_VIDEO_RESOLUTION", String.valueOf(getSelectedResolution()[1]));
        PreferenceHelper.putString(preferences, "SCREEN_RECORDER_VIDEO_BITRATE", (String) videoBitrateSpinner.getSelectedItem());
        PreferenceHelper.putString(preferences, "SCREEN_RECORDER_VIDEO_FRAME_RATE", (String) framerateSpinner.getSelectedItem());
        PreferenceHelper.putString(preferences, "SCREEN_RECORDER_VIDEO_IFRAME_INTERVAL", (String) iFrameIntervalSpinner.getSelectedItem());
        PreferenceHelper.putString(preferences, "SCREEN_RECORDER_VIDEO_AVCPROFILE", (String) avcProfileSpinner.getSelectedItem());
        PreferenceHelper.putString(preferences, "SCREEN_RECORDER_VIDEO_ORIENTATION", (String) orientationSpinner.getSelectedItem());

        // Audio values are written only when the switch is on and the stored flag also says audio
        // is on. The flag is set by onAudioToggled and onRequestPermissionsResult, so while the
        // permission dialog is pending the switch may be on with the flag still false.
        boolean isWithAudio = PreferenceHelper.getBoolean(preferences, "SCREEN_RECORDER_WITH_AUDIO", false);
        if (enableAudioSwitch.isChecked()) {
            if (isWithAudio) {
                if (audioCodecSpinner != null) {
                    PreferenceHelper.putString(preferences, "SCREEN_RECORDER_AUDIO_ENCODER", (String) audioCodecSpinner.getSelectedItem());
                    PreferenceHelper.putInt(preferences, "SCREEN_RECORDER_AUDIO_ENCODER_POSITION", audioCodecSpinner.getSelectedItemPosition());
                }
                if (channelCountSpinner != null) {
                    PreferenceHelper.putString(preferences, "SCREEN_RECORDER_AUDIO_CHANNEL", (String) channelCountSpinner.getSelectedItem());
                }
                if (sampleRateSpinner != null && sampleRateSpinner.getSelectedItem() != null) {
                    // The sample rate and audio bitrate adapters hold Integer items, unlike the
                    // String-based spinners above, hence these casts. A spinner left empty, as
                    // on a device without an AAC encoder, is not saved.
                    PreferenceHelper.putInt(preferences, "SCREEN_RECORDER_AUDIO_SAMPLE_RATE", (Integer) sampleRateSpinner.getSelectedItem());
                }
                if (audioBitrateSpinner != null && audioBitrateSpinner.getSelectedItem() != null) {
                    PreferenceHelper.putInt(preferences, "SCREEN_RECORDER_AUDIO_BITRATE", (Integer) audioBitrateSpinner.getSelectedItem());
                }
                if (aacProfileSpinner != null) {
                    PreferenceHelper.putString(preferences, "SCREEN_RECORDER_AUDIO_AACPROFILE", (String) aacProfileSpinner.getSelectedItem());
                }
            }
        }
    }

    // Returns the long side divided by the short side, so the result is at least 1 whichever way
    // the device is held. A 1080x1920 screen gives 1920/1080, about 1.778, in either orientation.
    private float getAspectRatio(DisplayMetrics metrics) {
        float width = metrics.widthPixels;
        float height = metrics.heightPixels;
        if (width > height) {
            width /= height;
            height = 1;
        } else {
            // In the portrait branch both variables take height/width before height is reset to 1,
            // so the returned width/height is again long over short.
            width = height /= width;
            height = 1;
        }
        return (width / height);
    }

    // Scales the size by the ratio, truncates, then rounds down to a multiple of 16. Results below
    // 16 are returned as they are. For example, 480 with a ratio of about 1.778 gives 853, which
    // rounds down to 848.
    private int alignSize(int size, float ratio) {
        size = (int) (size * ratio);
        int aligned = size / 16;
        if (aligned != 0) {
            return aligned * 16;
        }
        return size;
    }

    // Entries are encoder names in the order of the given array, which lets findVideoEncoder and
    // findAudioEncoder map a selected name back to its MediaCodecInfo.
    private SpinnerAdapter createEncoderAdapter(MediaCodecInfo[] codecInfos) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getCodecNames(codecInfos));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    // Checks the "WxH" label against the selected encoder's AVC video capabilities for the chosen
    // orientation and current frame rate. If no encoder is selected or found, nothing is checked.
    private void validateResolution(int position, String size) {
        String videoEncoderName = getSelectedVideoCodec();
        MediaCodecInfo codecInfo = findVideoEncoder(videoEncoderName);
        if (codecInfo == null) {
            return;
        }
        MediaCodecInfo.VideoCapabilities caps = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).getVideoCapabilities();
        // A label without exactly one "x" separator is treated as a programming error and throws.
        String[] parts = size.split("x");
        if (parts.length != 2) {
            throw new IllegalArgumentException();
        }
        boolean isLandscape = isLandscapeSelected();
        // The label is laid out landscape, long side first, so for portrait the two parts swap.
        // For example, "1280x720" is checked as 720 wide by 1280 high when portrait is selected.
        int w = Integer.parseInt(parts[isLandscape ? 0 : 1]);
        int h = Integer.parseInt(parts[isLandscape ? 1 : 0]);
        double frameRate = getSelectedFrameRate();
        // A rejected choice moves back one entry, never below the first. For example, a rejected
        // position 3 falls back to 2, and a rejected position 0 stays at 0.
        int previous = Math.max(position - 1, 0);
        if (!caps.isSizeSupported(w, h)) {
            resolutionSpinner.setSelectedPosition(previous);
            // The unsupported-size message is formatted with the encoder name, width, height and
            // orientation label in that order, so the string resource must take arguments in that
            // order.
            showToast(getString(R.string.codec_unsupported_size), videoEncoderName, w, h, orientationSpinner.getSelectedItem());

            Log.w("@@", videoEncoderName + " height range: " + caps.getSupportedHeights() + "\n width range: " + caps.getSupportedWidths());
        } else if (!caps.areSizeAndRateSupported(w, h, frameRate)) {
            resolutionSpinner.setSelectedPosition(previous);
            showToast(getString(R.string.codec_unsupported_size_with_framerate), videoEncoderName, w, h, orientationSpinner.getSelectedItem(), (int) frameRate);
        }
    }

    // Stores the spinner's position under the resource entry name of its view id. For example, the
    // spinner with id framerate is saved under the key "framerate", which restoreSpinnerPosition
    // reads back.
    private void putSpinnerPosition(SharedPreferences.Editor editor, NamedSpinner spinner) {
        int id = spinner.getId();
        String key = getResources().getResourceEntryName(id);
        int pos = spinner.getSelectedItemPosition();
        // A negative position means nothing is selected, such as with an empty or missing adapter.
        // In that case the key is left untouched, so an earlier saved value survives.
        if (pos >= 0) {
            editor.putInt(key, pos);
        }
    }

    // Reapplies a saved position, or a built-in default for three spinners when nothing usable is
    // saved. Every other spinner keeps its current selection in that case.
    private void restoreSpinnerPosition(SharedPreferences prefs, NamedSpinner spinner) {
        int id = spinner.getId();
        String key = getResources().getResourceEntryName(id);
        int pos = prefs.getInt(key, -1);
        // A spinner without an adapter also takes the fallback path, even if a position was saved
        // for it.
        if (pos < 0 || spinner.getAdapter() == null) {
            if (id == R.id.video_bitrate) {
                pos = 1;
            } else if (id == R.id.framerate) {
                pos = 1;
            } else if (id == R.id.resolution) {
                // The resolution default comes from populateResolutions, so restoring the
                // resolution spinner before that has run falls back to 0.
                pos = defaultResolutionIndex;
            } else {
                return;
            }
        }
        spinner.setSelectedPosition(pos);
    }

    // Fills the AVC profile spinner with "Default" followed by one entry per profile-level pair
    // the encoder reports. Position 0 therefore never maps to a profile-level array entry.
    // Position i maps to profileLevels[i - 1].
    private void populateAvcProfiles(MediaCodecInfo.CodecCapabilities caps) {
        MediaCodecInfo.CodecProfileLevel[] profileLevels = caps.profileLevels;
        if (profileLevels == null || profileLevels.length == 0) {
            // With no profile levels reported, the spinner is only disabled. Its earlier entries
            // are not cleared.
            avcProfileSpinner.setEnabled(false);
        } else {
            avcProfileSpinner.setEnabled(true);
            String[] avcLevelDesc = new String[profileLevels.length + 1];
            avcLevelDesc[0] = "Default";
            for (int i = 0; i < profileLevels.length; i++) {
                avcLevelDesc[i + 1] = AppUtils.profileLevelToString(profileLevels[i]);
            }
            SpinnerAdapter adapter = avcProfileSpinner.getAdapter();
            if (adapter != null && adapter instanceof ArrayAdapter) {
                @SuppressWarnings({"unchecked"})
                ArrayAdapter<String> arrayAdapter = (ArrayAdapter<String>) adapter;
                // Turning off automatic notification makes clear and addAll cause a single refresh
                // through notifyDataSetChanged, instead of one for each change.
                arrayAdapter.setNotifyOnChange(false);
                arrayAdapter.clear();
                arrayAdapter.addAll(avcLevelDesc);
                arrayAdapter.notifyDataSetChanged();
            } else {
                // A new adapter is made only when none is set, such as after onVideoCodecSelected
                // cleared it, or when the current one is not an ArrayAdapter.
                ArrayAdapter<String> newAdapter = new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_item, new ArrayList<String>());
                newAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                newAdapter.addAll(avcLevelDesc);
                avcProfileSpinner.setAdapter(newAdapter);
            }
        }
    }

    // Intentionally does nothing.
    private static void onViewClicked(View view) {
    }

    // The orientation spinner's position and label are both passed on. Position 1 is landscape,
    // and the label text goes into the unsupported-size toast.
    private void onOrientationSelected(NamedSpinner spinner, int position) {
        validateSizeOrientation(position, (String) spinner.getSelectedItem());
    }

    private void onAudioToggled(SwitchButton compoundButton, boolean enable) {
        // Turning audio on without the needed permissions only asks first. The preference and
        // visibility changes in the else branch are not made, and the switch stays checked until a
        // dialog button is chosen or the permission result arrives.
        if (enable && !AppUtils.hasAudioPermissions(this)) {
            DefaultDialog dialog = new DefaultDialog(this);
            // Not cancelable, so the user must pick a button. Cancelling would otherwise leave the
            // switch on with no request made.
            dialog.setCancelable(false);
            dialog.setTitleText(R.string.str_grant_permission);
            dialog.setMessage(getString(R.string.preference_audio_record_summary));
            dialog.setButtonListener(new ButtonClickListener() {
                @Override
                public void onLeftClick() {
                    enableAudioSwitch.setChecked(false);
                }

                @Override
                public void onRightClick() {
                    ActivityCompat.requestPermissions(RecorderScreenActivity.this, audioPermissions, 9999);
                }
            });
            dialog.show();
        } else {
            // Turning audio off never asks for anything. It hides the audio format section, stores
            // the flag and dims the audio source item.
            findViewById(R.id.audio_format_chooser).setVisibility(enable ? View.VISIBLE : View.GONE);
            PreferenceHelper.putBoolean(preferences, "SCREEN_RECORDER_WITH_AUDIO", enable);
            setAudioEnabled(enable);
        }
    }

    // Refreshes the AVC profile list for the chosen encoder name. An unknown or null name removes
    // the profile adapter entirely, so the profile spinner shows nothing.
    private void onVideoCodecSelected(String codecName) {
        MediaCodecInfo codecInfo = findVideoEncoder(codecName);
        if (codecInfo == null) {
            avcProfileSpinner.setAdapter(null);
            return;
        }
        MediaCodecInfo.CodecCapabilities caps = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
        populateAvcProfiles(caps);
    }

    private void showToast(String text, Object... params) {
        // Devices whose default locale country is Brazil get the long toast duration. All others
        // get the short one.
        boolean isBrazil = Locale.getDefault().getCountry().equals("BR");
        int duration = isBrazil ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        if (params.length > 0) {
            try {
                // Formatting uses Locale.US, so numbers keep ASCII digits whatever the device
                // language. If the template asks for more arguments than given, the unformatted
                // template is shown and the stack trace printed.
                text = String.format(Locale.US, text, params);
            } catch (MissingFormatArgumentException e) {
                e.printStackTrace();
            }
        }
        final Toast toast = Toast.makeText(this, text, duration);
        // Toasts must be shown on the main thread, so a call from another thread posts the show
        // through runOnUiThread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(toast::show);
        } else {
            toast.show();
        }
    }

    // Writes one info log entry with tag "@@@" for each encoder, listing supported types and the
    // video and audio capabilities for the given MIME type. Profile levels are listed only for
    // AVC.
    private static void logCodecCapabilities(MediaCodecInfo[] infos, String mime) {
        for (MediaCodecInfo info : infos) {
            StringBuilder sb = new StringBuilder(512);
            MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(mime);
            sb.append("Encoder '").append(info.getName()).append('\'');
            sb.append("\n  supported : ").append(Arrays.toString(info.getSupportedTypes()));
            // getVideoCapabilities is null for an audio type and getAudioCapabilities is null for
            // a video type, so each encoder gets only the section that matches the MIME type.
            MediaCodecInfo.VideoCapabilities videoCaps = caps.getVideoCapabilities();
            if (videoCaps != null) {
                sb.append("\n  Video capabilities:");
                sb.append("\n  Widths: ").append(videoCaps.getSupportedWidths());
                sb.append("\n  Heights: ").append(videoCaps.getSupportedHeights());
                sb.append("\n  Frame Rates: ").append(videoCaps.getSupportedFrameRates());
                sb.append("\n  Bitrate: ").append(videoCaps.getBitrateRange());
                if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(mime)) {
                    MediaCodecInfo.CodecProfileLevel[] levels = caps.profileLevels;
                    sb.append("\n  Profile-levels: ");
                    for (MediaCodecInfo.CodecProfileLevel level : levels) {
                        sb.append("\n  ").append(AppUtils.profileLevelToString(level));
                    }
                }
                sb.append("\n  Color-formats: ");
                for (int c : caps.colorFormats) {
                    sb.append("\n  ").append(AppUtils.colorFormatName(c));
                }
            }
            MediaCodecInfo.AudioCapabilities audioCaps = caps.getAudioCapabilities();
            if (audioCaps != null) {
                sb.append("\n Audio capabilities:");
                sb.append("\n Sample Rates: ").append(Arrays.toString(audioCaps.getSupportedSampleRates()));
                sb.append("\n Bit Rates: ").append(audioCaps.getBitrateRange());
                sb.append("\n Max channels: ").append(audioCaps.getMaxInputChannelCount());
            }
            Log.i("@@@", sb.toString());
        }
    }

    // Reads from the default SharedPreferences, the same store that savePreferences writes spinner
    // positions to.
    private void restoreSpinners(NamedSpinner... spinners) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        for (NamedSpinner spinner : spinners) {
            restoreSpinnerPosition(defaultPrefs, spinner);
        }
    }

    private int getScreenWidth(DisplayMetrics displayMetrics) {
        return displayMetrics.widthPixels;
    }

    // The bitrate label is in kilobits per second and is multiplied by 1000 for the encoder's
    // range check. For example, "4000" is checked as 4,000,000 bits per second. A label that is
    // not a plain integer throws NumberFormatException.
    private void validateBitrate(int position, String bitrateValue) {
        String videoEncoderName = getSelectedVideoCodec();
        MediaCodecInfo codecInfo = findVideoEncoder(videoEncoderName);
        if (codecInfo == null) {
            return;
        }
        MediaCodecInfo.VideoCapabilities caps = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).getVideoCapabilities();
        int br = Integer.parseInt(bitrateValue) * 1000;
        int previous = Math.max(position - 1, 0);
        // Only the encoder's overall bitrate range is checked here. Resolution and frame rate do
        // not take part.
        if (!caps.getBitrateRange().contains(br)) {
            videoBitrateSpinner.setSelectedPosition(previous);
            showToast(getString(R.string.codec_unsupported_bitrate), videoEncoderName, br);
            Log.w("@@", videoEncoderName + " bitrate range: " + caps.getBitrateRange());
        }
    }

    // Entries come from AppUtils.getAacProfileNames. The passed capabilities are not consulted.
    private void populateAudioProfiles(MediaCodecInfo.CodecCapabilities caps) {
        String[] aacLevels = AppUtils.getAacProfileNames();
        SpinnerAdapter adapter = aacProfileSpinner.getAdapter();
        if (adapter != null && adapter instanceof ArrayAdapter) {
            @SuppressWarnings({"unchecked"})
            ArrayAdapter<String> arrayAdapter = (ArrayAdapter<String>) adapter;
            arrayAdapter.setNotifyOnChange(false);
            arrayAdapter.clear();
            arrayAdapter.addAll(aacLevels);
            arrayAdapter.notifyDataSetChanged();
        } else {
            ArrayAdapter<String> newAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, new ArrayList<String>());
            newAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            newAdapter.addAll(aacLevels);
            aacProfileSpinner.setAdapter(newAdapter);
        }
    }

    // The dialog stores the value itself. The right button only re-reads it to refresh the label,
    // with 3 s as the fallback, matching bindViews.
    private void onCountdownClicked(View view) {
        CountdownSettingDialog dialog = new CountdownSettingDialog(this);
        dialog.setListener(new ButtonClickListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                int countdown = PreferenceHelper.getInt(preferences, "SCREEN_RECORDER_COUNTDOWN_TIMER", 3);
                countdownTimerItem.setContentText(countdown + "s");
            }
        });
        dialog.show();
    }

    private void onVideoBitrateSelected(NamedSpinner spinner, int position) {
        validateBitrate(position, (String) spinner.getSelectedItem());
    }

    // Rebuilds the audio bitrate, sample rate and AAC profile lists for the chosen encoder, then
    // reapplies any saved positions. These three spinners have no fallback in
    // restoreSpinnerPosition, so with nothing saved they keep the defaults that the populate
    // methods select.
    private void onAudioCodecSelected(String audioCodecName) {
        MediaCodecInfo codecInfo = findAudioEncoder(audioCodecName);
        if (codecInfo == null) {
            // An unknown or null name clears all three dependent adapters. saveRecorderSettings
            // then skips sample rate and bitrate because their selected items are null.
            aacProfileSpinner.setAdapter(null);
            audioBitrateSpinner.setAdapter(null);
            sampleRateSpinner.setAdapter(null);
            return;
        }
        MediaCodecInfo.CodecCapabilities caps = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_AUDIO_AAC);
        populateBitrates(caps);
        populateSampleRates(caps);
        populateAudioProfiles(caps);
        restoreSpinners(audioBitrateSpinner, sampleRateSpinner, aacProfileSpinner);
    }

    private void setAudioEnabled(boolean enable) {
        // A disabled audio source item is drawn at 30 percent opacity as well as being made
        // unclickable.
        audioSourceItem.setAlpha(enable ? 1.0f : 0.3f);
        audioSourceItem.setEnabled(enable);
    }

    private static String[] getCodecNames(MediaCodecInfo[] codecInfos) {
        String[] codecNames = new String[codecInfos.length];
        for (int i = 0; i < codecInfos.length; i++) {
            codecNames[i] = codecInfos[i].getName();
        }
        return codecNames;
    }

    // Returns the AVC encoder with exactly this name, or null when the name is null or no encoder
    // matches. The list is queried through AppUtils on first use if the load callback has not yet
    // filled it.
    private MediaCodecInfo findVideoEncoder(String codecName) {
        if (codecName == null)
            return null;
        if (videoCodecInfos == null) {
            videoCodecInfos = AppUtils.findEncodersByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        }
        MediaCodecInfo codecInfo = null;
        for (int i = 0; i < videoCodecInfos.length; i++) {
            MediaCodecInfo info = videoCodecInfos[i];
            if (info.getName().equals(codecName)) {
                codecInfo = videoCodecInfos[i];
                break;
            }
        }
        return codecInfo;
    }

    // Checks the selected resolution against the encoder for the orientation chosen at the given
    // position, where 1 means landscape. A size the encoder accepts turns the activity to that
    // orientation if it is not already there.
    private void validateSizeOrientation(int position, String label) {
        String videoEncoderName = getSelectedVideoCodec();
        MediaCodecInfo codecInfo = findVideoEncoder(videoEncoderName);
        if (codecInfo == null) {
            return;
        }
        MediaCodecInfo.VideoCapabilities caps = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).getVideoCapabilities();
        int[] size = getSelectedResolution();
        boolean isLandscape = position == 1;
        // getSelectedResolution returns the long side first, so portrait swaps the pair, just as
        // in validateResolution.
        int w = size[isLandscape ? 0 : 1];
        int h = size[isLandscape ? 1 : 0];
        int selectedResolution = resolutionSpinner.getSelectedItemPosition();
        int previous = Math.max(selectedResolution - 1, 0);
        if (!caps.isSizeSupported(w, h)) {
            // A rejected size moves the resolution spinner back one position, not the orientation
            // spinner. The orientation choice stays as picked.
            resolutionSpinner.setSelectedPosition(previous);
            showToast(getString(R.string.codec_unsupported_size), videoEncoderName, w, h, label);
        } else {
            // Only a real mismatch requests a new orientation. A landscape choice on a device
            // already in landscape, or a square configuration, changes nothing.
            int actualOrientation = getResources().getConfiguration().orientation;
            if (isLandscape && actualOrientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (!isLandscape && actualOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    // Lists each sample rate the AAC encoder reports, in the order reported, and selects 44100
    // when it is present. If 44100 appears more than once, its last index is used.
    private void populateSampleRates(MediaCodecInfo.CodecCapabilities caps) {
        int[] sampleRates = caps.getAudioCapabilities().getSupportedSampleRates();
        List<Integer> adapterSamplerates = new ArrayList<>(sampleRates.length);
        // Stays -1 when the encoder does not list 44100, and that value is passed to
        // setSelectedPosition below.
        int default44100 = -1;
        for (int i = 0; i < sampleRates.length; i++) {
            int rate = sampleRates[i];
            if (rate == 44100) {
                default44100 = i;
            }
            adapterSamplerates.add(rate);
        }
        SpinnerAdapter adapter = sampleRateSpinner.getAdapter();
        if (adapter != null && adapter instanceof ArrayAdapter) {
            @SuppressWarnings({"unchecked"})
            ArrayAdapter<Integer> arrayAdapter = (ArrayAdapter<Integer>) adapter;
            arrayAdapter.setNotifyOnChange(false);
            arrayAdapter.clear();
            arrayAdapter.addAll(adapterSamplerates);
            arrayAdapter.notifyDataSetChanged();
        } else {
            ArrayAdapter<Integer> newAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, new ArrayList<Integer>());
            newAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            newAdapter.addAll(adapterSamplerates);
            sampleRateSpinner.setAdapter(newAdapter);
        }
        sampleRateSpinner.setSelectedPosition(default44100);
    }

    private void onFramerateSelected(NamedSpinner spinner, int position) {
        validateFrameRate(position, (String) spinner.getSelectedItem());
    }

    // Logs the AAC encoders, keeps them for findAudioEncoder, sets the codec spinner and then
    // restores the saved audio codec and channel count positions.
    private void onAudioEncodersLoaded(MediaCodecInfo[] codecs) {
        logCodecCapabilities(codecs, MediaFormat.MIMETYPE_AUDIO_AAC);
        audioCodecInfos = codecs;
        SpinnerAdapter adapter = createEncoderAdapter(audioCodecInfos);
        audioCodecSpinner.setAdapter(adapter);
        restoreSpinners(audioCodecSpinner, channelCountSpinner);
    }

    private MediaCodecInfo findAudioEncoder(String codecName) {
        if (codecName == null)
            return null;
        if (audioCodecInfos == null) {
            audioCodecInfos = AppUtils.findEncodersByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        }
        MediaCodecInfo codecInfo = null;
        for (int i = 0; i < audioCodecInfos.length; i++) {
            MediaCodecInfo info = audioCodecInfos[i];
            if (info.getName().equals(codecName)) {
                codecInfo = audioCodecInfos[i];
                break;
            }
        }
        return codecInfo;
    }

    // Returns "<scaled long side>x<value>", the value being the offered size at that spinner
    // position. For example, 720 on a 1080x1920 screen gives "1280x720".
    private String getResolutionLabel(int selectedResolution) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(metrics);
        // The position must be a valid index into resolutionOptions. A negative position such as
        // -1 throws ArrayIndexOutOfBoundsException.
        int height = Integer.parseInt(resolutionOptions[selectedResolution].replace("P", ""));
        return alignSize(height, getAspectRatio(metrics)) + "x" + height;
    }

    // Checks the frame rate first against the encoder's supported range, then together with the
    // selected size in the chosen orientation. Each failure moves the frame rate spinner back one
    // position, with its own message.
    private void validateFrameRate(int position, String frameRateStr) {
        String videoEncoderName = getSelectedVideoCodec();
        MediaCodecInfo codecInfo = findVideoEncoder(videoEncoderName);
        if (codecInfo == null) {
            return;
        }
        MediaCodecInfo.VideoCapabilities caps = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).getVideoCapabilities();
        int[] size = getSelectedResolution();
        int targetFrameRate = Integer.parseInt(frameRateStr);
        boolean isLandscape = isLandscapeSelected();
        int w = size[isLandscape ? 0 : 1];
        int h = size[isLandscape ? 1 : 0];
        int previous = Math.max(position - 1, 0);
        if (!caps.getSupportedFrameRates().contains(targetFrameRate)) {
            framerateSpinner.setSelectedPosition(previous);
            showToast(getString(R.string.codec_unsupported_with_framerate), videoEncoderName, targetFrameRate);
        } else {
            if (!caps.areSizeAndRateSupported(w, h, targetFrameRate)) {
                framerateSpinner.setSelectedPosition(previous);
                showToast(getString(R.string.codec_unsupported_size_with_framerate), videoEncoderName, w, h, targetFrameRate);
            }
        }
    }

    // Builds audio bitrate choices in kilobits per second: multiples of a step that is the
    // encoder's minimum in kbps but at least 80, up to the maximum. For example, a range of 8000
    // to 960000 gives a step of 80 and the values 80, 160 up to 880 and then 960, twelve entries,
    // with index 6, which is 560, selected.
    private void populateBitrates(MediaCodecInfo.CodecCapabilities capabilities) {
        Range<Integer> audioBitRanges = capabilities.getAudioCapabilities().getBitrateRange();
        int lower = audioBitRanges.getLower();
        int step = Math.max(lower / 1000, 80);
        int upper = audioBitRanges.getUpper();
        upper /= 1000;
        List<Integer> bitrates = new ArrayList<>();
        // The loop stops below the maximum, and the maximum is then added once, so it is never
        // listed twice. If the maximum is at or below the step, it is the only entry.
        for (int i = step; i < upper; i += step) {
            bitrates.add(i);
        }
        bitrates.add(upper);
        SpinnerAdapter adapter = audioBitrateSpinner.getAdapter();
        if (adapter != null && adapter instanceof ArrayAdapter) {
            @SuppressWarnings({"unchecked"})
            ArrayAdapter<Integer> arrayAdapter = (ArrayAdapter<Integer>) adapter;
            arrayAdapter.setNotifyOnChange(false);
            arrayAdapter.clear();
            arrayAdapter.addAll(bitrates);
            arrayAdapter.notifyDataSetChanged();
        } else {
            ArrayAdapter<Integer> newAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, new ArrayList<Integer>());
            newAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            newAdapter.addAll(bitrates);
            audioBitrateSpinner.setAdapter(newAdapter);
        }
        // The middle entry is the default. restoreSpinners in onAudioCodecSelected overrides it
        // when a position was saved.
        audioBitrateSpinner.setSelectedPosition(bitrates.size() / 2);
    }

    private void onResolutionSelected(NamedSpinner spinner, int position) {
        // The label is built from the spinner's own selected position. The position argument is
        // what validateResolution steps back from when the size is rejected.
        validateResolution(position, getResolutionLabel(spinner.getSelectedItemPosition()));
    }

    // Logs the AVC encoders, keeps them for findVideoEncoder, sets the codec spinner and then
    // restores it and the video spinners. The codec is restored first so the checks that run when
    // the others change use the saved encoder.
    private void onVideoEncodersLoaded(MediaCodecInfo[] codecs) {
        logCodecCapabilities(codecs, MediaFormat.MIMETYPE_VIDEO_AVC);
        videoCodecInfos = codecs;
        SpinnerAdapter adapter = createEncoderAdapter(videoCodecInfos);
        videoCodecSpinner.setAdapter(adapter);
        restoreSpinners(videoCodecSpinner, resolutionSpinner, framerateSpinner, iFrameIntervalSpinner, videoBitrateSpinner);
    }

    private void onAudioEncoderSelected(NamedSpinner spinner, int position) {
        onAudioCodecSelected((String) spinner.getSelectedItem());
    }

    private void onVideoEncoderSelected(NamedSpinner spinner, int position) {
        onVideoCodecSelected((String) spinner.getSelectedItem());
    }

    // Binds every view, shows stored values and attaches listeners. The resolution options are
    // filled last, and the codec spinners get their adapters only later, from the encoder
    // callbacks.
    private void bindViews() {
        // Must run before setAudioEnabled below, which uses the audio source item that
        // setupAudioSource binds.
        setupAudioSource();
        countdownTimerItem = findViewById(R.id.record_countdown_timer);
        int countdown = PreferenceHelper.getInt(preferences, "SCREEN_RECORDER_COUNTDOWN_TIMER", 3);
        countdownTimerItem.setContentText(countdown + "s");
        countdownTimerItem.setOnClickListener(this::onCountdownClicked);
        saveLocationItem = findViewById(R.id.record_save_location);
        saveLocationItem.setContentText(AppUtils.getScreenshotDir());
        // Clicking the save location item does nothing, because onViewClicked has an empty body.
        saveLocationItem.setOnClickListener(RecorderScreenActivity::onViewClicked);
        videoCodecSpinner = findViewById(R.id.video_codec);
        resolutionSpinner = findViewById(R.id.resolution);
        framerateSpinner = findViewById(R.id.framerate);
        iFrameIntervalSpinner = findViewById(R.id.iframe_interval);
        videoBitrateSpinner = findViewById(R.id.video_bitrate);
        orientationSpinner = findViewById(R.id.orientation);
        audioCodecSpinner = findViewById(R.id.audio_codec);
        avcProfileSpinner = findViewById(R.id.avc_profile);
        audioBitrateSpinner = findViewById(R.id.audio_bitrate);
        sampleRateSpinner = findViewById(R.id.sample_rate);
        aacProfileSpinner = findViewById(R.id.aac_profile);
        channelCountSpinner = findViewById(R.id.audio_channel_count);
        enableAudioSwitch = findViewById(R.id.sb_enable_record_with_audio);
        boolean isAudioOption = PreferenceHelper.getBoolean(preferences, "SCREEN_RECORDER_WITH_AUDIO", false);
        setAudioEnabled(isAudioOption);
        // The stored state is applied before the change listener is attached, so setting it here
        // does not start the permission flow.
        enableAudioSwitch.setChecked(isAudioOption);
        enableAudioSwitch.setOnCheckedChangeListener(this::onAudioToggled);
        findViewById(R.id.audio_format_chooser).setVisibility(isAudioOption ? View.VISIBLE : View.GONE);
        // Orientation position 1 is landscape. It is set before the orientation listener is
        // attached, so this first selection does not run validateSizeOrientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationSpinner.setSelectedPosition(1);
        }
        videoCodecSpinner.setOnItemSelectedListener(this::onVideoEncoderSelected);
        audioCodecSpinner.setOnItemSelectedListener(this::onAudioEncoderSelected);
        resolutionSpinner.setOnItemSelectedListener(this::onResolutionSelected);
        framerateSpinner.setOnItemSelectedListener(this::onFramerateSelected);
        videoBitrateSpinner.setOnItemSelectedListener(this::onVideoBitrateSelected);
        orientationSpinner.setOnItemSelectedListener(this::onOrientationSelected);
        populateResolutions();
    }

    private String getSelectedVideoCodec() {
        return videoCodecSpinner == null ? null : (String) videoCodecSpinner.getSelectedItem();
    }

    // False while the spinner is unbound, so checks made before bindViews treat the orientation as
    // portrait.
    private boolean isLandscapeSelected() {
        return orientationSpinner != null && orientationSpinner.getSelectedItemPosition() == 1;
    }

    // Throws if the spinner is not yet bound. Its items must be strings that parse as integers.
    private int getSelectedFrameRate() {
        if (framerateSpinner == null) {
            throw new IllegalStateException();
        }
        return Integer.parseInt((String) framerateSpinner.getSelectedItem());
    }

    // Returns the resolution label as {long side, offered size}, for example {1280, 720}. Callers
    // swap the pair for portrait.
    private int[] getSelectedResolution() {
        if (resolutionSpinner == null) {
            throw new IllegalStateException();
        }
        String value = getResolutionLabel(resolutionSpinner.getSelectedItemPosition());
        String[] parts = value.split("x");
        if (parts.length == 2) {
            return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
        } else {
            throw new IllegalArgumentException();
        }
    }

    // Saves ten spinner positions and the audio switch state to the default SharedPreferences.
    // apply writes to disk in the background, and the in-memory values are visible at once.
    private void savePreferences() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        // The orientation and AVC profile spinners are not in this list, so their positions are
        // not stored here.
        NamedSpinner[] spinners = new NamedSpinner[]{resolutionSpinner, framerateSpinner, iFrameIntervalSpinner, videoBitrateSpinner, audioBitrateSpinner, sampleRateSpinner, channelCountSpinner, videoCodecSpinner, audioCodecSpinner, aacProfileSpinner};
        for (NamedSpinner spinner : spinners) {
            putSpinnerPosition(editor, spinner);
        }
        // The audio switch state is stored under its view's resource entry name, next to the
        // spinner positions.
        editor.putBoolean(getResources().getResourceEntryName(enableAudioSwitch.getId()), enableAudioSwitch.isChecked());
        editor.apply();
    }

    // Uses the current width in pixels, which is the short side in portrait and the long side in
    // landscape, so the offered resolutions depend on how the device is held when the screen
    // opens.
    private String getDefaultResolution() {
        return String.valueOf(getScreenWidth(getScreenMetrics()));
    }

    private DisplayMetrics getScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics reports the full display size, including areas used by system bars.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_recorder;
    }

    // bindViews must run before the encoder queries, because their callbacks use the spinner
    // fields it binds.
    @Override
    public void initViews() {
        loadNativeAd();
        bindViews();
        saveButton = findViewById(R.id.btn_save);
        // The save button stays disabled for half a second after the views are built, then is
        // enabled from the main thread.
        saveButton.setEnabled(false);

        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                saveButton.setEnabled(true);
            }
        }, 500);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                saveRecorderSettings();
                // Both stores are written on every save: named values through preferences, and
                // positions keyed by view name in the default SharedPreferences.
                savePreferences();
                Toast.makeText(RecorderScreenActivity.this, "Save Recorder Settings ok.", Toast.LENGTH_SHORT).show();
            }
        });
        // Encoder lists come back through these callbacks, which fill the codec spinners and
        // restore saved positions. Until then the codec spinners have no adapter, and the video
        // checks return early.
        AppUtils.queryEncoders(MediaFormat.MIMETYPE_VIDEO_AVC, this::onVideoEncodersLoaded);
        AppUtils.queryEncoders(MediaFormat.MIMETYPE_AUDIO_AAC, this::onAudioEncodersLoaded);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called again after the default back handling as well.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the orientation spinner in line with the new configuration, position 1 for
        // landscape and 0 otherwise. If that selection reaches the orientation listener, it runs
        // validateSizeOrientation again.
        orientationSpinner.setSelectedPosition(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0);
        // The margins are read again after a configuration change, so resource values that differ
        // by orientation take effect without recreating the layout.
        int padding = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
        int vertical = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
        findViewById(R.id.container).setPadding(padding, vertical, padding, vertical);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full-screen ad is requested after the base onCreate has run.
        AdsManager.getInstance(this).showFullAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Settings are also written whenever the activity is destroyed, so leaving the screen
        // without pressing save still keeps the current choices.
        savePreferences();
        saveRecorderSettings();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 9999) {
            // The result is judged by asking for the permissions again rather than by reading
            // grantResults, so both RECORD_AUDIO and MODIFY_AUDIO_SETTINGS must be held, as
            // AppUtils.hasAudioPermissions decides.
            if (AppUtils.hasAudioPermissions(this)) {
                enableAudioSwitch.setChecked(true);
                findViewById(R.id.audio_format_chooser).setVisibility(View.VISIBLE);
                PreferenceHelper.putBoolean(preferences, "SCREEN_RECORDER_WITH_AUDIO", true);
                setAudioEnabled(true);
            } else {
                // On denial the switch is turned back off. The stored audio flag is not changed
                // here, so it keeps its previous value.
                enableAudioSwitch.setChecked(false);
                setAudioEnabled(false);
            }
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public int getTitleResId() {
        return R.string.str_screen_recording_setup;
    }
}
