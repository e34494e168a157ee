/*
 * Wraps the default Bluetooth adapter to read and switch its state, using the ints 1 and 0 instead
 * of booleans, and can open the system Bluetooth screen.
 */
package com.branonia.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class BluetoothController {
	private Context context;
	private BluetoothAdapter adapter;

	public BluetoothController(Context context){
		this.context = context;
		adapter = BluetoothAdapter.getDefaultAdapter();
	}

	public void openBluetoothSettings(){
		Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	public void setEnabled(int i){
		// Only 0 disables; any other value enables.
		if (i == 0) {
			adapter.disable();
		}
		else{
			adapter.enable();
		}
	}
	public int isEnabled(){
		return (adapter.isEnabled())?1:0;
	}
}
