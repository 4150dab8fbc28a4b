package com.norvevia.codec;

/**
 * Stand-in for the audio decoder library's callback (the library is native and can't be had).
 * Receives each decoded frame as {@code len} 16-bit samples.
 */
public interface AudioCallback {
    void onAudioDecoded(short[] pcm, int len, int timestamp, int sampleRate, int channelCount);
}
