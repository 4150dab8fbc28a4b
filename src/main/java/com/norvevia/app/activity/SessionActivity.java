/*
 * Full-screen activity that hosts a SessionController fragment for one peer. Callers use
 * startActivity, which puts the PeerInfo and a battery-warning flag into extras through
 * packageIntent and also starts a firmware version check; onCreate reads them back and adds the
 * fragment once. The window shows over the lock screen, turns the screen on and keeps it on, and
 * fullscreen is reapplied whenever focus returns. Leaving the screen for any reason other than a
 * configuration change finishes it.
 */
package com.norvevia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import com.govideo.govideo.R;
import com.norvevia.app.controller.session.SessionController;
import com.norvevia.app.data.CameraInfo;
import com.norvevia.app.service.FirmwareService;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.utils.UIUtility;

import junit.framework.Assert;

public class SessionActivity extends AppCompatActivity {
    private static final String TAG = SessionActivity.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * Bundle keys shared by packageIntent, onSaveInstanceState and getBundleExtra.
     */
    public static final String PEER_INFO_TAG = "PeerInfo";
    public static final String BATTERY_TIPS_TAG = "BatteryTips";

    private SessionController mSessionController = null;
    private PeerInfo mPeerInfo = null;
    private boolean mHasBatteryWarning = false;

    @VisibleForTesting
    protected static Intent packageIntent(PeerInfo peerInfo, boolean hasBatteryWarning){
        Bundle b = new Bundle();
        b.putParcelable(PEER_INFO_TAG, peerInfo);
        b.putBoolean(BATTERY_TIPS_TAG, hasBatteryWarning);
        Intent intent = new Intent();
        intent.putExtras(b);

        return intent;
    }

    public static void startActivity(Context context, CameraInfo cameraInfo, boolean hasBatteryWarning) {
        Log.d(TAG, "startActivity info.name = " + cameraInfo.getPeerId());
        // The CameraInfo goes in as the PeerInfo parcelable.
        Intent intent = packageIntent(cameraInfo, hasBatteryWarning);
        intent.setClass(context, SessionActivity.class);
        context.startActivity(intent);

        // check the camera firmware version
        FirmwareService.performCheckVersion(context, cameraInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate savedInstanceState=" + savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        UIUtility.setFullScreen(this);

        setContentView(R.layout.activity_session);
        // volume keys control the voice call stream
        this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        getBundleExtra(savedInstanceState);

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would give two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.activity_session,
                    getSessionController(), SessionController.class.getName()).commit();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            UIUtility.setFullScreen(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        // Only PeerInfo is saved; after a restore, getBundleExtra reads the battery flag as its
        // default false.
        outState.putParcelable(PEER_INFO_TAG, mPeerInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");

        // Stopping for any reason other than a configuration change ends the session.
        if (isChangingConfigurations()) {
            Log.d(TAG, "onStop isChangingConfigurations" );
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Lazily resolves the controller: an existing fragment found by tag is reused, otherwise a new
     * one is built from the values read in getBundleExtra, which must run first.
     */
    private SessionController getSessionController() {
        if (mSessionController == null) {
            mSessionController = (SessionController) getSupportFragmentManager()
                    .findFragmentByTag(SessionController.class.getName());
            if (mSessionController == null) {
                mSessionController = SessionController.newInstance(mPeerInfo, mHasBatteryWarning);
            }
        }

        return mSessionController;
    }

    @VisibleForTesting
    protected boolean isShowBatteryTipsOn(){
        return getSessionController().isShowBatteryTipsOn();
    }

    private void getBundleExtra(Bundle savedInstanceState){
        Bundle b = getIntent().getExtras();
        if (savedInstanceState != null) {
            // restore the PeerInfo saved by onSaveInstanceState()
            b = savedInstanceState;
        }
        mPeerInfo = b.getParcelable(PEER_INFO_TAG);
        // Fails with an assertion error when neither the saved state nor the intent holds a
        // PeerInfo.
        Assert.assertNotNull(mPeerInfo);
        mHasBatteryWarning = b.getBoolean(BATTERY_TIPS_TAG, false);
    }
}
