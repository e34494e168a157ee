/*
 * Reads the locales from the system resources' configuration rather than the app's own, so a
 * locale the app applied to itself does not appear here. Each call builds a new list. From Android
 * 7 it copies the whole LocaleList in order; before that it holds the single configured locale.
 */
package com.branonia.locale.system;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's locales in the user's order of preference (one locale before Android 7).
 */
public class SystemLocaleProvider {

    @SuppressWarnings("deprecation")
    public static List<Locale> getSystemLocales() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        List<Locale> locales = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = configuration.getLocales();
            for (int i = 0; i < localeList.size(); i++) {
                locales.add(localeList.get(i));
            }
        } else {
            locales.add(configuration.locale);
        }
        return locales;
    }
}
