/*
 * Plays one video URI full screen with ExoPlayer and shows a progress dialog until the player is
 * ready. The URI comes from the launch intent or from saved state. onResume creates the player,
 * its track selector, bandwidth meter and handler, then prepares a media source that starts as
 * soon as it is ready. onPause releases all of them, so each resume builds a new player. A
 * listener dismisses the progress dialog on STATE_READY or on error. An error also opens a dialog
 * whose OK button closes the activity. Rotation resizes the view to a 16:9 box.
 */
package com.norvevia.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.govideo.govideo.R;
import com.norvevia.app.view.dialog.CustomProgressDialog;
import com.norvevia.ui.CustomDialog;
import com.norvevia.utils.UIUtility;

import junit.framework.Assert;

public class VideoPlayActivity extends AppCompatActivity {

    /**
     * Gates the Log.d calls only; the Log.e calls always run.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = VideoPlayActivity.class.getSimpleName();
    /**
     * Set in onCreate before getBundleExtra runs, because its Toast needs a context.
     */
    private Activity mContext = null;
    public static final String URI_TAG = "uri";
    private Uri mUri = null;
    private SimpleExoPlayerView mSimpleExoPlayerView = null;
    /**
     * The bandwidth meter and the handler live only between initialPlayer and release.
     * preparingPlayer reuses both, so it must run after initialPlayer.
     */
    private DefaultBandwidthMeter bandwidthMeter = null;
    private Handler mainHandler = null;
    private SimpleExoPlayer mSimpleExoPlayer = null;
    /**
     * Created in onCreate, once per activity instance. The listener or onDestroy dismisses it.
     */
    private CustomProgressDialog mProgress = null;

