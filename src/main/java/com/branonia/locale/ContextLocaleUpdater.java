/*
 * Pushes a chosen locale into Android resources in two ways. wrapContext returns a new
 * configuration context for the locale, while applyLocale sets the JVM default and rewrites the
 * resources configuration of the context given at construction. API level checks pick the call
 * each platform supports.
 */
package com.branonia.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

class ContextLocaleUpdater {

    private Context context;

    ContextLocaleUpdater(Context context) {
        this.context = context;
    }

    /**
     * Writes the locale into the configuration object the resources return and builds a new
     * context from it. Below API 17, wrapContext skips this and returns the context unchanged.
     */
    private Context createLocalizedContext(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    private void updateResources(Locale locale) {
        // Failures here are swallowed, so the default locale set in applyLocale stays changed even
        // if the resources keep their old locale.
        try {
            context.getResources().getConfiguration().setLocale(locale);
            Configuration configuration = context.getResources().getConfiguration();
            context.getResources()
                    .updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        } catch (Exception ignored) {
        }
    }

    @SuppressWarnings("deprecation")
    private void updateConfigurationLocale(Locale locale) {
        try {
            Configuration configuration = context.getResources().getConfiguration();
            configuration.locale = locale;
            context.getResources()
                    .updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        } catch (Exception ignored) {
        }
    }

    Context wrapContext(Context context, Locale locale) {
        return SdkChecker.isAtLeastJellyBeanMr1()
                ? createLocalizedContext(context, locale)
                : context;
    }

    void applyLocale(Locale locale) {
        Locale.setDefault(locale);
        if (SdkChecker.isAtLeastNougat()) {
            updateResources(locale);
        } else {
            updateConfigurationLocale(locale);
        }
    }

    private static class SdkChecker {

        static boolean isAtLeastNougat() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        }

        static boolean isAtLeastJellyBeanMr1() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
        }
    }
}
