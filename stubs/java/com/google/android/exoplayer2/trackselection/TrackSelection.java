package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2.0's track selection (com.google.android.exoplayer2.trackselection): the
 * player stand-in plays the one video track there is.
 */
public interface TrackSelection {
    interface Factory {
    }
}
