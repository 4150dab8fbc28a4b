package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.0's default bandwidth meter (com.google.android.exoplayer2.upstream);
 * see BandwidthMeter.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
}
