package com.google.android.exoplayer2.source;

import java.io.IOException;
import java.util.List;

import standin.StandInMedia;

/**
 * Stand-in for ExoPlayer 2.0's media source (com.google.android.exoplayer2.source): what the player
 * stand-in plays, read whole.
 */
public interface MediaSource {
    /**
     * Reads the media's records; called off the main thread. Throws when it can't be read.
     */
    List<StandInMedia.Record> readMedia() throws IOException;
}
