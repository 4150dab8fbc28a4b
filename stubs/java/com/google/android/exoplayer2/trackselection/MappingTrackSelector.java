package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2.0's renderer-mapping track selector
 * (com.google.android.exoplayer2.trackselection); see TrackSelection.
 */
public abstract class MappingTrackSelector extends TrackSelector<MappingTrackSelector.MappedTrackInfo> {
    public static final class MappedTrackInfo {
    }
}
