package com.branonia.easytouch;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

/**
 * The styleable arrays that the custom widgets read their attributes through.
 */
public final class AttrResources {

    private AttrResources() {
    }

    public static final class WidgetStyleables {
        public static final int[] AssistiveTouchSettingItem = R.styleable.AssistiveTouchSettingItem;
        public static final int[] ControlCenterSettingItem = R.styleable.ControlCenterSettingItem;
        public static final int[] CustomTextView = R.styleable.CustomTextView;
        public static final int[] CustomEditText = R.styleable.CustomEditText;
        public static final int[] CustomizeScrollView = R.styleable.CustomizeScrollView;
        public static final int[] NamedSpinner = R.styleable.NamedSpinner;

        private WidgetStyleables() {
        }
    }
}
