/*
 * Applies the app's slide animations to activity switches through overridePendingTransition.
 */
package com.branonia.animation;

import android.app.Activity;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

public class ActivityTransitions
{
    public static void slideIn(Activity activity)
    {
        activity.overridePendingTransition(R.anim.slide_in, R.anim.notrans_activity);
    }

    public static void slideOut(Activity activity)
    {
        // Zero gives the incoming activity no animation; only the outgoing one slides out.
        activity.overridePendingTransition(0, R.anim.slide_out);
    }
}
