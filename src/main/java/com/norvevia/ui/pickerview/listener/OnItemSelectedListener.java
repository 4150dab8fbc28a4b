/*
 * Callback that is told the index of a newly selected item.
 */
package com.norvevia.ui.pickerview.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
