package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2.0's track selector (com.google.android.exoplayer2.trackselection); see
 * TrackSelection.
 */
public abstract class TrackSelector<T> {
}
