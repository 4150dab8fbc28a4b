/*
 * Callback that receives a single object when a dismissal is reported.
 */
package com.norvevia.ui.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
