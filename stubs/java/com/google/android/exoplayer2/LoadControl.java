package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.0's buffering policy (com.google.android.exoplayer2): the player
 * stand-in reads the whole media at once, so there is no policy to give.
 */
public interface LoadControl {
}
