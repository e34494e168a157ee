/*
 * Reports Wi-Fi state as 1 or 0, flips it through WifiManager and opens the system Wi-Fi screen.
 */
package com.branonia.device;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

public class WifiController {
	private Context context;
	private WifiManager wifiManager;

	public WifiController(Context context){
		this.context = context;
		// The application context is used to get the Wi-Fi service, so the manager does not hold
		// on to an Activity.
		wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void openWifiSettings(){
		Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	public int isWifiEnabled(){
		return (wifiManager.isWifiEnabled())?1:0;
	}
	public void toggleWifi(){
		// Requests the opposite of the current state; the boolean from setWifiEnabled is not
		// checked, so only isWifiEnabled confirms whether the state changed.
		wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled());
	}
}
