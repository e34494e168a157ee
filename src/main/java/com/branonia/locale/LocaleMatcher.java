/*
 * Maps requested locales onto the supported list, consulting the system locales through a
 * strategy. findBestMatch returns a pair: the supported locale to store and the locale to apply.
 */
package com.branonia.locale;

import com.branonia.locale.matching.LocaleMatchResult;
import com.branonia.locale.matching.LocaleMatchingStrategy;

import java.util.List;
import java.util.Locale;

class LocaleMatcher {

    private List<Locale> supportedLocales;
    private List<Locale> systemLocales;
    private LocaleMatchingStrategy matchStrategy;
    private LocaleFallback fallbackMode;

    LocaleMatcher(
            List<Locale> supportedLocales,
            List<Locale> systemLocales,
            LocaleMatchingStrategy matchStrategy,
            LocaleFallback fallbackMode) {
        this.supportedLocales = supportedLocales;
        this.systemLocales = systemLocales;
        this.matchStrategy = matchStrategy;
        this.fallbackMode = fallbackMode;
    }

    LocalePair findBestMatch() {
        LocaleMatchResult matchResult = matchStrategy.findBestMatch(supportedLocales, systemLocales);
        Locale result;
        // With no strategy match, both halves fall back to the first supported locale, so an empty
        // supported list throws here.
        if (matchResult != null) {
            result = matchResult.getSupportedLocale();
            return new LocalePair(result, matchResult.resolveLocale(fallbackMode));
        } else {
            result = supportedLocales.get(0);
            return new LocalePair(result, result);
        }
    }

    Locale matchLocale(Locale setLocale) throws LocaleNotSupportedException {
        // The check uses Locale.equals, so a request must equal a supported entry exactly. For
        // example, en_US does not pass when the list holds only en.
        if (!supportedLocales.contains(setLocale)) {
            throw new LocaleNotSupportedException();
        } else {
            LocaleMatchResult matchResult = null;
            // Under PreferSupportedLocale the system locales are skipped and the requested locale
            // is returned unchanged.
            if (fallbackMode.equals(LocaleFallback.PreferSystemLocale)) {
                matchResult = matchStrategy.findMatch(setLocale, systemLocales);
            }
            return matchResult != null ? matchResult.resolveLocale(fallbackMode) : setLocale;
        }
    }
}
