/*
 * Maps screen brightness onto four cyclic levels: 0 low, 1 medium, 2 max and 3 automatic. The
 * constructor reads the hardware maximum through reflection on PowerManager, halves it for the
 * medium level, and stores the current level from settings so that cycleBrightness continues from
 * the device's real state. Each cycle step writes either a manual brightness value, switching the
 * mode to manual first, or the automatic mode. The three bounds are static, so every instance
 * shares them and each constructor overwrites them.
 */
package com.branonia.device;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Pair;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class BrightnessController {
    ContentResolver resolver;
    public static int lowBrightness=10;
    /**
     * Replaced in the constructor by the hardware maximum when readHardwareBrightness finds one;
     * mediumBrightness is then set to half of it.
     */
    public static int maxBrightness=255;
    public static int mediumBrightness=180;
    private final String logTag="ScreenBrightnessController---";
    /**
     * Current cycle position, 0 to 3, on the same scale that getBrightnessLevel returns.
     */
    private int brightnessIndex ;
    private Context context;
    private ArrayList<Pair<Integer,Integer>> ranges = new ArrayList<>();
    public BrightnessController(Context context){
        this.context = context;
        resolver = this.context.getContentResolver();
        maxBrightness=readHardwareBrightness(this.context,maxBrightness);
        mediumBrightness=maxBrightness/2;
        brightnessIndex = getBrightnessLevel();
    }
    /**
     * Buckets a raw brightness against the bounds with one subtracted: with max 255 and medium
     * 127, a value of 10 gives level 0, 11 gives level 1 (10 >= 10 and 10 < 127), and both 128 and
     * 255 give level 2.
     */
    private int toLevel(int sysBrightness){
        int level = 0;
        if(sysBrightness-1>=lowBrightness) {
            if (sysBrightness-1 < mediumBrightness) {
                level = 1;
            }
            else if(sysBrightness-1<maxBrightness){
                level=2;
            }
        }
        return level;
    }
    public int getBrightnessLevel(){
        int autoBrightness = Settings.System.getInt(resolver,
                Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        // A missing mode setting defaults to 1, so it counts as automatic and yields level 3
        // without reading the brightness value.
        if(autoBrightness == 1){
            return 3;
        }
        int brightness = Settings.System.getInt(resolver,
                Settings.System.SCREEN_BRIGHTNESS,lowBrightness);
        return toLevel(brightness);
    }
    /**
     * Searches the PowerManager's runtime class for a declared field named BRIGHTNESS_ON and
     * returns its value; with no manager, no such field or a refused access, defaultValue comes
     * back instead.
     */
    public int readHardwareBrightness(Context context,int defaultValue) {
        PowerManager powerManager  = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null)
        {
            for (Field field : powerManager.getClass().getDeclaredFields()) {
                if (field.getName().equals("BRIGHTNESS_ON")) {
                    // setAccessible lets field.get read the value even when the field is not
                    // public.
                    field.setAccessible(true);
                    try {
                        return (Integer) field.get(powerManager);
                    } catch (IllegalAccessException e) {
                        return defaultValue;
                    }
                }
            }
        }
        return defaultValue;
    }
    public void setBrightness(int brightness){
        try {

            int autoBrightness = Settings.System.getInt(resolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
            // The written value takes effect in manual mode, so automatic mode is switched off
            // first.
            if(autoBrightness == 1){
                setAutoBrightness(0);
            }
            Settings.System.putInt(resolver,
                        Settings.System.SCREEN_BRIGHTNESS, brightness);
        }
        catch (Exception ex){
            // Failures, such as lacking permission to write system settings, are only printed, and
            // the brightness stays unchanged.
            ex.printStackTrace();
        }
    }


    /**
     * Advances low, medium, max, auto, then back to low. For example, index 2 becomes 3 and only
     * turns on automatic mode, leaving the stored brightness alone; the next call wraps to 0 and
     * writes lowBrightness, which also switches the mode back to manual.
     */
    public void cycleBrightness(){
        brightnessIndex++;
        if (brightnessIndex > 3 ) {
            brightnessIndex = 0;
        }

        int value = lowBrightness;
        switch (brightnessIndex){
            case 0:
                value = lowBrightness;
                break;
            case 1:
                value = mediumBrightness;
                break;
            case 2:
                value = maxBrightness;
                break;
            case 3:
                setAutoBrightness(1);
                return;
        }
        setBrightness(value);
    }
    /**
     * Any value other than 1 selects manual mode.
     */
    public void setAutoBrightness(int i) {
        try {
            if(i==1){
                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

            }
            else{
                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * If starting the display screen throws, for instance when no activity handles it, the same
     * intent is retargeted to the general settings screen, keeping its flags.
     */
    public void openDisplaySettings(){
        Intent intent1  = new Intent(android.provider.Settings.ACTION_DISPLAY_SETTINGS);
        try {
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        }
        catch (Exception ex){
            intent1.setAction(android.provider.Settings.ACTION_SETTINGS);
            context.startActivity(intent1);
        }
    }
}
