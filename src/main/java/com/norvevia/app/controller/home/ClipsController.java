/*
 * Shows a list of cameras for browsing clips and reports the chosen camera to a Listener taken
 * from the target fragment. updateListData always stores the list, and passes it to the lazily
 * built adapter only after onActivityCreated has attached the adapter and set mIsViewCreated. On a
 * fresh start, onActivityCreated also loads any list that arrived earlier. A row tap and the
 * adapter's onEnterDetail callback both turn a position into a camera through getItem and send the
 * same ClipsController_onItemClick event.
 */
package com.norvevia.app.controller.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.norvevia.app.MainApplication;
import com.norvevia.app.data.CameraInfo;
import com.norvevia.app.fragments.ClipsCameraFragment;
import com.norvevia.app.view.adapter.ClipsCameraAdapter;

import java.util.ArrayList;
import java.util.List;

public class ClipsController extends ClipsCameraFragment {
    private static final String TAG = ClipsController.class.getSimpleName();
    private final static boolean DEBUG = true;

    private Listener mListener = null;
    private boolean mIsViewCreated = false;
    private ClipsCameraAdapter mClipsCameraAdapter = null;
    private List<CameraInfo> mCameraList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DEBUG) Log.d(TAG, "onCreate savedInstanceState=" + savedInstanceState);

        setRetainInstance(true);
        // The target fragment must implement Listener, otherwise this cast throws
        // ClassCastException.
        mListener = (Listener)getTargetFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (DEBUG) Log.d(TAG, "onActivityCreated savedInstanceState=" + savedInstanceState);

        setListAdapter(getClipsCameraAdapter());

        if (null == savedInstanceState) {
            // Load the cameras received so far only on a fresh start
            getClipsCameraAdapter().updateListData(mCameraList);
        }

        // Set only after the adapter is attached, so later updateListData calls go straight to the
        // adapter instead of being held.
        mIsViewCreated = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        getClipsCameraAdapter().notifyDataSetChanged();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        mListener.ClipsController_onItemClick(getItem(position));
    }

    /**
     * Update camera list data
     *
     * @param cameraList the cameras to show
     */
    public void updateListData(@NonNull List<CameraInfo> cameraList) {
        // The caller's list is stored by reference; it must not be null, since it is later passed
        // to the adapter and sized for logging.
        mCameraList = cameraList;
        if(mIsViewCreated) {
            getClipsCameraAdapter().updateListData(cameraList);

            if (DEBUG) Log.d(TAG, "updateListData cameraListSize=" + cameraList.size());
        }
    }

    /**
     * get Item
     *
     * @param position
     * @return CameraInfo
     */
    private CameraInfo getItem(int position) {
        // Looks the item up through the ListView's adapter, so it works only once the view exists
        // and the position is within that adapter's range.
        return (CameraInfo) getListView().getAdapter().getItem(position);
    }

    /**
     * On clips camera adapter listener.
     */
    private ClipsCameraAdapter.Listener mOnClipsAdapterListener = new ClipsCameraAdapter.Listener() {
        @Override
        public void onEnterDetail(int position) {
            // Sends the same event as a row tap, so a detail request from inside a row and a tap
            // on the row get the same handling.
            mListener.ClipsController_onItemClick(getItem(position));
        }
    };

    /**
     * Get Clips Adapter Instance
     *
     * @return ClipsCameraAdapter
     */
    private ClipsCameraAdapter getClipsCameraAdapter() {
        if (null == mClipsCameraAdapter) {
            // Created once on first use, with the application context, the detail listener and the
            // shared bitmap cache, then reused.
            mClipsCameraAdapter = new ClipsCameraAdapter(getActivity().getApplicationContext(), mOnClipsAdapterListener, MainApplication.getBitmapCache());
        }
        return mClipsCameraAdapter;
    }

    /**
     * Implementation listener interface
     */
    public interface Listener {
        void ClipsController_onItemClick(CameraInfo info);
    }
}
