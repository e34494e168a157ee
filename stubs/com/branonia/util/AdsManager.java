package com.branonia.util;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.ads.nativetemplates.TemplateView;

/**
 * Small working stand-in for the ad service (no ad network is served here): it shows the native
 * ad view to users who are not pro and hides it for pro users; the full-screen ad is only logged
 * for users who are not pro, and nothing happens for pro users.
 */
public class AdsManager {

    private static AdsManager instance;
    private Context context;

    public static AdsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdsManager();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    private boolean isPro() {
        return AppUtils.isProVersion(AppUtils.getPreferences(context));
    }

    /** The stand-in makes no use of the flag. */
    public void loadNativeAd(TemplateView adView, boolean small) {
        adView.setVisibility(isPro() ? View.GONE : View.VISIBLE);
    }

    public void showFullAd() {
        if (!isPro()) {
            Log.i("AdsManager", "full-screen ad (stand-in: none shown)");
        }
    }
}
