/*
 * Screen that receives an array of clips and a time zone through its intent, keeps both in saved
 * state across recreation, and hosts a ClipsDeleteController fragment built from them. Callers
 * start it with startActivityForResult so they receive a result when it finishes. Values restored
 * from savedInstanceState take precedence over the intent extras, and back closes the screen.
 */
package com.norvevia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.govideo.govideo.R;
import com.norvevia.app.activity.camsetting.SetupBaseActivity;
import com.norvevia.app.controller.clips.ClipsDeleteController;
import com.norvevia.app.data.ClipsInfo;

import java.util.Arrays;
import java.util.TimeZone;

import junit.framework.Assert;

/**
 * Shows the given clips in a ClipsDeleteController for deletion.
 */
public class ClipsDeleteActivity extends SetupBaseActivity {
    private static final String TAG = ClipsDeleteActivity.class.getSimpleName();

    private static final boolean DEBUG = true;

    private ClipsDeleteController mClipsDeleteController = null;

    private ClipsInfo[] mClips = null;

    /**
     * Stays at the device default when neither the intent nor the saved state carries a time zone.
     */
    private TimeZone mTimeZone = TimeZone.getDefault();

    /**
     * The raw Parcelable array is kept beside the typed copy, because onSaveInstanceState writes
     * this one back.
     */
    private Parcelable[] mClipsArray = null;

    private interface ExtraKey {
        String CLIPS = "Clips";
        String TIME_ZONE = "TimeZone";
    }

    // for activity result
    public static void startActivityForResult(Activity activity, ClipsInfo[] clips, TimeZone timeZone, int requestCode) {
        Intent intent = packageIntent(clips, timeZone);
        intent.setClass(activity, ClipsDeleteActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @VisibleForTesting
    protected static Intent packageIntent(ClipsInfo[] clips) {
        // Convenience overload that uses the device default time zone.
        return packageIntent(clips, TimeZone.getDefault());
    }

    @VisibleForTesting
    protected static Intent packageIntent(ClipsInfo[] clips, TimeZone timeZone) {
        Bundle b = new Bundle();
        b.putParcelableArray(ExtraKey.CLIPS, clips);
        b.putSerializable(ExtraKey.TIME_ZONE, timeZone);
        Intent intent = new Intent();
        intent.putExtras(b);
        return intent;
    }

    private void getBundleExtra(Bundle savedInstanceState) {
        Bundle b = getIntent().getExtras();
        // After recreation, the saved state replaces the intent extras as the source of both
        // values.
        if (savedInstanceState != null) {
            b = savedInstanceState;
        }

        mClipsArray = b.getParcelableArray(ExtraKey.CLIPS);
        // A missing clips array fails this junit assertion with AssertionFailedError, so the
        // screen needs clips from one of the two sources.
        Assert.assertNotNull(mClipsArray);
        // Copies into a ClipsInfo[] because the bundle returns a Parcelable[]; an element that is
        // not a ClipsInfo throws ArrayStoreException here.
        mClips = Arrays.copyOf(mClipsArray, mClipsArray.length, ClipsInfo[].class);

        TimeZone timeZone = (TimeZone) b.getSerializable(ExtraKey.TIME_ZONE);
        if( timeZone != null) {
            mTimeZone = timeZone;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG)
            Log.d(TAG, "onCreate savedInstanceState=" + savedInstanceState);
        getBundleExtra(savedInstanceState);
        setCameraText("");
        setTitleText(R.string.DeleteClips);
        // On recreation the fragment manager restores the existing controller, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            setFragment(getClipsDeleteController(), ClipsDeleteController.class.getName());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArray(ExtraKey.CLIPS, mClipsArray);
        outState.putSerializable(ExtraKey.TIME_ZONE, mTimeZone);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (DEBUG)
            Log.d(TAG, "onDestroy");
    }

    /**
     * Reuses a fragment already registered under the class-name tag, and only creates a new
     * controller from the clips and time zone when none is found.
     */
    private Fragment createClipsDeleteController() {
        Fragment result = getSupportFragmentManager().findFragmentByTag(ClipsDeleteController.class.getName());
        if (result == null) {
            result = ClipsDeleteController.newInstance(mClips, mTimeZone);
        }
        return result;
    }

    private ClipsDeleteController getClipsDeleteController() {
        if (mClipsDeleteController == null) {
            mClipsDeleteController = (ClipsDeleteController) createClipsDeleteController();
        }
        return mClipsDeleteController;
    }

    @Override
    public void backAction() {
        super.backAction();
        // finish runs after the base back action, so the screen closes once that action is done.
        finish();
    }
}
