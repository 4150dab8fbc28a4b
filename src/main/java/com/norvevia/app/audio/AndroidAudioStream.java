/*
 * Runs full-duplex 16-bit mono PCM audio. startStreaming opens a microphone recorder and a
 * voice-call playback track, then starts one urgent-priority thread for each. The playback thread
 * plays the latest frame handed to write(), or silence when none is waiting. The record thread
 * reads the microphone and regroups the samples into frames of exactly the configured size for
 * onCapureFrame. setCallback must come before startStreaming because both threads call the
 * callback; stopStreaming ends both loops, joins the threads and releases both devices.
 */
package com.norvevia.app.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder.AudioSource;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.norvevia.media.AudioStreamException;
import com.norvevia.media.IAudioStream;

import java.util.Arrays;

public class AndroidAudioStream implements IAudioStream {

    private static final boolean DEBUG = false;
    private static final String TAG = AndroidAudioStreamV16.class.getSimpleName();

    private static void trace(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Single-slot handoff from write() to the playback thread. A newer write replaces a frame that
     * has not been played yet, and the thread resets the slot to null after playing it.
     */
    private volatile short[] mPlaybackBuffer = null;
    private AudioStreamCallback mCallback;

    private AudioTrack mAudioTrack;
    private Thread mPlaybackThread;
    private volatile boolean mPlaybackLooping;

    private AudioRecord mAudioRecord;
    private Thread mRecordThread;
    private volatile boolean mRecordLooping;
    private short[] mRecordBuffer;
    /**
     * Leftover samples, fewer than one frame, carried from one read into the next so every
     * delivered frame keeps its exact size; null when nothing is left over.
     */
    private short[] mRecordTempBuffer = null;

    private int mFrameSizeInSamples;
    private int mSampleRateInHz;

    private boolean mEchoCancellationOn;
    /**
     * Set only when the echo-cancellation switch actually changes. The record thread clears it and
     * applies mEchoCancellationOn at the top of its next loop pass.
     */
    private boolean mEchoCancelerStateChanged = false;

    private Runnable mPlaybackRunnable = new Runnable() {

        @Override
        public void run() {
            int writeSamples;
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            while (mPlaybackLooping) {
                if (mPlaybackBuffer == null) {
                    trace("mPlaybackRunnable >> playback empty sound");
                    // With no frame waiting, a frame of zeros keeps the track fed at the same
                    // pace.
                    writeSamples = mAudioTrack.write(emptySound(), 0, mFrameSizeInSamples);
                } else {
                    trace("mPlaybackRunnable >> playback sound frame.");
                    writeSamples = mAudioTrack.write(mPlaybackBuffer, 0, mPlaybackBuffer.length);
                    mPlaybackBuffer = null;
                    mCallback.onPlaybackFinished();
                    trace("mPlaybackRunnable >> playback sound frame. end");
                }

                // Every write must report exactly one frame of samples, so frames passed to
                // write() must be mFrameSizeInSamples long. Any other count, including a negative
                // error code, ends the playback thread with a RuntimeException.
                if (writeSamples != mFrameSizeInSamples) {
                    throw new RuntimeException("playback size wrong. writeSamples="
                            + writeSamples + " FrameSizeInSamples=" + mFrameSizeInSamples);
                }
            }
        }
    };

    private Runnable mRecordRunnable = new Runnable() {

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            // The echo canceler is created and released on this thread around the whole read loop.
            // A null canceler means the enable and release hooks are skipped.
            Object echoCanceler = onCreateAEC();
            while (mRecordLooping) {

                if (mEchoCancelerStateChanged) {
                    mEchoCancelerStateChanged = false;

                    if (echoCanceler != null) {
                        onSetAECEnabled(echoCanceler, mEchoCancellationOn);
                    }
                }

                int readSamples = mAudioRecord.read(mRecordBuffer, 0, mRecordBuffer.length);
                // A negative count is an AudioRecord error code. The loop stops, but the canceler
                // is still released below.
                if (readSamples < 0) {
                    Log.e(TAG, "AudioRecord read failed. readSamples=" + readSamples);
                    break;
                }

                // first(or continuous) read for cache data to mRecordBuffer

                short[] frameCaptured;
                // Leftover samples from the previous pass are placed in front. Example with a
                // 160-sample frame: a first read of 100 yields no frame and caches 100; a next
                // read of 160 gives 260 samples, one frame is delivered and the last 100 are
                // cached again.
                if (mRecordTempBuffer != null) {

                    frameCaptured = new short[mRecordTempBuffer.length + readSamples];

                    System.arraycopy(mRecordTempBuffer, 0, frameCaptured, 0,
                            mRecordTempBuffer.length);
                    System.arraycopy(mRecordBuffer, 0, frameCaptured, mRecordTempBuffer.length,
                            readSamples);

                    mRecordTempBuffer = null;
                } else {
                    frameCaptured = new short[readSamples];
                    System.arraycopy(mRecordBuffer, 0, frameCaptured, 0, readSamples);
                }

                // Whole frames to deliver and the remainder to carry; with 260 samples and a frame
                // size of 160 these are 1 and 100.
                int frameNumber = frameCaptured.length / mFrameSizeInSamples;
                int differ = frameCaptured.length % mFrameSizeInSamples;

                // cache read data to temp buffer
                if (differ > 0) {
                    mRecordTempBuffer = Arrays.copyOfRange(frameCaptured,
                            frameNumber * mFrameSizeInSamples, frameCaptured.length);
                }

                // Each frame gets its own new array, so the callback may keep it after returning.
                for (int i = 0; i < frameNumber; i++) {
                    short[] frame = new short[mFrameSizeInSamples];
                    System.arraycopy(frameCaptured, mFrameSizeInSamples * i, frame, 0, frame.length);
                    mCallback.onCapureFrame(frame);
                }
            }

            if (echoCanceler != null) {
                onReleaseAEC(echoCanceler);
            }
        }
    };

