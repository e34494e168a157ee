/*
 * Contract for locale matching: one method searches a whole list of supported locales, the other
 * checks a single supported locale, both against a list of system locales.
 */
package com.branonia.locale.matching;

import java.util.List;
import java.util.Locale;

/**
 * Finds which supported locale fits the system locales. Both methods return null when nothing
 * matches.
 */
public interface LocaleMatchingStrategy {

    LocaleMatchResult findBestMatch(List<Locale> supportedLocales, List<Locale> systemLocales);

    LocaleMatchResult findMatch(Locale supportedLocale, List<Locale> systemLocales);
}
