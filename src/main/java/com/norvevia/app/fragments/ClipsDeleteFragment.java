/*
 * Abstract base for a clip-deletion screen. It inflates a layout holding a list and select-all and
 * delete buttons, then sends their clicks to abstract hooks that subclasses implement. The views
 * are looked up in onViewCreated, so getSelectAllButton and getListView return null until that
 * callback has run.
 */
package com.norvevia.app.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.govideo.govideo.R;

public abstract class ClipsDeleteFragment extends Fragment{
	
	private Button btnSelectAllOrDeSelectAll;
	private ListView mListView;
	private Button btnDelete;
	
	protected Button getSelectAllButton() {
		return btnSelectAllOrDeSelectAll;
	}
	
	protected ListView getListView() {
		return mListView;
	}
	
	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {	
		View rootView = inflater.inflate(R.layout.fragment_clips_delete, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
		btnSelectAllOrDeSelectAll = (Button) rootView.findViewById(R.id.clips_delete_select_all_bt);
		btnSelectAllOrDeSelectAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onClickSelectAll();
			}
		});
		
		btnDelete = (Button) rootView.findViewById(R.id.clips_delete_bt);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onClickDelete();
			}
		});
		
		mListView = (ListView) rootView.findViewById(R.id.clips_delete_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Qualified with the outer instance because an unqualified onItemClick inside the
				// anonymous listener would call the listener itself instead of the abstract hook.
				ClipsDeleteFragment.this.onItemClick(adapterView, view, position, id);
			}
		});
	}
	
	/**
	 * Subclasses handle list taps, delete clicks and select-all clicks here. This class never
	 * changes the buttons' labels or state, so subclasses do that through getSelectAllButton.
	 */
	protected abstract void onItemClick(AdapterView<?> adapterView, View view, int position, long id);
	protected abstract void onClickDelete();
	protected abstract void onClickSelectAll();
}
