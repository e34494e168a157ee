/*
 * Reads and writes the system accelerometer-rotation setting, where a nonzero value means
 * auto-rotate is on.
 */
package com.branonia.device;

import android.content.Context;
import android.provider.Settings;

public class AutoRotateController {

	private Context context;
	
	public AutoRotateController(Context context){
		this.context = context;
	}
	
	public int getRotationSetting(){
		int rotationEnabled = 0;
		try {
			// Without a default this call throws when the setting is absent; the catch then leaves
			// the result at 0, the same value as rotation off.
			rotationEnabled = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return rotationEnabled;
	}
	public void setRotationSetting(int i){
		Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, i);
	}
	
	
}
