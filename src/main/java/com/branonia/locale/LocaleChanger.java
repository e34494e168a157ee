/*
 * Static entry point for app locale handling. initialize or initializeWithOptions must run before
 * wrapContext or setLocale, which use the manager it builds. Setup wires persistence, a matcher
 * over the supported and current system locales, and a context updater into a LocaleManager, then
 * restores or picks the locale.
 */
package com.branonia.locale;

import android.content.Context;

import com.branonia.locale.matching.DefaultLocaleMatchingStrategy;
import com.branonia.locale.matching.LocaleMatchingStrategy;
import com.branonia.locale.system.SystemLocaleProvider;

import java.util.List;
import java.util.Locale;

public class LocaleChanger {

    private static LocaleManager localeManager;

    public static Context wrapContext(Context context) {
        return localeManager.wrapContext(context);
    }

    public static void initialize(Context context, List<Locale> supportedLocales) {
        // The default options use the built-in matching strategy and resolve to the supported
        // locale rather than the system one.
        initializeWithOptions(context, supportedLocales, new DefaultLocaleMatchingStrategy(), LocaleFallback.PreferSupportedLocale);
    }

    public static void initializeWithOptions(
            Context context,
            List<Locale> supportedLocales,
            LocaleMatchingStrategy strategy,
            LocaleFallback fallbackMode) {
        // Each application instance initializes it once; a later instance (as under test) replaces
        // the manager so it reads that instance's store.
        localeManager = new LocaleManager(
                new LocalePersistence(context),
                new LocaleMatcher(
                        supportedLocales,
                        SystemLocaleProvider.getSystemLocales(),
                        strategy,
                        fallbackMode),
                new ContextLocaleUpdater(context));
        localeManager.initialize();
    }

    /**
     * Throws IllegalArgumentException for a locale not in the supported list.
     */
    public static void setLocale(Locale locale) {
        localeManager.setLocale(locale);
    }
}
