package com.norvevia.media;

/**
 * Stand-in for the audio I/O library's stream interface (the library is native and can't be had);
 * its shape follows the project's {@code app.audio.AndroidAudioStream}, which implements it.
 * A full-duplex stream of 16-bit mono PCM: captured frames go to the callback, frames given to
 * {@link #write} are played. Sample rates are in milli-hertz, frame sizes in samples.
 */
public interface IAudioStream {
    void setCallback(AudioStreamCallback callback);

    void configureEchoCancellation(int sampleRateInMilliHz, int frameSizeInSamples,
            int filterSizeInSamples, int bufferNumber);

    void startStreaming(int sampleRateInMilliHz, int frameSizeInSamples) throws AudioStreamException;

    void stopStreaming() throws AudioStreamException;

    void write(short[] audioData, int offset, int length) throws AudioStreamException;

    void setEchoCancellationOn(boolean on);

    interface AudioStreamCallback {
        /** One captured frame of frameSizeInSamples samples. */
        void onCapureFrame(short[] frame);

        /** The frame last given to write() has been played. */
        void onPlaybackFinished();
    }
}
