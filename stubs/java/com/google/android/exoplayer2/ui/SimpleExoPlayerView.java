package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Stand-in for ExoPlayer 2.0's player view (com.google.android.exoplayer2.ui): shows the player
 * stand-in's current frame (its colour; black before the first frame).
 */
public class SimpleExoPlayerView extends View {
    private SimpleExoPlayer mPlayer;

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public void setPlayer(SimpleExoPlayer player) {
        if (mPlayer != null) mPlayer.setFrameView(null);
        mPlayer = player;
        if (player != null) player.setFrameView(this);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] frame = mPlayer == null ? null : mPlayer.getCurrentFrame();
        canvas.drawColor(frame == null ? Color.BLACK : 0xff000000 | frame[3]);
    }
}
