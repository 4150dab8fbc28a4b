/*
 * Drives a live video session with one remote peer. It feeds incoming audio and video frames from
 * the shared viewer into a streaming handler, sends recorded audio back to that peer, and maps
 * headset plug broadcasts to the handler's headset mode. initialize must run before the fragment
 * is created and before its surface appears, because the lifecycle callbacks read the peer and
 * handler it stores. While battery tips are on, it polls the camera's battery values, blinks a
 * low-battery icon through the main-thread handler and times the next poll from the distance to
 * the warning level. onStop releases everything except across configuration changes, where the
 * retained instance keeps it alive.
 */
package com.norvevia.app.controller.session;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.Log;
import android.view.SurfaceView;

import com.norvevia.app.MainApplication;
import com.norvevia.app.fragments.session.SessionVideoFragment;
import com.norvevia.c2c.BaseAudioFrame;
import com.norvevia.c2c.BaseVideoFrame;
import com.norvevia.c2c.extension.IViewer;
import com.norvevia.c2c.extension.ViewerCallbacks;
import com.norvevia.c2c.extension.ViewerException;
import com.norvevia.c2c.extension.data.CameraParam;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.c2c.extension.media.StreamingHandler;
import com.norvevia.c2c.extension.media.SurfaceViewDrawer;
import com.norvevia.c2c.extension.task.C2CCameraParamCommandTask;
import com.norvevia.task.Task;
import com.norvevia.task.TaskCallback;

import junit.framework.Assert;

public class SessionVideoController extends SessionVideoFragment {
    private static final boolean DEBUG = true;
    private static final String TAG = SessionVideoController.class.getSimpleName();
    /**
     * Static, so every instance shares it; it is a test hook set through setGetCameraParamCallback
     * and told when each battery query starts and ends, the end only after
     * onQueryBatteryLifeResult has run.
     */
    private static TaskCallback mTaskCallback = null;

    private Listener mListener;
    private PeerInfo mPeerInfo = null;
    /**
     * Whether battery polling was asked for in initialize; it is read only once, in
     * onActivityCreated.
     */
    private boolean mIsBatteryTipsOn = false;
    /**
     * Current decision to show the low-battery icon; it keeps its last value when a query fails,
     * and turning false ends the icon's blink loop.
     */
    private boolean mIsShowBatteryTipsOn = false;
    private StreamingHandler mStreamingHandler = null;
    private CameraParam mCameraParam = null;
    private Handler mHandler = null;
    private Task mQueryBatteryTask = null;

    public interface Listener {
        void onSessionVideoController_displayClicked(boolean isShowStatusBar);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Must be called before onCreate and before the surface is created, since onSurfaceViewCreated
     * asserts the peer and handler are non-null and onActivityCreated reads the battery flag and
     * peer.
     */
    public void initialize(PeerInfo peerInfo, StreamingHandler streamingHandler,
                           boolean isBatteryTipsOn) {
        mPeerInfo = peerInfo;
        mIsBatteryTipsOn = isBatteryTipsOn;
        mStreamingHandler = streamingHandler;
    }

