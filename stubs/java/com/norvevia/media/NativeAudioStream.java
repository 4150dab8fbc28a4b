package com.norvevia.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

/**
 * Stand-in for the audio I/O library's native stream (the library is native and can't be had),
 * standing on the platform's AudioRecord and AudioTrack. One thread keeps time: each frame period
 * it reads one frame from the microphone for the callback, and plays the frame last given to
 * {@link #write} (then reports it played) or silence. It waits out each period itself, so it keeps
 * real time also where the platform classes don't block. PCM is written to the track as
 * little-endian bytes. Echo cancellation isn't done here.
 */
public final class NativeAudioStream implements IAudioStream {
    private static NativeAudioStream sInstance;

    private AudioStreamCallback mCallback;
    private volatile boolean mLooping;
    private Thread mThread;
    private volatile short[] mPending;

    private NativeAudioStream() {
    }

    /** The one shared stream. */
    public static synchronized IAudioStream getInstance() {
        if (sInstance == null) sInstance = new NativeAudioStream();
        return sInstance;
    }

    /** Stand-in support: stops the stream that a test left running, as the process outlives each test. */
    public static synchronized void reset() {
        if (sInstance != null && sInstance.mThread != null) {
            try {
                sInstance.stopStreaming();
            } catch (AudioStreamException ignored) {
            }
        }
        sInstance = null;
    }

    @Override
    public void setCallback(AudioStreamCallback callback) {
        mCallback = callback;
    }

    @Override
    public void configureEchoCancellation(int sampleRateInMilliHz, int frameSizeInSamples,
            int filterSizeInSamples, int bufferNumber) {
    }

    @Override
    public synchronized void startStreaming(int sampleRateInMilliHz, final int frameSizeInSamples)
            throws AudioStreamException {
        if (mThread != null) throw new AudioStreamException("already streaming");
        int rate = sampleRateInMilliHz / 1000;
        int bytes = Math.max(frameSizeInSamples * 2 * 4,
                AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bytes);
        final AudioTrack track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, rate,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bytes, AudioTrack.MODE_STREAM);
        if (record.getState() != AudioRecord.STATE_INITIALIZED || track.getState() != AudioTrack.STATE_INITIALIZED) {
            record.release();
            track.release();
            throw new AudioStreamException("audio record or track can't be set up at " + rate + " Hz");
        }
        record.startRecording();
        track.play();
        final long periodNanos = frameSizeInSamples * 1000000000L / rate;
        mPending = null;
        mLooping = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long due = System.nanoTime();
                short[] frame = new short[frameSizeInSamples];
                byte[] out = new byte[frameSizeInSamples * 2];
                while (mLooping) {
                    int n = 0;
                    for (int r; n < frame.length && (r = record.read(frame, n, frame.length - n)) > 0; ) n += r;
                    if (n == frame.length) mCallback.onCapureFrame(frame.clone());

                    short[] play = mPending;
                    mPending = null;
                    int samples = play == null ? frameSizeInSamples : play.length;
                    if (out.length < samples * 2) out = new byte[samples * 2];
                    for (int i = 0; i < samples; i++) {
                        short s = play == null ? 0 : play[i];
                        out[2 * i] = (byte) s;
                        out[2 * i + 1] = (byte) (s >> 8);
                    }
                    track.write(out, 0, samples * 2);
                    if (play != null) mCallback.onPlaybackFinished();

                    due += periodNanos;
                    long wait = due - System.nanoTime();
                    if (wait > 0) {
                        try {
                            Thread.sleep(wait / 1000000, (int) (wait % 1000000));
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
                track.stop();
                track.release();
                record.stop();
                record.release();
            }
        }, "NativeAudioStream");
        mThread.start();
    }

    @Override
    public synchronized void stopStreaming() throws AudioStreamException {
        if (mThread == null) throw new AudioStreamException("not streaming");
        mLooping = false;
        try {
            mThread.join();
        } catch (InterruptedException e) {
            throw new AudioStreamException("interrupted while stopping");
        } finally {
            mThread = null;
        }
    }

    @Override
    public void write(short[] audioData, int offset, int length) throws AudioStreamException {
        short[] copy = new short[length];
        System.arraycopy(audioData, offset, copy, 0, length);
        mPending = copy;
    }

    @Override
    public void setEchoCancellationOn(boolean on) {
    }
}
