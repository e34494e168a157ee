package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Small working stand-in for the Google native-ads template view (library not served here): a plain
 * view group that the ad stand-in fills, shows or hides.
 */
public class TemplateView extends FrameLayout {

    public TemplateView(Context context) {
        super(context);
    }

    /**
     * Inflates no template layout, unlike the library's view.
     */
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
