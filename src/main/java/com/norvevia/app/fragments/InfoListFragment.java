/*
 * List fragment that, each time it starts, removes row dividers and sets a transparent cache hint
 * and the transparent_selector drawable.
 */
package com.norvevia.app.fragments;

import android.graphics.Color;
import android.support.v4.app.ListFragment;

import com.govideo.govideo.R;

public class InfoListFragment extends ListFragment {

	@Override
	public void onStart() {
		super.onStart();
		
		getListView().setDividerHeight(0);
		getListView().setCacheColorHint(Color.TRANSPARENT);
		getListView().setSelector(getResources().getDrawable(R.drawable.transparent_selector));
	}
}
