/*
 * Exercises LocaleMatcher with the supported list en, fr, en-GB against different system lists and
 * fallbacks. findBestMatch returns a LocalePair of the supported locale and the applied locale,
 * and matchLocale checks one requested locale. The cases show that a match on language and country
 * beats a language-only match. When only the language matches, the fallback decides which of the
 * two locales is applied. With no match at all, the first supported locale is used for both.
 */
package com.branonia.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.branonia.locale.matching.DefaultLocaleMatchingStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The match of supported against system locales and the fallback between them. */
@RunWith(RobolectricTestRunner.class)
public class LocaleMatchingTest {
    private static final Locale EN = new Locale("en"), EN_GB = new Locale("en", "GB"),
            FR = new Locale("fr"), FR_CA = new Locale("fr", "CA"), DE_DE = new Locale("de", "DE");

    private static LocaleMatcher matcher(List<Locale> system, LocaleFallback fallback) {
        // The supported order is the same in every case; EN comes first and so is the no-match
        // default.
        return new LocaleMatcher(Arrays.asList(EN, FR, EN_GB), system, new DefaultLocaleMatchingStrategy(), fallback);
    }

    @Test
    public void languageAndCountryBeforeLanguageOnly() {
        // fr-CA is the first system locale, but only en-GB matches with its country too.
        LocalePair pair = matcher(Arrays.asList(FR_CA, EN_GB), LocaleFallback.PreferSupportedLocale).findBestMatch();
        // getFirst is the supported locale and getSecond the applied one; both are en-GB here
        // because it matched exactly.
        assertEquals(EN_GB, pair.getFirst());
        assertEquals(EN_GB, pair.getSecond());
    }

    @Test
    public void sameLanguageResolvesByFallback() {
        LocalePair supported = matcher(Arrays.asList(DE_DE, FR_CA), LocaleFallback.PreferSupportedLocale).findBestMatch();
        // DE_DE matches nothing and FR_CA shares only its language with FR. The applied locale is
        // fr under PreferSupportedLocale and fr-CA under PreferSystemLocale.
        assertEquals(FR, supported.getFirst());
        assertEquals(FR, supported.getSecond());
        LocalePair system = matcher(Arrays.asList(DE_DE, FR_CA), LocaleFallback.PreferSystemLocale).findBestMatch();
        assertEquals(FR, system.getFirst());
        assertEquals(FR_CA, system.getSecond());
    }

    @Test
    public void noMatchTakesTheFirstSupported() {
        LocalePair pair = matcher(Arrays.asList(DE_DE), LocaleFallback.PreferSystemLocale).findBestMatch();
        assertEquals(EN, pair.getFirst());
        assertEquals(EN, pair.getSecond());
        // findMatch returns null when no candidate shares EN's language.
        assertNull(new DefaultLocaleMatchingStrategy().findMatch(EN, Arrays.asList(DE_DE, FR_CA)));
    }

    @Test
    public void setLocaleFollowsFallback() throws Exception {
        // matchLocale(FR) follows the same fallback: fr or fr-CA when the system has fr-CA, and
        // plain fr when the system has no French locale.
        assertEquals(FR, matcher(Arrays.asList(FR_CA), LocaleFallback.PreferSupportedLocale).matchLocale(FR));
        assertEquals(FR_CA, matcher(Arrays.asList(FR_CA), LocaleFallback.PreferSystemLocale).matchLocale(FR));
        assertEquals(FR, matcher(Arrays.asList(DE_DE), LocaleFallback.PreferSystemLocale).matchLocale(FR));
    }

    @Test(expected = LocaleNotSupportedException.class)
    public void unsupportedLocaleIsRefused() throws Exception {
        // de-DE is not in the supported list, so matchLocale throws instead of falling back.
        matcher(Arrays.asList(FR_CA), LocaleFallback.PreferSupportedLocale).matchLocale(DE_DE);
    }
}
