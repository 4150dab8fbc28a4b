/*
 * Empty Fragment subclass; it adds nothing to the default Fragment behaviour.
 */
package com.norvevia.app.fragments;

import android.support.v4.app.Fragment;

public class MainToolBarFragment extends Fragment {
}
