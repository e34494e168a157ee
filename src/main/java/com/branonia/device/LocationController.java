/*
 * Reports as 1 or 0 whether the GPS provider is enabled and opens the system location-source
 * screen; it never changes the setting itself.
 */
package com.branonia.device;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class LocationController {
	private Context context;
	private LocationManager locationManager;

	public LocationController(Context context){
		this.context = context;
		locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void openLocationSettings(){
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	public int isGpsEnabled(){
		return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))?1:0;
	}
}
