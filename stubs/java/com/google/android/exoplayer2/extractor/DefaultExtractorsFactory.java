package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for ExoPlayer 2.0's default container parsers (com.google.android.exoplayer2.extractor);
 * see ExtractorsFactory.
 */
public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
