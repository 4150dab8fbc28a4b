package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

/**
 * Stand-in for ExoPlayer 2.0's player interface (com.google.android.exoplayer2), which no registry
 * serves in that form: the playback states and the listener that a player tells of them.
 */
public interface ExoPlayer {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /**
     * Called on the main thread.
     */
    interface EventListener {
        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onTimelineChanged(Timeline timeline, Object manifest);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity();
    }

    void addListener(EventListener listener);

    void setPlayWhenReady(boolean playWhenReady);

    void prepare(MediaSource mediaSource);

    void release();
}
