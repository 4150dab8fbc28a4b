/*
 * Unlike the ExoPlayer library, whose player decodes video into a Surface and plays audio, this
 * stub draws nothing. It only keeps the current frame's numbers for getCurrentFrame and
 * invalidates the view given to setFrameView. It takes its timing from the uptime clock, counted
 * from the first video frame's timestamp.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInMedia;

/**
 * Stand-in for ExoPlayer 2.0's player (com.google.android.exoplayer2), a renderer that can't be had
 * here: it reads the media source (a StandInMedia MP4_MAGIC file) off the main thread, then tells
 * the listeners BUFFERING, READY (playing while playWhenReady) and ENDED, or an error when the
 * media can't be read. While playing it shows each video frame at its time in the view given to
 * setFrameView (the frame's colour, see StandInMedia); audio records are skipped.
 */
public class SimpleExoPlayer implements ExoPlayer {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mPlayWhenReady;
    private int mState = STATE_IDLE;
    private boolean mReleased;
    private List<StandInMedia.Record> mFrames;
    private int mNextFrame;
    private int[] mCurrentFrame;
    private long mPositionMs;
    private long mResumedAtMs = -1;
    private View mFrameView;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (playWhenReady == mPlayWhenReady) return;
        mPlayWhenReady = playWhenReady;
        updatePlaying();
        notifyState();
    }

    @Override
    public void prepare(final MediaSource mediaSource) {
        setState(STATE_BUFFERING);
        for (EventListener l : mListeners) l.onLoadingChanged(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<StandInMedia.Record> records = null;
                IOException error = null;
                try {
                    // readMedia is not part of the library's MediaSource; here it reads the whole
                    // file at once, where the library loads the media in chunks.
                    records = mediaSource.readMedia();
                } catch (IOException e) {
                    error = e;
                }
                final List<StandInMedia.Record> result = records;
                final IOException failure = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mReleased) onMediaRead(result, failure);
                    }
                });
            }
        }, "StandInPlayerLoader").start();
    }

    private void onMediaRead(List<StandInMedia.Record> records, IOException error) {
        for (EventListener l : mListeners) l.onLoadingChanged(false);
        if (error != null) {
            setState(STATE_IDLE);
            ExoPlaybackException exception = new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE, error);
            for (EventListener l : mListeners) l.onPlayerError(exception);
            return;
        }
        mFrames = new ArrayList<>();
        for (StandInMedia.Record record : records) {
            if (record.kind == StandInMedia.KIND_VIDEO) mFrames.add(record);
        }
        for (EventListener l : mListeners) l.onTimelineChanged(new Timeline(), null);
        setState(STATE_READY);
        updatePlaying();
    }

    @Override
    public void release() {
        mReleased = true;
        mHandler.removeCallbacksAndMessages(null);
        mListeners.clear();
    }

    /**
     * The view to redraw at each frame; it draws getCurrentFrame.
     */
    public void setFrameView(View view) {
        mFrameView = view;
    }

    /**
     * {width, height, frame number, rgb} of the frame on show, or null before the first.
     */
    public int[] getCurrentFrame() {
        return mCurrentFrame;
    }

    private long positionMs() {
        return mResumedAtMs < 0 ? mPositionMs : mPositionMs + SystemClock.uptimeMillis() - mResumedAtMs;
    }

    private void updatePlaying() {
        boolean play = mPlayWhenReady && mState == STATE_READY && !mReleased;
        if (play && mResumedAtMs < 0) {
            mResumedAtMs = SystemClock.uptimeMillis();
            scheduleNextFrame();
        } else if (!play && mResumedAtMs >= 0) {
            mPositionMs = positionMs();
            mResumedAtMs = -1;
            mHandler.removeCallbacks(mShowFrame);
        }
    }

    private void scheduleNextFrame() {
        if (mNextFrame >= mFrames.size()) {
            mResumedAtMs = -1;
            setState(STATE_ENDED);
            return;
        }
        long due = mFrames.get(mNextFrame).timestamp - mFrames.get(0).timestamp;
        mHandler.postDelayed(mShowFrame, Math.max(0, due - positionMs()));
    }

    private final Runnable mShowFrame = new Runnable() {
        @Override
        public void run() {
            StandInMedia.Record frame = mFrames.get(mNextFrame++);
            int[] picture = StandInMedia.readVideoFrame(frame.data, frame.data.length);
            if (picture != null) {
                mCurrentFrame = picture;
                if (mFrameView != null) mFrameView.invalidate();
            }
            scheduleNextFrame();
        }
    };

    private void setState(int state) {
        if (state == mState) return;
        mState = state;
        notifyState();
    }

    private void notifyState() {
        for (EventListener l : mListeners) l.onPlayerStateChanged(mPlayWhenReady, mState);
    }
}
