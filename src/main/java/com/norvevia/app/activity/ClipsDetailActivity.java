/*
 * Screen for one camera's clips. It reads a CameraInfo from the intent or from saved state, hosts
 * a ClipsDetailController fragment for it, and passes two kinds of result back into that
 * controller. The trash button opens ClipsDeleteActivity with the controller's local clips and
 * time zone; when that screen returns, the controller reloads its local media list. A year
 * returned with request code 0 moves the controller's calendar dialog to that year. The controller
 * reports tab switches through its Listener callback, which enables or disables the trash button.
 */
package com.norvevia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.util.Log;
import android.view.View;

import com.govideo.govideo.R;
import com.norvevia.app.AppUtils;
import com.norvevia.app.activity.camsetting.SetupBaseActivity;
import com.norvevia.app.controller.clips.ClipsDetailController;
import com.norvevia.app.data.CameraInfo;

import java.util.Calendar;
import java.util.Date;

import junit.framework.Assert;

/**
 * Shows the clips of a camera in a ClipsDetailController.
 */
public class ClipsDetailActivity extends SetupBaseActivity implements ClipsDetailController.Listener{
    private static final String TAG = ClipsDetailActivity.class.getSimpleName();

    private static final boolean DEBUG = true;

    /**
     * Request code for ClipsDeleteActivity; code 0 is already used for the picked year handled in
     * onActivityResult.
     */
    private static final int REQUEST_CODE = 1;

    public static final String CAMERA_INFO_TAG = "camera_info";

    private CameraInfo mCameraInfo = null;

    private ClipsDetailController mClipsDetailController = null;

    @VisibleForTesting
    protected boolean disableVideoPlayback = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG)
            Log.d(TAG, "onCreate hashCode=" + hashCode());
        getBundleExtra(savedInstanceState);
        setTitleText(R.string.suffix_clips);
        // mCameraInfo is only set by getBundleExtra above, so that call must come first.
        setCameraText(mCameraInfo.getCameraName());
        if (savedInstanceState == null) {
            if (DEBUG) Log.d(TAG, "onCreate first create, add fragments.");
            // Only added on first creation; after recreation the fragment manager restores the
            // controller, and getClipsDetailController finds it by tag.
            setFragment(getClipsDetailController(), ClipsDetailController.class.getName());
        } else {
            if (DEBUG) Log.d(TAG, "onCreate has savedInstanceState");
        }
        mTrashBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens when the controller has no local clips (null or empty), so the
                // delete screen is never opened with an empty array.
                if (getClipsDetailController().getLocalClipsInfo() != null && getClipsDetailController().getLocalClipsInfo().length != 0) {
                    ClipsDeleteActivity.startActivityForResult(ClipsDetailActivity.this, getClipsDetailController().getLocalClipsInfo(),
                            getClipsDetailController().getTimeZone(), REQUEST_CODE);
                }
            }
        });
    }

    private void getBundleExtra(Bundle savedInstanceState) {
        Bundle b = getIntent().getExtras();
        if (savedInstanceState != null) {
            b = savedInstanceState;
        }
        // On recreation, the values written by onSaveInstanceState replace the intent extras.
        mCameraInfo = b.getParcelable(CAMERA_INFO_TAG); //CameraInfo
        // A missing CameraInfo fails this junit assertion with AssertionFailedError.
        Assert.assertNotNull("PeerInfo is not available.", mCameraInfo);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(CAMERA_INFO_TAG, mCameraInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (DEBUG) Log.d(TAG, "onDestroy hashCode=" + hashCode());
    }

    /**
     * Resolves the controller once and caches it. It first looks for a fragment under the
     * class-name tag, and otherwise creates a new controller whose arguments carry the CameraInfo;
     * later calls return the cached instance.
     */
    private ClipsDetailController getClipsDetailController() {
        if (mClipsDetailController == null) {
            //Create ClipsDetailController
            mClipsDetailController = (ClipsDetailController) getSupportFragmentManager().findFragmentByTag(ClipsDetailController.class.getName());
            if (mClipsDetailController == null) {
                Log.d(TAG, "createClipsDetailController >> use a new instance.");
                mClipsDetailController = new ClipsDetailController();
                Bundle bundle = new Bundle();
                bundle.putParcelable(CAMERA_INFO_TAG, mCameraInfo);
                mClipsDetailController.setArguments(bundle);
            } else {
                Log.d(TAG, "createClipsDetailController >> use a old instance.");
            }
        }
        return mClipsDetailController;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked in either branch; only the request code decides which
        // path runs.
        if (requestCode == 0) {
            // year picked for the calendar dialog
            if (data != null) {
                // If the extra is missing, the year becomes 0 and is still applied to the dialog.
                int year = data.getIntExtra("year", 0);
                if (getClipsDetailController().getCalendarDialog() != null) {
                    Date dialogDate = getClipsDetailController().getCalendarDialog().getCurrentDate();
                    Calendar mCalendar = Calendar.getInstance();
                    mCalendar.setTime(dialogDate);
                    // Only the year changes while the day and month are kept. Calendar is lenient
                    // by default, so a leap day moved to a non-leap year rolls forward to the
                    // first of March.
                    mCalendar.set(Calendar.YEAR, year);
                    getClipsDetailController().getCalendarDialog().setCurrentDate(mCalendar.getTime());
                }
            }
        } else if (requestCode == ClipsDetailActivity.REQUEST_CODE) {
            // The list is reloaded whatever the delete screen returned, because clips may have
            // been removed there.
            getClipsDetailController().setLocalMediaDataList();
        }
    }

    @Override
    public void backAction() {
        AppUtils.finishActivityWithAnime(this);
    }

    @VisibleForTesting
    protected static Intent packageIntent(CameraInfo cameraInfo) {
        Bundle b = new Bundle();
        b.putParcelable(CAMERA_INFO_TAG, cameraInfo);
        Intent intent = new Intent();
        intent.putExtras(b);
        return intent;
    }

    public static void startActivity(Activity context, CameraInfo cameraInfo) {
        Intent intent = packageIntent(cameraInfo);
        intent.setClass(context, ClipsDetailActivity.class);
        startActivity(context, true, intent);
    }

    @Override
    public void onClipsDetailController_onClickSwitchAction(int position) {
        // Position 0 disables the trash button, and any other position enables it.
        if (position == 0) {
            enableTitleTrashButton(false);
        } else {
            enableTitleTrashButton(true);
        }
    }

}