    /**
     * Portrait sets the width to the value UIUtility.getWindowHeight returns and derives the
     * height from it: 1920 gives 1920 x 1080. Landscape does the reverse: 1080 gives a width of
     * 1920. Integer math truncates, so 1000 in landscape gives 1777. The layout params are cast to
     * FrameLayout.LayoutParams and edited in place. Any other orientation only logs.
     */
    private void changeVideoViewScreenSize(SimpleExoPlayerView mSimpleExoPlayerView, int orientation) {
        FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) mSimpleExoPlayerView.getLayoutParams();
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            fp.width = UIUtility.getWindowHeight(mContext);
            fp.height = fp.width * 9 / 16;
            fp.gravity = Gravity.CENTER;

        } else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            fp.height = UIUtility.getWindowHeight(mContext);
            fp.width = fp.height * 16 / 9;
            fp.gravity = Gravity.CENTER;
        } else {
            Log.e(TAG, "change video view screen size fail, orientation is not accepted!");
        }
    }


    /**
     * The URI goes into the extras under URI_TAG, the key getBundleExtra reads.
     */
    public static void startActivity(Context context, Uri uri) {
        Log.e(TAG, "startActivity uri=" + uri);
        Bundle b = new Bundle();
        b.putParcelable(URI_TAG, uri);
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtras(b);
        context.startActivity(intent);
    }

    /**
     * Saved state takes priority over the intent. If both are null, Assert throws. A missing URI
     * shows a toast and calls finish(), but onCreate keeps running its remaining setup after this
     * returns.
     */
    public void getBundleExtra(Bundle savedInstance) {
        Log.e(TAG, "getBundleExtra");
        Bundle b = getIntent().getExtras();
        if (savedInstance != null) {
            b = savedInstance;
        }
        Assert.assertNotNull(b);
        mUri = b.getParcelable(URI_TAG);
        if (mUri == null) {
            Toast.makeText(mContext, "Available address.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        getBundleExtra(savedInstanceState);
        // Hides the status bar, turns the screen on when the activity shows, and keeps it on while
        // the window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mSimpleExoPlayerView = new SimpleExoPlayerView(this);
        setContentView(mSimpleExoPlayerView);
        if (DEBUG) {
            Log.d(TAG, "Initial ExoPlayer");
        }
        // Sizes the view once for the starting orientation; later changes go through
        // onConfigurationChanged.
        changeVideoViewScreenSize(mSimpleExoPlayerView, getResources().getConfiguration().orientation);
        // The dialog stays up until the player reports STATE_READY or an error.
        mProgress = CustomProgressDialog.buildWithPadding(this, R.string.wifisetup_wait_tips, R.string.video_preparing);
        mProgress.show();
    }

    /**
     * Full screen is applied again each time the window regains focus, for example after a dialog
     * closes.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            UIUtility.setFullScreen(this);
        }
    }


    /**
     * Builds the player chain: the bandwidth meter feeds adaptive video track selection, and the
     * track selector feeds the player. The handler is created on the main thread, since onResume
     * calls this method, so events from the selector and the media source arrive there. The player
     * is attached to the view before the listener is added.
     */
    private void initialPlayer() {
        mainHandler = new Handler();
        bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
        TrackSelector<MappingTrackSelector.MappedTrackInfo> trackSelector =
                new DefaultTrackSelector(mainHandler, videoTrackSelectionFactory);
        // 2. Create a default LoadControl
        LoadControl loadControl = new DefaultLoadControl();
        // 3. Create the player
        mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);
        mSimpleExoPlayerView.setPlayer(mSimpleExoPlayer);
        mSimpleExoPlayer.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onLoadingChanged(boolean isLoading) {
                if (DEBUG) {
                    Log.d(TAG, "ExoPlayer onLoadingChanged");
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (DEBUG) {
                    Log.d(TAG, "ExoPlayer onPlayerStateChanged playWhenReady=" + playWhenReady + " playbackState=" + playbackState);
                }
                // Only READY dismisses the dialog; buffering and the other states leave it
                // showing.
                if (playbackState == ExoPlayer.STATE_READY) {
                    mProgress.dismiss();
                }
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {
                if (DEBUG) {
                    Log.d(TAG, "ExoPlayer onTimelineChanged");
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                if (DEBUG) {
                    Log.d(TAG, "ExoPlayer onPlayerError error=" + error.type);
                }
                // The progress dialog is dismissed first, so it does not sit over the error
                // dialog.
                mProgress.dismiss();
                showPlayErrorDialog(error.type);
            }

            @Override
            public void onPositionDiscontinuity() {
                if (DEBUG) {
                    Log.d(TAG, "ExoPlayer onPositionDiscontinuity");
                }
            }
        });
        if (DEBUG) {
            Log.d(TAG, "Finish Initial ExoPlayer");
        }
    }

    /**
     * The numeric error type is formatted into the playVideoError string. OK closes the activity;
     * the negative callback does nothing.
     */
    private void showPlayErrorDialog(int error) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setPositiveButtonName(R.string.ok);
        builder.setContent(getString(R.string.playVideoError, error));

        CustomDialog dialog = builder.build();
        dialog.setDialogObserver(new CustomDialog.DialogObserver() {
            @Override
            public void onPositiveButtonClick() {
                finish();
            }

            @Override
            public void onNegativeButtonClick() {

            }
        });
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Uses bandwidthMeter, mainHandler and mSimpleExoPlayer from initialPlayer. The media source
     * gets no event listener. setPlayWhenReady(true) is set before prepare, so playback starts
     * without a further call once enough data is loaded.
     */
    private void preparingPlayer() {
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "Sample_ExoPlayer"),
                bandwidthMeter);
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // 5. Prepare the player with the source.
        MediaSource videoSource = new ExtractorMediaSource(mUri, dataSourceFactory, extractorsFactory, mainHandler, null);
        mSimpleExoPlayer.setPlayWhenReady(true);
        mSimpleExoPlayer.prepare(videoSource);
        if (DEBUG) {
            Log.d(TAG, "Start Play Media");
        }
    }

    /**
     * The player is released in onPause, so each resume prepares the source again from the start;
     * the playback position is not kept.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initialPlayer();
        preparingPlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        release();

    }

    /**
     * The null check makes repeated calls do nothing. Clearing the fields lets the next onResume
     * build fresh objects.
     */
    private void release() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer.release();
            mSimpleExoPlayer = null;
            bandwidthMeter = null;
            mainHandler = null;
            if (DEBUG) {
                Log.d(TAG, "Release ExoPlayer");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the URI so getBundleExtra can restore it when the activity is recreated.
        outState.putParcelable(URI_TAG, mUri);
        super.onSaveInstanceState(outState);
    }

    /**
     * The framework calls this only for changes the activity declares it handles itself. Only
     * portrait and landscape reach the resize; other values are ignored here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int currentOrientation = newConfig.orientation;
        if (Configuration.ORIENTATION_PORTRAIT == currentOrientation || Configuration.ORIENTATION_LANDSCAPE == currentOrientation) {
            changeVideoViewScreenSize(mSimpleExoPlayerView, currentOrientation);
        }
        super.onConfigurationChanged(newConfig);
    }
}
