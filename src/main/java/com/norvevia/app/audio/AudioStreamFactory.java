/*
 * Picks the audio stream implementation by platform level. Jelly Bean (API 16) and later get
 * AndroidAudioStreamV16, with session-shared playback and hardware echo cancellation. Older
 * devices get the base class, whose echo hooks do nothing.
 */
package com.norvevia.app.audio;

import android.os.Build;
import android.util.Log;

import com.norvevia.media.IAudioStream;

public class AudioStreamFactory {

    private static final boolean DEBUG = true;
    private static final String TAG = AudioStreamFactory.class.getSimpleName();

    public static IAudioStream createAndroidAudioStream() {
        AndroidAudioStream audio = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (DEBUG) {
                Log.d(TAG, "createAndroidAudioStream >> AndroidAudioStreamV16"); }
            audio = new AndroidAudioStreamV16();
        } else {
            if (DEBUG) {
                Log.d(TAG, "createAndroidAudioStream >> AndroidAudioStream"); }
            audio =  new AndroidAudioStream();
        }
        return audio;
    }


}
