/*
 * Stores the chosen locale as language, country and variant strings in a private preferences file
 * and rebuilds the locale on load.
 */
package com.branonia.locale;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

class LocalePersistence {

    /**
     * This field is static, so creating a new instance repoints every instance at the preferences
     * of the newest context.
     */
    private static SharedPreferences preferences;

    LocalePersistence(Context context) {
        preferences =
                context.getSharedPreferences("LocaleChanger.LocalePersistence", Context.MODE_PRIVATE);
    }

    Locale loadLocale() {
        String language = preferences.getString("language", "");
        // A missing language reads as empty and yields null, while country and variant may be
        // empty in a valid locale.
        if (!language.isEmpty()) {
            String country = preferences.getString("country", "");
            String variant = preferences.getString("variant", "");
            return new Locale(language, country, variant);
        } else {
            return null;
        }
    }

    void saveLocale(Locale locale) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("language", locale.getLanguage());
        editor.putString("country", locale.getCountry());
        editor.putString("variant", locale.getVariant());
        // apply makes the values visible in memory at once and writes them to disk in the
        // background.
        editor.apply();
    }
}
