package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.0's timeline (com.google.android.exoplayer2): only passed to
 * EventListener.onTimelineChanged once the media is read; the app reads nothing from it.
 */
public final class Timeline {
}
