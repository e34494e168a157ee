/*
 * Cycles the system screen-off timeout through six presets, indexed 0 to 5: 15 s, 30 s, 1 min, 2
 * min, 5 min and 10 min. The constructor maps the current setting to an index so that cycling
 * continues from the device's real value. cycleTimeout advances that index, getTimeoutMs turns it
 * into milliseconds and setTimeoutMs writes the value.
 */
package com.branonia.device;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class ScreenTimeoutController {

    ContentResolver resolver;
    private Context context;
    /**
     * Position 0 to 5 in the preset list used by getTimeoutMs.
     */
    private int timeoutIndex;
    public ScreenTimeoutController(Context context){
        this.context = context;
        resolver = this.context.getContentResolver();
        timeoutIndex = getTimeoutIndex();
    }
    /**
     * Picks the smallest preset at least as large as the timeout, and the minus one keeps each
     * exact preset on its own index: 30000 gives 29999 and index 1, 30001 gives index 2, 45000
     * gives index 2, and anything above 600000 keeps the default 2.
     */
    private int timeoutToIndex(int timeout){
        int index=2;
        if(timeout-1<15000){
            index =0;
        }
        else if(timeout-1<30000){
            index = 1;
        }
        else if(timeout-1<60000){
            index = 2;
        }
        else if(timeout-1<120000){
            index = 3;
        }
        else if(timeout-1<300000){
            index = 4;
        }
        else if(timeout-1<600000){
            index = 5;
        }

        return index;
    }
    public int getTimeoutIndex(){
        // A missing setting defaults to 60000, which maps to index 2.
        int timeout = Settings.System.getInt(resolver,Settings.System.SCREEN_OFF_TIMEOUT,60000);
        return timeoutToIndex(timeout);
    }
    /**
     * Returns false when the write throws, for example without permission to modify system
     * settings.
     */
    public boolean setTimeoutMs(int milliSecond){
        try {
            Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT,milliSecond);
        }
        catch (Exception ex){
            return false;
        }
        return true;
    }
    /**
     * Advances to the next preset and wraps from 600000 back to 15000. A refused write keeps the
     * index on the real setting and returns false.
     */
    public boolean cycleTimeout(){
        timeoutIndex++;
        if(timeoutIndex==6){
            timeoutIndex=0;
        }
        // getTimeoutMs reads the index that was just advanced, so the new preset is the value
        // written.
        if(!setTimeoutMs(getTimeoutMs())){
            timeoutIndex = getTimeoutIndex();
            return false;
        }
        return true;
    }
    public int getTimeoutMs(){
        // The default is reached only for an index outside 0 to 5, which timeoutToIndex and
        // cycleTimeout never produce.
        int timeout=60000;
        switch (timeoutIndex){
            case 0:
                timeout = 15000;
                break;
            case 1:
                timeout = 30000;
                break;
            case 2:
                timeout = 60000;
                break;
            case 3:
                timeout = 120000;
                break;
            case 4:
                timeout = 300000;
                break;
            case 5:
                timeout = 600000;
                break;
        }
        return timeout;
    }
    /**
     * If the display settings screen cannot be started, the same intent is retargeted to the
     * general settings screen.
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
