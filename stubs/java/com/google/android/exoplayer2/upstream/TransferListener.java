package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.0's data transfer listener (com.google.android.exoplayer2.upstream):
 * the data source stand-in reports no transfers.
 */
public interface TransferListener {
}
