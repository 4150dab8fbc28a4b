package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for ExoPlayer 2.0's container parsers (com.google.android.exoplayer2.extractor): the
 * player stand-in knows one format (StandInMedia), so there is nothing to choose.
 */
public interface ExtractorsFactory {
}
