/*
 * Pairs the supported locale chosen by a LocaleMatchingStrategy with the system locale that led to
 * it; both fields are final and set once. resolveLocale decides which of the two is applied, and
 * the LocaleFallback it is given is the only thing that changes its answer.
 */
package com.branonia.locale.matching;

import com.branonia.locale.LocaleFallback;

import java.util.Locale;

/**
 * A supported locale together with the system locale it matched.
 */
public class LocaleMatchResult {

    private final Locale supportedLocale;
    private final Locale systemLocale;

    public LocaleMatchResult(Locale supportedLocale, Locale systemLocale) {
        this.supportedLocale = supportedLocale;
        this.systemLocale = systemLocale;
    }

    public Locale getSupportedLocale() {
        return supportedLocale;
    }

    public Locale getSystemLocale() {
        return systemLocale;
    }

    /**
     * The locale to apply: the system one (which may carry a country the supported one lacks) when
     * the system locale is preferred, otherwise the supported one.
     */
    public Locale resolveLocale(LocaleFallback fallback) {
        return fallback == LocaleFallback.PreferSystemLocale ? systemLocale : supportedLocale;
    }
}
