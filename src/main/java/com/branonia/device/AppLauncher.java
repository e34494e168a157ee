/*
 * Starts another installed app by package name through its launcher intent and reports as a
 * boolean whether the start succeeded.
 */
package com.branonia.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class AppLauncher {

	PackageManager packageManager;
	Context context;
	public AppLauncher(Context context){
		this.context=context;
		packageManager = this.context.getPackageManager();
	}
	public boolean launchPackage(String packageName){
		boolean valid = false;
		// This is null when the package is not installed or has no launcher activity, which
		// returns false without a toast.
		Intent intent= packageManager.getLaunchIntentForPackage(packageName);
		if(intent!=null){
			try{
				this.context.startActivity(intent);
				valid = true;
			}
			catch (Exception ex){
				Toast.makeText(context,"Not found", Toast.LENGTH_SHORT).show();
			}

		}
		return valid;
	}
}
