/*
 * Static helpers that the app's activities and services share. They cover the named preference
 * store and the pro flag, permission and running-state checks, intents that open other apps, mail
 * and settings, and reflection over MediaCodecInfo constants for encoder choices. The methods keep
 * no state of their own; the two public static flags are the only shared state, and other code
 * reads and writes them. The codec helpers work together: findEncodersByType feeds queryEncoders
 * and getCodecNames, while profileLevelToString and parseProfileLevel turn profile-level pairs
 * into constant names and back, through constantName and constantValue.
 */
package com.branonia.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.datamodel.AppEntry;
import com.branonia.util.dpreference.AppPreferences;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class AppUtils {

    /** True for users who are not pro: set at start and cleared by a purchase. */
    public static boolean featureEnabled = true;
    /** The remote config's "app_should_show_full_ads". */
    public static boolean fullAdsEnabled = false;

    /**
     * Receives the encoders from queryEncoders; the array is empty, never null, when no encoder
     * matches.
     */
    public interface EncodersCallback {
        void onEncoders(MediaCodecInfo[] infos);
    }

    /**
     * Each call builds a new AppPreferences over the same private file, so values written through
     * one instance are read back by any other, and callers need not keep the instance.
     */
    public static AppPreferences getPreferences(Context context) {
        return new AppPreferences(context, "easy_touch_preferences");
    }

    /**
     * An absent key reads as false, so a user counts as not pro until the flag is written.
     */
    public static boolean isProVersion(AppPreferences preferences) {
        return PreferenceHelper.getBoolean(preferences, "key_assistive_touch_pro_version", false);
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        // getRunningServices is deprecated and on newer Android lists only the caller's own
        // services, which is all this check needs; services are matched by fully qualified class
        // name.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static boolean granted(Context context, String permission) {
        // All the permission checks go through here; a permission the app never declared also
        // reads as not granted.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasAudioPermissions(Context context) {
        return granted(context, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean hasCameraPermission(Context context) {
        return granted(context, Manifest.permission.CAMERA);
    }

    public static boolean hasWriteStoragePermission(Context context) {
        return granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean lacksWriteStoragePermission(Context context) {
        return !hasWriteStoragePermission(context);
    }

    @SuppressWarnings("deprecation")
    public static int getOverlayWindowType() {
        // From API 26 (O) an overlay must use TYPE_APPLICATION_OVERLAY; older systems take the
        // deprecated TYPE_PHONE instead.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
    }

    /** The first entry with this index; null entries are skipped. Null when there is none. */
    public static AppEntry findItemById(int id, List<AppEntry> items) {
        for (AppEntry item : items) {
            if (item != null && item.getIndex() == id) {
                return item;
            }
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    public static void setLocale(Context context, Locale locale) {
        // Both the JVM default locale and the resources' configuration are set. The Configuration
        // copy keeps every other setting unchanged and replaces only the locale.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isAccessibilityServiceEnabled(Context context, Class<?> serviceClass) {
        // The secure setting holds the enabled services as flattened component names joined by
        // colons, for example "pkg/.Svc:other/other.Svc".
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // The setting may be unset, which reads as null and means no service is enabled.
        if (enabled == null) {
            return false;
        }
        ComponentName expected = new ComponentName(context, serviceClass);
        for (String name : TextUtils.split(enabled, ":")) {
            // Unflattening lets both the short and the full class forms compare equal to the
            // expected component; a malformed entry unflattens to null, and equals(null) is false,
            // so it is skipped.
            if (expected.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    public static void sendBroadcastAction(String action, Context context) {
        // setPackage keeps delivery to this app's own receivers and makes the broadcast explicit.
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
    }

    /** Where the recorder saves its videos (RecorderScreenService's output directory). */
    public static String getScreenshotDir() {
        // The path is built whether or not the folder exists yet; creating it is left to the
        // caller.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                "Screenshots").getAbsolutePath();
    }

    /** Opens the installed app, or its store page when it is not installed. */
    public static void openApp(Context context, String packageName) {
        // The launch intent is null when the package is not installed or has no launcher activity.
        // In that case the market: scheme is tried, and if no app handles it, the store's web page
        // is tried.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        // NEW_TASK is needed because the context may be a service or the application rather than
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void openPrivacyPolicy(Context context) {
        // The URL comes from a string resource; when no app can open it, a short toast is shown
        // instead.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(context.getString(R.string.privacy_policy_url)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.application_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /** A mail to the same support address as the review dialog's feedback, through a chooser. */
    public static void reportIssue(Context context) {
        // SENDTO with a mailto URI limits the choices to mail apps. The subject comes from
        // resources and no body is set.
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@mail.example", null));
        email.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.report_issue_subject));
        Intent chooser = Intent.createChooser(email, context.getString(R.string.app_name));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.setting_no_mail_client_installed, Toast.LENGTH_SHORT).show();
        }
    }

    // ---- media codecs ----

    public static MediaCodecInfo[] findEncodersByType(String mimeType) {
        // REGULAR_CODECS lists the codecs usable in normal operation. The break adds each encoder
        // at most once, even when it lists the type more than once.
        List<MediaCodecInfo> infos = new ArrayList<>();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                // Mime types compare ignoring case, so "VIDEO/AVC" matches "video/avc".
                if (type.equalsIgnoreCase(mimeType)) {
                    infos.add(info);
                    break;
                }
            }
        }
        // The result follows the codec list's order and is an empty array when nothing matches.
        return infos.toArray(new MediaCodecInfo[0]);
    }

    /** Passes the encoders of this type (possibly none) to the callback, on the calling thread. */
    public static void queryEncoders(String mimeType, EncodersCallback callback) {
        callback.onEncoders(findEncodersByType(mimeType));
    }

    public static String[] getCodecNames(MediaCodecInfo[] infos) {
        // Names keep the input order, so names[i] belongs to infos[i].
        String[] names = new String[infos.length];
        for (int i = 0; i < infos.length; i++) {
            names[i] = infos[i].getName();
        }
        return names;
    }

    /** Name of the static int constant of the class with this prefix and value, or null. */
    private static String constantName(Class<?> type, String prefix, int value) {
        // getFields returns public fields, inherited ones included, and getInt(null) reads a
        // static value. The prefix separates families that share values: for example,
        // AVCProfileBaseline and AVCLevel1 are both 1.
        for (Field field : type.getFields()) {
            try {
                // The int type test runs before getInt, so fields of other types are never read.
                if (field.getName().startsWith(prefix) && field.getType() == int.class
                        && field.getInt(null) == value) {
                    return field.getName();
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        return null;
    }

    private static int constantValue(String name) throws ReflectiveOperationException {
        // A name that is no public field throws NoSuchFieldException, which parseProfileLevel
        // turns into null.
        return MediaCodecInfo.CodecProfileLevel.class.getField(name).getInt(null);
    }

    /** "AVCProfileHigh-AVCLevel41" for AVC profile-levels; unnamed values in hex. */
    public static String profileLevelToString(MediaCodecInfo.CodecProfileLevel profileLevel) {
        // For example, profile 8 with level 0x800 gives "AVCProfileHigh-AVCLevel41", and profile
        // 3, which has no constant, gives "0x3-AVCLevel41".
        String profile = constantName(MediaCodecInfo.CodecProfileLevel.class, "AVCProfile", profileLevel.profile);
        String level = constantName(MediaCodecInfo.CodecProfileLevel.class, "AVCLevel", profileLevel.level);
        return (profile != null ? profile : "0x" + Integer.toHexString(profileLevel.profile)) + "-"
                + (level != null ? level : "0x" + Integer.toHexString(profileLevel.level));
    }

    /**
     * Reverse of profileLevelToString, and of a single AAC object name from getAacProfileNames
     * (level 0). Null for "Default" or any name that is no constant.
     */
    public static MediaCodecInfo.CodecProfileLevel parseProfileLevel(String name) {
        MediaCodecInfo.CodecProfileLevel profileLevel = new MediaCodecInfo.CodecProfileLevel();
        // "AVCProfileHigh-AVCLevel41" splits into two parts, while "AACObjectLC" stays one part
        // with level 0. A hex part such as "0x3" is no field and yields null, so the round trip
        // holds only for named values.
        String[] parts = name.split("-");
        try {
            profileLevel.profile = constantValue(parts[0]);
            // Any parts after the second are ignored.
            profileLevel.level = parts.length > 1 ? constantValue(parts[1]) : 0;
        } catch (ReflectiveOperationException e) {
            return null;
        }
        return profileLevel;
    }

    public static String colorFormatName(int colorFormat) {
        String name = constantName(MediaCodecInfo.CodecCapabilities.class, "COLOR_", colorFormat);
        // A value with no COLOR_ constant, such as a vendor format, falls back to hex, as in
        // profileLevelToString.
        return name != null ? name : "0x" + Integer.toHexString(colorFormat);
    }

    /** The AAC object types (audio profiles), by value. */
    public static String[] getAacProfileNames() {
        // The TreeMap sorts the names by numeric value and keeps one name per value, the last one
        // seen, when two constants share a value.
        TreeMap<Integer, String> names = new TreeMap<>();
        for (Field field : MediaCodecInfo.CodecProfileLevel.class.getFields()) {
            try {
                if (field.getName().startsWith("AACObject")) {
                    names.put(field.getInt(null), field.getName());
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        return names.values().toArray(new String[0]);
    }
}