    AndroidAudioStream() {
    }

    /**
     * unified configure echo cancellation
     */
    public void configureEchoCancellation(int sampleRateInMilliHz, int frameSizeInSamples,
            int filterSizeInSamples, int bufferNumber) {
    }

    /**
     * unified toggle AEC function switch. if implement AEC, on default, the AEC will state changed,
     * at the next record runnable. if record thread not running AEC will be effective the next
     * time.
     */
    public void setEchoCancellationOn(boolean on) {
        // Only a real toggle flags a change, so repeated calls with the same value do not make the
        // record thread call onSetAECEnabled again.
        if (mEchoCancellationOn != on) {
            mEchoCancelerStateChanged = true;
        }
        mEchoCancellationOn = on;
    }

    public boolean isEchoCancellationOn() {
        return mEchoCancellationOn;
    }

    public void setCallback(AudioStreamCallback callback) {
        mCallback = callback;
    }

    public void startStreaming(int sampleRateInMilliHz, int frameSizeInSamples)
            throws AudioStreamException {
        // The rate arrives in millihertz and is divided by 1000, so 16000000 becomes 16000 Hz. The
        // record buffer holds exactly one frame, so each read returns at most one frame of
        // samples.
        this.mSampleRateInHz = sampleRateInMilliHz / 1000;
        this.mRecordBuffer = new short[frameSizeInSamples];
        this.mFrameSizeInSamples = frameSizeInSamples;
        this.mRecordTempBuffer = null;

        // A toggle made before starting is not carried into the new session; the canceler stays as
        // created until the next toggle.
        mEchoCancelerStateChanged = false;

        // The recorder is created before the track because a subclass's onCreateAudioTrack may
        // read getAudioRecord().
        mAudioRecord = AudioRecordCreate(mSampleRateInHz);
        mAudioRecord.startRecording();

        if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            mAudioRecord.release();
            throw new RuntimeException("AudioRecord start recording failed. nowRecordingState="
                    + mAudioRecord.getRecordingState());
        }

