/*
 * Callback that receives the position of an item the user picked.
 */
package com.branonia.datamodel;

public interface ItemSelectListener {
    void onSelected(int position);
}
