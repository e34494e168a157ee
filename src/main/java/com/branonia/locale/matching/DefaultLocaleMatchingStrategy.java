/*
 * Picks a supported locale for the device by comparing language codes, and also country codes in
 * the first round only. Both methods run the strict round over all system locales before the loose
 * round, so an exact match on a later system locale beats a language-only match on the first.
 */
package com.branonia.locale.matching;

import java.util.List;
import java.util.Locale;

/**
 * Same language and country wins over same language only. System locales are tried in their
 * order of preference within each of the two rounds.
 */
public class DefaultLocaleMatchingStrategy implements LocaleMatchingStrategy {

    @Override
    public LocaleMatchResult findBestMatch(List<Locale> supportedLocales, List<Locale> systemLocales) {
        // Example: with system locales [fr_CA, en_US] and supported English and French, both
        // without a country, the strict round finds nothing because the supported countries are
        // empty. The loose round then returns French, paired with fr_CA.
        for (boolean withCountry : new boolean[]{true, false}) {
            for (Locale systemLocale : systemLocales) {
                for (Locale supportedLocale : supportedLocales) {
                    if (matches(supportedLocale, systemLocale, withCountry)) {
                        return new LocaleMatchResult(supportedLocale, systemLocale);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public LocaleMatchResult findMatch(Locale supportedLocale, List<Locale> systemLocales) {
        for (boolean withCountry : new boolean[]{true, false}) {
            for (Locale systemLocale : systemLocales) {
                if (matches(supportedLocale, systemLocale, withCountry)) {
                    return new LocaleMatchResult(supportedLocale, systemLocale);
                }
            }
        }
        return null;
    }

    private static boolean matches(Locale supported, Locale system, boolean withCountry) {
        return supported.getLanguage().equals(system.getLanguage())
                && (!withCountry || supported.getCountry().equals(system.getCountry()));
    }
}
