/*
 * Shows the camera list and passes item taps, setting-icon taps and empty-view taps to a Listener
 * taken from the target fragment. updateListData always stores the new list in mCameras, but hands
 * it to the adapter only once onActivityCreated has set mIsViewCreated. On a fresh start,
 * onActivityCreated loads whatever list arrived before then. The lazily built adapter serves all
 * these paths, and the fragment instance is retained across configuration changes.
 */
package com.norvevia.app.controller.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.norvevia.app.MainApplication;
import com.norvevia.app.data.CameraInfo;
import com.norvevia.app.fragments.home.CameraListFragment;
import com.norvevia.app.view.adapter.CameraListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CamerasController extends CameraListFragment {
    private static final String TAG = CamerasController.class.getSimpleName();
    private final static boolean DEBUG = true;

    private Listener mListener = null;
    private CameraListAdapter mCameraListAdapter = null;
    private boolean mIsViewCreated = false;
    private List<CameraInfo> mCameras = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) Log.d(TAG, "onCreate savedInstanceState=" + savedInstanceState);

        setRetainInstance(true);

        // The target fragment must implement Listener, otherwise this cast throws
        // ClassCastException.
        mListener = (Listener) getTargetFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (DEBUG) Log.d(TAG, "onActivityCreated savedInstanceState=" + savedInstanceState);

        setListAdapter(getCameraListAdapter());

        if (null == savedInstanceState) {
            // Load the cameras received so far only on a fresh start
            getCameraListAdapter().updateData(mCameras);
        }

        // Set only after the adapter is attached, so from now on updateListData sends data
        // straight to the adapter.
        mIsViewCreated = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        getCameraListAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onEmptyViewClick() {
        if (DEBUG) Log.d(TAG, "onCamerasController_onEmptyViewClick.");
        mListener.onCamerasController_onEmptyViewClick();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        if (DEBUG) Log.d(TAG, "mOnCameraListFragmentListener position=" + position);

        // The item is read through the list's own adapter and cast, so that adapter's items must
        // be CameraInfo objects.
        final CameraInfo cameraInfo = (CameraInfo) l.getAdapter().getItem(position);
        if (DEBUG) Log.d(TAG, "mOnCameraListFragmentListener info:\n" + cameraInfo.toString());

        mListener.onCamerasController_onItemClick(cameraInfo);
    }

    /**
     * on Camera list adapter listener
     */
    private CameraListAdapter.Listener mOnCameraListAdapterListener = new CameraListAdapter.Listener() {
        @Override
        public void onClickSettingIcon(CameraInfo info) {
            if (DEBUG) Log.d(TAG, "mOnCameraListAdapterListener >> onClickSettingIcon peerId = " + info.getPeerId());

            mListener.onCamerasController_onClickSetting(info);
        }
    };

    /**
     * Get Camera List Adapter Instance.
     */
    private CameraListAdapter getCameraListAdapter() {
        if (null == mCameraListAdapter) {
            mCameraListAdapter = new CameraListAdapter(getActivity(), mOnCameraListAdapterListener, MainApplication.getBitmapCache());
        }
        return mCameraListAdapter;
    }

    /**
     * Implementation listener interface
     */
    public interface Listener {
        void onCamerasController_onItemClick(CameraInfo info);

        void onCamerasController_onClickSetting(CameraInfo info);

        void onCamerasController_onEmptyViewClick();
    }

    public void updateListData(List<CameraInfo> cameraList) {
        // The list is kept by reference, not copied; before the view exists only this field
        // changes, and onActivityCreated loads it later.
        mCameras = cameraList;
        if (mIsViewCreated) {
            getCameraListAdapter().updateData(cameraList);
            if (DEBUG) Log.d(TAG, "updateListData cameraListSize=" + cameraList.size());
        }
    }

}
