/*
 * Chooses whether a match resolves to the app's supported locale or to the matching system locale.
 */
package com.branonia.locale;

public enum LocaleFallback {
    PreferSupportedLocale,
    PreferSystemLocale
}
