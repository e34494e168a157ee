package com.branonia.device;

import android.app.ActivityManager;
import android.content.Context;

// Holds the system ActivityManager service
public class ActivityManagerHolder {

	private Context context;
	// Cached ActivityManager instance; initialized in the constructor
	private ActivityManager activityManager ;
	
	/**
	 * Keeps the given context for as long as this holder lives.
	 */
	public ActivityManagerHolder(Context context){
		this.context = context;
		activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
	
	}

}
