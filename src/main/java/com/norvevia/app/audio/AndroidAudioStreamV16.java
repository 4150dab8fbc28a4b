/*
 * Adds hardware echo cancellation for API 16 and later. The playback track joins the recorder's
 * audio session, and an AcousticEchoCanceler is attached to that session when the device offers
 * one. The base class's record thread creates, toggles and releases the canceler through these
 * overrides.
 */
package com.norvevia.app.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

public class AndroidAudioStreamV16 extends AndroidAudioStream {

    private static final boolean DEBUG = false;
    private static final String TAG = AndroidAudioStreamV16.class.getSimpleName();

    private static void trace(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    AndroidAudioStreamV16() {
    }

    @Override
    protected AudioTrack onCreateAudioTrack(int sampleRateInHz, int bufferSizeInBytes) {
        // Passing the recorder's session ID puts playback in the same session the canceler is
        // attached to. getAudioRecord() is non-null here because startStreaming creates the
        // recorder before the track.
        return new AudioTrack(
                AudioManager.STREAM_VOICE_CALL,
                sampleRateInHz,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSizeInBytes,
                AudioTrack.MODE_STREAM,
                getAudioRecord().getAudioSessionId()
        );
    }

    @Override
    @Nullable
    protected Object onCreateAEC() {
        trace("createAEC");

        AcousticEchoCanceler echoCanceler = null;

        // Stays null when the effect is unavailable or create fails; the base class then skips
        // enabling and releasing it.
        if (AcousticEchoCanceler.isAvailable()) {
            echoCanceler = AcousticEchoCanceler.create(getAudioRecord().getAudioSessionId());
        }

        if (echoCanceler == null) {
            Log.e(TAG, "onCreateAEC >> the device is not implement echo cancellation");
        }

        return echoCanceler;
    }

    @Override
    protected void onSetAECEnabled(@NonNull Object echoCancelerObj, boolean enabled) {
        AcousticEchoCanceler echoCanceler = (AcousticEchoCanceler)echoCancelerObj;

        trace("onSetAECEnabled >> enabled=" + enabled);
        // Failures are only logged, so a canceler that rejects the change leaves streaming
        // running.
        try {
            int ret = echoCanceler.setEnabled(enabled);
            if (ret == AudioEffect.SUCCESS) {
                Log.d(TAG, "onSetAECEnabled >> hardware echo cancellation success enabled=" + enabled);
            } else {
                Log.e(TAG, "onSetAECEnabled >> hardware echo cancellation error (" + ret + ")");
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "onSetAECEnabled >> enable echo cancellation exception, msg = " + e.getMessage());
        }
    }

    @Override
    protected void onReleaseAEC(@NonNull Object echoCancelerObj) {
        AcousticEchoCanceler echoCanceler = (AcousticEchoCanceler)echoCancelerObj;
        // Disabled before release; this runs on the record thread after its loop ends.
        echoCanceler.setEnabled(false);
        echoCanceler.release();
    }
}
