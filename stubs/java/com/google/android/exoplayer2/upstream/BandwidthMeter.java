package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.0's bandwidth estimate (com.google.android.exoplayer2.upstream): the
 * player stand-in doesn't adapt to bandwidth.
 */
public interface BandwidthMeter {
}