    @Override
    public void onStart() {
        Activity activity = getActivity();
        // During a configuration change onStop left the headset receiver registered, so it is not
        // registered again here; super.onStart runs only in the other branch.
        if (activity.isChangingConfigurations()){
            if (DEBUG) Log.d(TAG,"onStop isChangingConfigurations");
        } else {
            activity.getApplicationContext().registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            super.onStart();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate savedInstanceState=" + savedInstanceState);
        // Keeps this fragment across configuration changes, so onCreate and the streaming listener
        // registration below run once per session rather than once per rotation.
        setRetainInstance(true);

        mHandler = new Handler();
        // Paired with removeOnStreamingListener in onStop when the activity is really leaving.
        getViewer().addOnStreamingListener(mOnStreamingListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A null bundle means first creation, so the battery query starts once per session and is
        // not restarted after a restore.
        if (savedInstanceState == null && mIsBatteryTipsOn) {
            executeGetCameraParamTask(mPeerInfo);
        }
    }

    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int iState = 0;
            String action = intent.getAction();
            switch(action)
            {
                case Intent.ACTION_HEADSET_PLUG:
                    // A missing "state" extra reads as 0 and turns headset mode off; values other
                    // than 0 and 1 leave the mode unchanged.
                    iState = intent.getIntExtra("state", 0);
                    if (iState == 1) {
                        mStreamingHandler.setAudioHeadsetOn(true);
                    }
                    else if (iState == 0) {
                        mStreamingHandler.setAudioHeadsetOn(false);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onSurfaceViewCreated(SurfaceView view) {
        Log.d(TAG, "onSurfaceViewCreated");
        Assert.assertNotNull(mStreamingHandler);
        Assert.assertNotNull(mPeerInfo);

        // Frames are drawn into a rectangle the size of the view at the moment it is created.
        Rect mDisplayRect = new Rect(0, 0, view.getWidth(), view.getHeight());
        SurfaceViewDrawer videoDrawer = new SurfaceViewDrawer(view, mDisplayRect);
        mStreamingHandler.setVideoDrawer(videoDrawer);
        // Audio recorded by the handler is passed to mOnStreamingCallback, which forwards it to
        // the peer.
        mStreamingHandler.setCallback(mOnStreamingCallback);
    }

    @Override
    protected void onDisplayClicked(boolean isShowStatusBar) {
        if (mListener != null) {
            mListener.onSessionVideoController_displayClicked(isShowStatusBar);
        }
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        // The pending battery query is cancelled on every stop, configuration changes included.
        if (mQueryBatteryTask!=null){
            mQueryBatteryTask.cancel();
        }
        Activity activity = getActivity();
        if (activity.isChangingConfigurations()){
            if (DEBUG) Log.d(TAG,"onStop isChangingConfigurations");
        } else {
            // Only when the activity is really leaving are the listener, all viewer connections,
            // both timers and the headset receiver released.
            getViewer().removeOnStreamingListener(mOnStreamingListener);
            getViewer().terminateAllConnection();
            mHandler.removeCallbacks(runnableShowBatteryIcon);
            mHandler.removeCallbacks(runnableCheckBattery);
            activity.getApplicationContext().unregisterReceiver(headsetReceiver);
        }
    }

    private boolean isForeground() {
        return MainApplication.getActivityLifecycleManager().isForeground(getActivity());
    }

    private IViewer getViewer() {
        return MainApplication.getViewer();
    }

    private StreamingHandler.Callback mOnStreamingCallback = new StreamingHandler.Callback() {
        @Override
        public void onAudioRecorded(BaseAudioFrame audio) {
            try {
                // A failed send is only logged, so that audio frame is dropped.
                getViewer().sendAudioData(mPeerInfo, audio);
            } catch (ViewerException e) {
                Log.d(TAG, "sendAudioFailed. errorCode=" + e.getReasonCode());
            }
        }
    };

    private IViewer.OnStreamingListener mOnStreamingListener = new ViewerCallbacks.OnStreamingListener() {

        @Override
        public void onReceiveAudio(PeerInfo peerInfo, BaseAudioFrame audio) {
            // Frames arriving while the activity is in the background are discarded, not queued.
            if (!isForeground()) {
                Log.d(TAG, "onReceiveAudio >> activity is background now, ignore this frame");
                return;
            }
            mStreamingHandler.processAudio(audio);
        }

        @Override
        public void onReceiveVideo(PeerInfo peerInfo, BaseVideoFrame video) {
            if (!isForeground()) {
                Log.d(TAG, "onReceiveVideo >> activity is background now, ignore this frame");
                return;
            }
            mStreamingHandler.processVideo(video);
        }

        @Override
        public void onTerminated(PeerInfo peerInfo) {
            Log.d(TAG, "onTerminated");
            // The remote side ending the session closes the hosting activity, if one is attached.
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    };

    /**
     * Scheduled by onQueryBatteryLifeResult; it re-queries only in the foreground, so a background
     * tick ends the polling chain.
     */
    private final Runnable runnableCheckBattery = new Runnable() {
        @Override
        public void run() {
            if (isForeground()) {
                executeGetCameraParamTask(mPeerInfo);
            }
        }
    };
    @VisibleForTesting
    public static void setGetCameraParamCallback(TaskCallback taskCallback) {
        mTaskCallback = taskCallback;
    }

    private void executeGetCameraParamTask(PeerInfo peerInfo) {
        if (DEBUG) Log.d(TAG, "executeGetCameraParamTask");
        // Each query gets a fresh CameraParam that the task fills; the battery helpers below read
        // it once onPostExecute reports the result.
        mCameraParam = new CameraParam();
        C2CCameraParamCommandTask cameraParamTask = new C2CCameraParamCommandTask(MainApplication.getViewer(), peerInfo, mCameraParam,
                0);
        // Kept so onStop can cancel the query.
        mQueryBatteryTask = cameraParamTask;
        cameraParamTask.execute(new TaskCallback() {
            @Override
            public void onPreExecute(Task task) {
                if (mTaskCallback != null) {
                    mTaskCallback.onPreExecute(task);
                }
            }

            @Override
            public void onPostExecute(Task task, boolean success) {
                // This class's own handling runs before the test hook hears that the task
                // finished.
                onQueryBatteryLifeResult(success);
                if (mTaskCallback != null) {
                    mTaskCallback.onPostExecute(task, success);
                }
            }

        });
    }

    private void onQueryBatteryLifeResult(boolean success) {
        Log.d(TAG, "onQueryBatteryLifeResult success=" + success);

        // A result arriving in the background is dropped without rescheduling, so polling stops
        // until a new query is started.
        if (!isForeground()) {
            Log.w(TAG, "onQueryBatteryLifeResult activity is background now, abort this result.");
            return;
        }

        if (success) {
            Log.d(TAG, "BatteryWarmLevel = " + mCameraParam.getBatteryWarmLevel());
            // Example: warning level 20 and life 15 give hasBattery true and isLowBattery true, so
            // the icon shows; -1 in either field means no battery and no icon.
            mIsShowBatteryTipsOn = hasBattery() && isLowBattery();
            Log.d(TAG, "mIsShowBatteryTipsOn = " + mIsShowBatteryTipsOn);
        }

        // After a failed query the previous decision stands, so the icon keeps its current state.
        if (mIsShowBatteryTipsOn) {
            startShowNoBatteryIcon(500);
        } else {
            stopShowNoBatteryIcon();
        }

        // Polling continues only after a successful reading from a device that reports a battery.
        if (success && hasBattery()) {
            mHandler.postDelayed(runnableCheckBattery, checkBatteryNextDelayedMillis());
        }
    }

    private boolean hasBattery() {
        // A -1 in either value is treated as having no battery data.
        return mCameraParam.getBatteryWarmLevel() != -1
                && mCameraParam.getBatteryLife() != -1;
    }

    private boolean isLowBattery() {
        // Low once the remaining life has dropped to or below the warning level.
        return (mCameraParam.getBatteryWarmLevel() >= mCameraParam.getBatteryLife());
    }

    private int checkBatteryNextDelayedMillis() {
        // Example: life 40 and warning level 20 give an interval of 20, so 3,600,000 * 20 / 100 +
        // 10,000 = 730,000 ms, about 12 minutes; the farther from the warning level, the longer
        // the wait. The int product stays in range while the interval is at most 596.
        int battery_interval = Math.abs(mCameraParam.getBatteryLife()
                - mCameraParam.getBatteryWarmLevel());
        Log.d(TAG, "battery_interval = " + battery_interval);
        Log.d(TAG, "battery_life = " + mCameraParam.getBatteryLife());
        int askDuration = 60 * 60 * 1000 * battery_interval / 100 + 10000;
        // Equal values give 10,000 ms, the shortest wait.
        if (battery_interval == 0) {
            askDuration = 10000;
        }
        Log.d(TAG, "askDuration = " + askDuration);
        return askDuration;
    }
//<editor-fold desc="Battery Tips">
    public boolean isShowBatteryTipsOn() {
        return mIsShowBatteryTipsOn;
    }

    private void startShowNoBatteryIcon(int millisecond) {
        // Removing the pending post first keeps only one blink chain running, now with the new
        // period.
        mHandler.removeCallbacks(runnableShowBatteryIcon);
        fresh_perid = millisecond;
        mHandler.post(runnableShowBatteryIcon);
    }

    private void stopShowNoBatteryIcon() {
        // Hides the icon at once and cancels the next scheduled show.
        hideBatteryWarmIcon();
        mHandler.removeCallbacks(runnableShowBatteryIcon);
    }

    /**
     * Milliseconds between icon refreshes; startShowNoBatteryIcon sets it (500 from the battery
     * result) before the chain starts.
     */
    private int fresh_perid = 1000;
    private final Runnable runnableShowBatteryIcon = new Runnable() {
        @Override
        public void run() {
            // In the background the chain stops without reposting, and only a new battery result
            // restarts it.
            if (isForeground()) {
                showBatteryWarmIcon();
                if (mIsShowBatteryTipsOn) {
                    mHandler.postDelayed(runnableShowBatteryIcon, fresh_perid);
                }
            }
        }
    };
//</editor-fold>
}
