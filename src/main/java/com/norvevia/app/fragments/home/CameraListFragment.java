/*
 * Base list screen for cameras. It inflates a layout holding the list and an empty view, fills
 * that empty view with a no-camera text and image on request, and forwards taps on the empty view
 * to subclasses through onEmptyViewClick. The requested visibility is kept in a field, so a
 * showEmptyView call made before the view exists is applied once onViewCreated runs.
 */
package com.norvevia.app.fragments.home;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.govideo.govideo.R;

public abstract class CameraListFragment extends ListFragment {

    public static final String LIST_VIEW_DESCRIPTION = "CameraListFragmentListView";
    /**
     * Last state passed to showEmptyView. onViewCreated replays it, so the choice carries over to
     * a newly created view of the same instance.
     */
    private boolean mIsEmptyViewVisible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.camera_list_view, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        getListView().setContentDescription(LIST_VIEW_DESCRIPTION);
        // The layout must contain a view with android.R.id.empty. The list view shows it only
        // while its adapter is empty.
        View emptyView = rootView.findViewById(android.R.id.empty);
        emptyView.setOnClickListener(onClickEmptyViewListener);
        getListView().setEmptyView(emptyView); //set the empty view to camera list
        showEmptyView(mIsEmptyViewVisible);
    }

    public void showEmptyView(boolean show) {
        mIsEmptyViewVisible = show;

        // Before the fragment is attached, only the flag is stored and nothing is drawn.
        if (isAdded()) {
            TextView cameraEmptyTextView = (TextView) getListView().getEmptyView().findViewById(R.id.camera_empty_text);

            ImageView cameraEmptyImageView = (ImageView) getListView().getEmptyView().findViewById(R.id.camera_empty_image);

            if (!show) {
                cameraEmptyTextView.setText("");
                cameraEmptyImageView.setBackground(null);
            } else {
                cameraEmptyTextView.setText(R.string.has_no_camera);
                cameraEmptyImageView.setBackground(getResources().getDrawable(R.drawable.nocontent));
            }
        }
    }

    private View.OnClickListener onClickEmptyViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onEmptyViewClick();
        }
    };

    // called when empty view is clicked
    protected abstract void onEmptyViewClick();
}
