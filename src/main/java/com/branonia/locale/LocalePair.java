/*
 * LocaleMatcher puts the locale to store in first and the locale to apply in second. Neither field
 * changes after construction.
 */
package com.branonia.locale;

import java.util.Locale;

class LocalePair {

    private Locale first;
    private Locale second;

    LocalePair(Locale first, Locale second) {
        this.first = first;
        this.second = second;
    }

    Locale getFirst() {
        return first;
    }

    Locale getSecond() {
        return second;
    }
}
