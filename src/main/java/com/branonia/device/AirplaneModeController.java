/*
 * Reads the system airplane-mode flag and opens the system airplane-mode screen, leaving the
 * actual switching to the user.
 */
package com.branonia.device;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class AirplaneModeController {
	private Context context;

	public AirplaneModeController(Context context){
		this.context = context;
	}

	public void openAirplaneSettings(){
		Intent intent = new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	public boolean isAirplaneModeOn(){
		// A missing setting defaults to 0, so it reads as off.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}
}
