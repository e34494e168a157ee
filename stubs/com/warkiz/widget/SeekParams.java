// Stand-in for the IndicatorSeekBar library (com.warkiz.widget): the seeking report, which the
// app's listener receives but does not read.
package com.warkiz.widget;

/**
 * Has no fields, unlike the library's, which holds progress.
 */
public class SeekParams {
}
