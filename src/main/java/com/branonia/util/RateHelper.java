/*
 * Decides from two stored values whether to ask for a rating now.
 */
package com.branonia.util;

import android.content.Context;

import com.branonia.util.dpreference.AppPreferences;

public class RateHelper {

    /**
     * Every 2nd use of the app (MainActivity counts them in total_time_use_app), or only every
     * 10th after a bad rating, as the service does for popup openings.
     */
    public static boolean shouldAskForRating(Context context) {
        AppPreferences preferences = AppUtils.getPreferences(context);
        int every = PreferenceHelper.getBoolean(preferences, "is_user_rate_app_bad", false) ? 10 : 2;
        // With a bad rating and a count of 20, 20 % 10 == 0 asks, while 21 does not; a missing
        // count reads as 1, which never asks.
        return PreferenceHelper.getInt(preferences, "total_time_use_app", 1) % every == 0;
    }
}
