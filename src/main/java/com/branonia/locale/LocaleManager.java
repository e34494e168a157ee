/*
 * Holds the active locale and keeps the store, matcher and resources in step. initialize loads or
 * picks a locale, setLocale replaces it, and both apply the result.
 */
package com.branonia.locale;

import android.content.Context;

import java.util.Locale;

class LocaleManager {

    /**
     * This is null until initialize runs, and wrapContext passes it on as it is.
     */
    private Locale currentLocale;
    private LocalePersistence persistence;
    private LocaleMatcher matcher;
    private ContextLocaleUpdater contextUpdater;

    LocaleManager(
            LocalePersistence persistence,
            LocaleMatcher matcher,
            ContextLocaleUpdater contextUpdater) {
        this.persistence = persistence;
        this.matcher = matcher;
        this.contextUpdater = contextUpdater;
    }

    Context wrapContext(Context context) {
        return contextUpdater.wrapContext(context, currentLocale);
    }

    void initialize() {
        Locale locale = persistence.loadLocale();
        // A stored locale that is no longer in the supported list is treated as if nothing were
        // stored.
        if (locale != null) {
            try {
                currentLocale = matcher.matchLocale(locale);
            } catch (LocaleNotSupportedException e) {
                locale = null;
            }
        }
        // nothing usable stored: fall back to the best match for the system locales
        if (locale == null) {
            LocalePair localePair = matcher.findBestMatch();
            currentLocale = localePair.getSecond();
            // Saves the supported locale, not the resolved one, so the next load matches it again.
            persistence.saveLocale(localePair.getFirst());
        }
        contextUpdater.applyLocale(currentLocale);
    }

    void setLocale(Locale locale) {
        try {
            currentLocale = matcher.matchLocale(locale);
            // The requested locale is stored, while the resolved locale is applied.
            persistence.saveLocale(locale);
            contextUpdater.applyLocale(currentLocale);
        } catch (LocaleNotSupportedException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
