/*
 * Callback pair for two-button dialogs. DefaultDialog dismisses itself before calling either
 * method.
 */
package com.branonia.dialogs;

public interface ButtonClickListener {

    void onLeftClick();

    void onRightClick();
}
