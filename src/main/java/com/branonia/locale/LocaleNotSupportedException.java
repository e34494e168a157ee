/*
 * LocaleMatcher throws this checked exception when a locale is outside the supported list.
 */
package com.branonia.locale;

class LocaleNotSupportedException extends Exception {}
