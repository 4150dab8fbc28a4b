package com.google.android.exoplayer2.trackselection;

import android.os.Handler;

/**
 * Stand-in for ExoPlayer 2.0's default track selector (com.google.android.exoplayer2.trackselection);
 * see TrackSelection.
 */
public final class DefaultTrackSelector extends MappingTrackSelector {
    public DefaultTrackSelector(Handler eventHandler, TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
    }
}
