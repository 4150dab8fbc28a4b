package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

/**
 * Stand-in for ExoPlayer 2.0's player factory (com.google.android.exoplayer2): makes the player
 * stand-in, which has one video track to select and reads whole files, so the track selector and
 * load control change nothing.
 */
public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector<?> trackSelector,
                                                    LoadControl loadControl) {
        return new SimpleExoPlayer();
    }
}
