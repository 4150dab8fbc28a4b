package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.0's playback error (com.google.android.exoplayer2): the player stand-in
 * reports a media source that can't be read as TYPE_SOURCE.
 */
public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;

    public final int type;

    public ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }
}
