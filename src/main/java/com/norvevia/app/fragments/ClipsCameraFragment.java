/*
 * List fragment for camera clips whose empty view shows either a no-clips message with a picture
 * or a blank state. The host picks between them by calling showEmptyView. The choice is kept in
 * mIsListEmpty, so a call made before the view exists takes effect once onViewCreated runs.
 */
package com.norvevia.app.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.govideo.govideo.R;

public class ClipsCameraFragment extends ListFragment {
    public static final String LIST_VIEW_DESCRIPTION = "ClipsCameraFragmentListView";
    /**
     * Starts true, so a new list shows the no-clips message until the host asks otherwise.
     */
    private boolean mIsListEmpty = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.camera_list_view, container, false);
		
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        getListView().setContentDescription(LIST_VIEW_DESCRIPTION);

		// the layout's android.R.id.empty view is shown while the list has no items
		View emptyView = view.findViewById(android.R.id.empty);
		// The ListView then shows or hides this view by itself; showEmptyView only changes what
		// the view contains.
		getListView().setEmptyView(emptyView);
        showEmptyView( mIsListEmpty );
	}

	/**
	 * When the fragment is not added, the value is still stored and applied later by
	 * onViewCreated. False clears the text and image background; true sets the has_no_clips text
	 * and the nocontent drawable.
	 */
	public void showEmptyView(boolean visible) {
        mIsListEmpty = visible;
        if(isAdded()) {
            TextView cameraEmptyTextView = (TextView) getListView().getEmptyView().findViewById(R.id.camera_empty_text);
            ImageView cameraEmptyImageView = (ImageView) getListView().getEmptyView().findViewById(R.id.camera_empty_image);

            if (visible == false) {
                cameraEmptyTextView.setText("");
                cameraEmptyImageView.setBackground(null);
            } else {
                cameraEmptyTextView.setText(R.string.has_no_clips);
                cameraEmptyImageView.setBackground(
                        getResources().getDrawable(R.drawable.nocontent));
            }
        }

	}

}
