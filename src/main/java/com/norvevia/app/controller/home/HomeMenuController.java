/*
 * Keeps a home menu fragment in step with the shared viewer's registration state and forwards tab
 * selections to the hosting activity. onCreate takes the application's viewer and attaches a
 * registration listener, and onDestroy detaches it. onActivityCreated asks MainService to
 * register, and the listener's success and failure callbacks re-read the registration flag on the
 * UI thread to set the logo light. onResume reads the same flag directly.
 */
package com.norvevia.app.controller.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.norvevia.app.MainApplication;
import com.norvevia.app.fragments.home.HomeMenuFragment;
import com.norvevia.app.service.MainService;
import com.norvevia.c2c.extension.IViewer;
import com.norvevia.c2c.extension.ViewerCallbacks;

public class HomeMenuController extends HomeMenuFragment {
    public interface MenuIndex {
        public static final int CAMERA_LIST = 0;
        public static final int CLIPS = 1;
        public static final int PROFILE = 2;
        public static final int INFO = 3;
        public static final int LOGOUT = 4;
    }

    /**
     * The host activity must implement this; onAttach casts the context to it and onTabSelected
     * passes the tab index straight through.
     */
    public interface Listener {
        void onHomeMenuController_onTabChanged(int index);
    }

    private static final String TAG = HomeMenuController.class.getSimpleName();
    private static final boolean DEBUG = true;

    private Listener mListener = null;

    private IViewer mViewer = null;

    /**
     * Success and failure both re-read isRegistered() instead of assuming the outcome, so the
     * light always matches the viewer's own flag; a server-side logout leaves the light unchanged
     * here.
     */
    private IViewer.OnRegisterListener mOnRegisterListener = new ViewerCallbacks.OnRegisterListener() {
        @Override
        public void onSuccess() {
            setLogoLightOnMainThread();
        }
        @Override
        public void onFailure() {
            setLogoLightOnMainThread();
        }
        @Override
        public void onLogoutByServer() {}
    };

    public HomeMenuController() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (DEBUG) Log.d(TAG, "onAttach");

        // The cast throws ClassCastException if the hosting activity does not implement Listener.
        mListener = (Listener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) Log.d(TAG, "onCreate");

        // Because the instance is retained, onCreate and onDestroy are not called again on a
        // configuration change, so the listener is added and removed only once per instance.
        setRetainInstance(true);

        mViewer = MainApplication.getViewer();
        mViewer.addOnRegisterListener(mOnRegisterListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (DEBUG) Log.d(TAG, "onActivityCreated >> savedInstanceState=" + savedInstanceState);

        // onActivityCreated runs again after every recreation of the activity, so registration is
        // requested each time, including after a rotation.
        MainService.sendCommand(getActivity(), MainService.Command.C2C_REGISTER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up any registration change that happened while the fragment was paused or had no
        // host activity.
        setLogoLight(mViewer.isRegistered());
    }


    @Override
    public void onDestroy() {
        // Detaches the listener added in onCreate, so the shared viewer stops calling back into
        // this fragment once it is destroyed.
        mViewer.removeOnRegisterListener(mOnRegisterListener);

        if (DEBUG) Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onTabSelected(int index) {
        if (DEBUG) Log.d(TAG, "onTabSelected index=" + index);

        mListener.onHomeMenuController_onTabChanged(index);
    }

    public void setLogoLightOnMainThread() {
        Activity activity = getActivity();
        // While detached there is no host; onResume re-reads the state after reattaching.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLogoLight(mViewer.isRegistered());
            }
        });
    }
}
