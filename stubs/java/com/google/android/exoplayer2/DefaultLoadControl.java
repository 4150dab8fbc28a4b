package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.0's default buffering policy (com.google.android.exoplayer2); see
 * LoadControl.
 */
public final class DefaultLoadControl implements LoadControl {
}