        mAudioTrack = null;
        try {
            mAudioTrack = AudioTrackCreate(mSampleRateInHz);
            mAudioTrack.play();

            if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                throw new RuntimeException("AudioTrack start playing failed. nowPlayingState="
                        + mAudioTrack.getPlayState());
            }
        } catch (RuntimeException e) {
            // If the track cannot start, the track (when it was created) and the recorder are both
            // released before the exception propagates.
            if (mAudioTrack != null) {
                mAudioTrack.release();
            }
            mAudioRecord.release();
            throw e;
        }

        mPlaybackLooping = true;
        mPlaybackThread = new Thread(mPlaybackRunnable);
        mPlaybackThread.start();

        mRecordLooping = true;
        mRecordThread = new Thread(mRecordRunnable);
        mRecordThread.start();
    }

    public void stopStreaming() throws AudioStreamException {
        // Both flags are cleared first so the two threads wind down together; each loop exits
        // after its current blocking read or write returns.
        mPlaybackLooping = false;
        mRecordLooping = false;

        join(mPlaybackThread);
        mPlaybackThread = null;

        join(mRecordThread);
        mRecordThread = null;

        // The devices are released only after both threads have ended, so neither thread touches a
        // released object.
        mAudioTrack.release();
        mAudioRecord.release();
    }

    /**
     * Waits for the thread to end even if the caller is interrupted, then restores the interrupt
     * status so the caller can still see it.
     */
    private void join(Thread t) {
        boolean interrupted = false;
        while (true) {
            try {
                t.join();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Copies the samples so the caller may reuse its array. The copy becomes the next frame
     * played, replacing any frame still waiting.
     */
    public void write(short[] audioData, int offset, int length) throws AudioStreamException {
        trace("write");
        mPlaybackBuffer = new short[length];
        System.arraycopy(audioData, offset, mPlaybackBuffer, 0, length);
        trace("write end");
    }

    /**
     * Overridable track factory. This version uses its own audio session, while the V16 subclass
     * shares the recorder's session.
     */
    protected AudioTrack onCreateAudioTrack(int sampleRateInHz, int bufferSizeInBytes) {
        return new AudioTrack(
                AudioManager.STREAM_VOICE_CALL,
                sampleRateInHz,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSizeInBytes,
                AudioTrack.MODE_STREAM
        );
    }

    /**
     * Echo-canceler hooks, which do nothing here. Returning null makes the record thread skip the
     * other two hooks.
     */
    @Nullable
    protected Object onCreateAEC() {
        return null;
    }

    protected void onSetAECEnabled(@NonNull Object echoCanceler, boolean enabled) {

    }

    protected void onReleaseAEC(@NonNull Object echoCanceler) {

    }

    private AudioTrack AudioTrackCreate(int sampleRateInHz) {
        // Uses the platform's minimum buffer size for mono 16-bit output at this rate.
        int bufferSizeInBytes = AudioTrack.getMinBufferSize(
                sampleRateInHz,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT
        );

        AudioTrack audioTrack = onCreateAudioTrack(sampleRateInHz, bufferSizeInBytes);

        // A track that failed to initialize is released before the exception is thrown.
        if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            audioTrack.release();
            throw new RuntimeException("AudioTrack initialize failed");
        }

        return audioTrack;
    }

    protected AudioRecord getAudioRecord() {
        return mAudioRecord;
    }

    private AudioRecord AudioRecordCreate(int sampleRateInHz) {

        int bufferSizeInBytes = AudioRecord.getMinBufferSize(
                sampleRateInHz,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT
        );

        AudioRecord audioRecord = new AudioRecord(
                AudioSource.MIC,
                sampleRateInHz,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSizeInBytes
        );

        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            throw new RuntimeException("AudioRecord initialize failed");
        }

        return audioRecord;
    }

    private short[] emptySound() {
        short[] emptySound = new short[mFrameSizeInSamples];
        Arrays.fill(emptySound, (short) 0);
        return emptySound;
    }
}
