/*
 * Connects an IAudioStream to an Android voice call: it sets the AudioManager mode, speakerphone
 * and microphone mute, plays call-progress tones from PCM assets on their own AudioTrack, and
 * feeds received PCM into a RingBuffer of fixed-size frames. initial must run first, since it
 * fetches the AudioManager, builds the ring buffer and registers the stream callback. Between
 * startSession and stopSession, playbackEnqueue cuts incoming samples into frames and writes the
 * first frame once enough are buffered; after that, each onPlaybackFinished from the stream pulls
 * the next frame. Captured frames go to Callbacks.onAudioRecorded. mAudioStreamLock serializes
 * start, stop and enqueue, and each of them checks mIsAudioStreaming both before and inside the
 * lock.
 */
package com.norvevia.app.audio;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.norvevia.media.AudioStreamException;
import com.norvevia.media.IAudioStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PhoneAudio {
    /**
     * onAudioRecorded receives each captured frame from the stream callback, or a low-level noise
     * frame while the microphone is marked muted.
     */
    public interface Callbacks {
        void onAudioRecorded(short[] audioData);

        void onAudioPlayed(short[] audioData);
    }

    /**
     * Static, so once any instance has attempted Looper.prepare, later calls from any instance
     * skip it.
     */
    private static boolean m_calledLooperAlready = false;

    public String VERSION = "1.0.1";
    public String COMPILE_DATE = "2016/09/06 19:38";

    private AudioManager mAudioManager;

    private static final String TAG = "PhoneAudio";
    private static final boolean DEBUG = false;

    public static final int DEFAULT_SAMPLE_RATE = 8000;
    /**
     * Passed with ECHO_BUFFER_NUMBER to configureEchoCancellation in initial.
     */
    private static final int FILTER_SIZE_IN_SAMPLES = 2400;

    /**
     * 320 bytes are 160 16-bit samples, which is 20 ms of audio at 8000 Hz.
     */
    public static final int DEFAULT_FRAME_SIZE_IN_BYTES = 320;
    /**
     * Capacity of the playback ring buffer, counted in frames.
     */
    public static final int DEFAULT_BUFFER_SIZE_FRAMES = 30;
    private static final int ECHO_BUFFER_NUMBER = 500;
    /**
     * Frames that must be buffered before playback starts; 5 frames of 20 ms give 100 ms at the
     * defaults.
     */
    public static final int DEFAULT_JITTER_SIZE_IN_FRAMES = 5;

    /**
     * Holds frames of frameSizeInSamples() shorts and is created in initial.
     */
    private RingBuffer mPlayerBuffer;

    private Callbacks mCallback;
    private IAudioStream mAudioStream;

    private int SampleRate = DEFAULT_SAMPLE_RATE;
    /**
     * Despite the name, it is compared against the ring buffer's frame count, so it holds a number
     * of frames.
     */
    private int mJitterSizeInSamples = DEFAULT_JITTER_SIZE_IN_FRAMES;
    private int mFrameSizeInBytes = DEFAULT_FRAME_SIZE_IN_BYTES;
    private int mPlaybackBufferFrames = DEFAULT_BUFFER_SIZE_FRAMES;

    /**
     * True while no frame is queued at the stream, so the next enqueue that reaches the jitter
     * threshold must start playback; onPlaybackFinished sets it again when the buffer runs dry.
     */
    private boolean mIsWaitingForPlayback;
    private boolean mIsAudioStreaming = false;

    private Object mAudioStreamLock = new Object();

    /**
     * Carries a partial frame from one enqueue call to the next; because a leftover is shorter
     * than one frame, an array of one frame holds it.
     */
    private short[] mRemainingPlaybackData;
    private int mRemainingPlaybackDataLength;
    private Context mContext;
    /**
     * The current* fields record the state this class requested, and correctAudioSettings
     * reapplies them when the system state drifts.
     */
    private boolean currentSpeakerphoneOn;
    private boolean currentMicrophoneMute;
    private int currentMode;
    private boolean oldSpeakerphoneOn;
    private boolean oldMicrophoneMute;
    private int oldMode;

    private Thread RingBackToneThread = null;
    /**
     * Volatile because the looping tone threads compare this field with their own track to decide
     * when to stop.
     */
    private volatile AudioTrack AudioTrackTone;
    private volatile boolean RingBackTonePlaying = false;
    private OnPlaybackListener mOnPlaybackListener;

    private static final boolean HANDLE_BLUETOOTH = false;

    private static void trace(String msg) {
    }

    public PhoneAudio(IAudioStream audioStream, Callbacks callback) {
        Log.i(TAG, "PhoneAudio <init> : Version:" + VERSION + " Compile Date: " + COMPILE_DATE);

        mCallback = callback;
        mAudioStream = audioStream;
    }

    /**
     * Sets the mode and forces the speaker off and the microphone on, storing both in the current*
     * fields so later corrections keep them; the tone methods that stream from a thread use it.
     */
    private void AudioSettingsChange(int mode) {
        oldMode = AudioManager.MODE_NORMAL;
        oldSpeakerphoneOn = false;
        oldMicrophoneMute = false;

        /** 进入模式并设置语音 **/
        currentMode = mode;
        mAudioManager.setMode(mode);

        currentSpeakerphoneOn = false;

        currentMicrophoneMute = false;

        setSpeakerphoneOn(false, false);

        setMicrophoneMute(false);

        mAudioManager.setMicrophoneMute(false);
    }

    /**
     * Changes only the mode and leaves speaker and mute as the user last set them;
     * startRingBackTone and startSession use it.
     */
    private void AudioSettingsChangeAndCheckSpeaker(int mode) {
        oldMode = AudioManager.MODE_NORMAL;
        oldSpeakerphoneOn = false;
        oldMicrophoneMute = false;

        /** 进入模式并设置语音 **/
        currentMode = mode;
        mAudioManager.setMode(currentMode);
    }

    /**
     * Returns to MODE_NORMAL with the speaker off and the microphone on, and copies those values
     * into the current* fields so correctAudioSettings does not put the call state back.
     */
    private void AudioSettingsRecover() {
        oldMode = AudioManager.MODE_NORMAL;
        mAudioManager.setMode(oldMode);
        oldSpeakerphoneOn = false;
        oldMicrophoneMute = false;

        currentSpeakerphoneOn = oldSpeakerphoneOn;
        currentMicrophoneMute = oldMicrophoneMute;
        currentMode = oldMode;

        setSpeakerphoneOn(oldSpeakerphoneOn, true);

        setMicrophoneMute(oldMicrophoneMute);
    }

    /**
     * Must precede every other call that touches mAudioManager, mPlayerBuffer or the stream. For
     * example, 320 bytes give 160 samples per frame, and 8000 Hz is passed on as 8,000,000
     * milli-hertz.
     */
    public void initial(Context context, int sampleRate, int frameSizeInBytes, int playbackBufferFrames) {
        mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        SampleRate = sampleRate;
        mFrameSizeInBytes = frameSizeInBytes;
        mPlaybackBufferFrames = playbackBufferFrames;

        int frameSizeInSamples = frameSizeInBytes / 2;
        mPlayerBuffer = new RingBuffer(frameSizeInSamples, mPlaybackBufferFrames);

        int sampleRateInMilliHz = sampleRate * 1000;

        // The callback is registered here so captured frames and playback completions reach this
        // object once streaming starts.
        mAudioStream.setCallback(mOnAudioStreamCallbackForRecordAndPlayback);

        mAudioStream.configureEchoCancellation(sampleRateInMilliHz, frameSizeInSamples, FILTER_SIZE_IN_SAMPLES, ECHO_BUFFER_NUMBER);
    }

    public void initial(Context context) {
        initial(context, DEFAULT_SAMPLE_RATE, DEFAULT_FRAME_SIZE_IN_BYTES, DEFAULT_BUFFER_SIZE_FRAMES);
    }

    public AudioManager getAudioManager() {
        return mAudioManager;
    }

    /**
     * Runs only while no tone thread is recorded. It reads the whole asset into memory, then a
     * thread plays it once on a streaming track; the blocking write returns after all bytes are
     * queued, and the track is released.
     */
    public void startDialWaitingTips(int mode) {
        if (RingBackToneThread == null) {
            byte[] ringbacktoneBytes = null;
            RingBackTonePlaying = true;

            InputStream is = null;
            try {
                is = mContext.getAssets().open("dial_waiting_8000Hz.pcm");
                int ringbacktoneSizeInBytes = is.available();
                // Read file into the buffer.
                ringbacktoneBytes = new byte[ringbacktoneSizeInBytes];
                is.read(ringbacktoneBytes);
                is.close();
            } catch (IOException ignore) {
            }

            if (ringbacktoneBytes == null) {
                Log.e(TAG, "ringbacktone isn't availible. it cannot be played.");
            } else {
                final byte[] ringbacktoneBytes2 = ringbacktoneBytes;
                AudioSettingsChange(mode);

                final int PLAY_FREQ = 8000;
                final int PLAY_CHAN_FORMAT = AudioFormat.CHANNEL_OUT_MONO;
                final int PLAY_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
                // The platform minimum buffer is enough because the thread feeds the track with
                // blocking writes.
                final int PLAY_BUFLEN = AudioTrack.getMinBufferSize(PLAY_FREQ, PLAY_CHAN_FORMAT, PLAY_ENCODING);

                AudioTrackTone = new AudioTrack(AudioManager.STREAM_VOICE_CALL, PLAY_FREQ, PLAY_CHAN_FORMAT, PLAY_ENCODING, PLAY_BUFLEN,
                        AudioTrack.MODE_STREAM);

                // Kept in a local so the thread works on this track even after the field is
                // cleared or replaced.
                final AudioTrack track = AudioTrackTone;
                RingBackToneThread = new Thread(new Runnable() {
                    public void run() {
                        track.play();
                        track.write(ringbacktoneBytes2, 0, ringbacktoneBytes2.length);
                        track.release();
                    }
                });
                RingBackToneThread.start();
            }
        }
    }

    /**
     * Reads the whole asset into a byte array, turns an IOException into a RuntimeException, and
     * closes the stream in finally on both paths.
     */
    private byte[] loadAssetsFile(String fileName) {
        byte[] result;
        InputStream is = null;
        try {
            final AssetManager assetManager = mContext.getAssets();
            is = assetManager.open(fileName);
            final int size = is.available();
            result = new byte[size];
            // Read file into the buffer.
            is.read(result);
        } catch (IOException e) {
            throw new RuntimeException("ringbacktone isn't availible. it cannot be played.", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Starts when no tone is marked as playing, or when an earlier tone thread has finished. The
     * whole asset goes into a static-mode track whose buffer is exactly the asset size, and a loop
     * count of -1 repeats it until release.
     */
    public void startRingBackTone(int mode) {
        if (!RingBackTonePlaying || (RingBackToneThread != null && !RingBackToneThread.isAlive())) {
            final byte[] audioData = loadAssetsFile("phoneAudio_ringbacktone_8000Hz.pcm");
            RingBackTonePlaying = true;

            AudioSettingsChangeAndCheckSpeaker(mode);

            final int PLAY_FREQ = 8000;
            final int PLAY_CHAN_FORMAT = AudioFormat.CHANNEL_OUT_MONO;
            final int PLAY_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
            final int PLAY_BUFLEN = audioData.length;
            final int PLAY_MODE = AudioTrack.MODE_STATIC;

            AudioTrackTone = new AudioTrack(AudioManager.STREAM_VOICE_CALL, PLAY_FREQ, PLAY_CHAN_FORMAT, PLAY_ENCODING, PLAY_BUFLEN, PLAY_MODE);

            // In static mode the data must be written before play; the loop end is in frames, for
            // example 16000 bytes / 2 bytes per sample / 1 channel = 8000 frames, one second at
            // 8000 Hz.
            AudioTrackTone.reloadStaticData();
            AudioTrackTone.write(audioData, 0, audioData.length);
            // frames = audioData.length / (bit/8) / channels
            final int numberOfSamples = audioData.length / (16 / 8) / 1;
            AudioTrackTone.setLoopPoints(0, numberOfSamples, -1);

            AudioTrackTone.play();
        }
    }

    /**
     * Releasing the track and nulling the field ends the looping tone threads, whose loop
     * condition checks that the field still holds their track. Clearing RingBackToneThread lets
     * the next tone start; isOver also restores the audio settings.
     */
    private void stopRingBackTone(boolean isOver) {
        if (RingBackTonePlaying) {
            RingBackTonePlaying = false;
            AudioTrackTone.release();
            AudioTrackTone = null;
            RingBackToneThread = null;
            if (isOver) {
                // 恢复设置
                AudioSettingsRecover();
            }
        }
    }

    /**
     * 被叫用户忙提示
     */
    public void startRemoteBusyTips(int mode) {
        // Like startDialWaitingTips, except that the thread keeps rewriting the asset until
        // stopRingBackTone clears the flag or the field.
        if (RingBackToneThread == null) {
            byte[] ringbacktoneBytes = null;
            RingBackTonePlaying = true;

            InputStream is = null;
            try {
                is = mContext.getAssets().open("remote_busy_8000Hz.pcm");
                int ringbacktoneSizeInBytes = is.available();
                // Read file into the buffer.
                ringbacktoneBytes = new byte[ringbacktoneSizeInBytes];
                is.read(ringbacktoneBytes);
                is.close();
            } catch (IOException ignore) {
            }

            if (ringbacktoneBytes == null) {
                Log.e(TAG, "ringbacktone isn't availible. it cannot be played.");
            } else {
                final byte[] ringbacktoneBytes2 = ringbacktoneBytes;
                AudioSettingsChange(mode);

                final int PLAY_FREQ = 8000;
                final int PLAY_CHAN_FORMAT = AudioFormat.CHANNEL_OUT_MONO;
                final int PLAY_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
                final int PLAY_BUFLEN = AudioTrack.getMinBufferSize(PLAY_FREQ, PLAY_CHAN_FORMAT, PLAY_ENCODING);

                AudioTrackTone = new AudioTrack(AudioManager.STREAM_VOICE_CALL, PLAY_FREQ, PLAY_CHAN_FORMAT, PLAY_ENCODING, PLAY_BUFLEN,
                        AudioTrack.MODE_STREAM);

                final AudioTrack track = AudioTrackTone;
                RingBackToneThread = new Thread(new Runnable() {
                    public void run() {
                        track.play();
                        while (RingBackTonePlaying == true && AudioTrackTone == track) {
                            track.write(ringbacktoneBytes2, 0, ringbacktoneBytes2.length);
                        }
                        track.release();
                    }
                });
                RingBackToneThread.start();
            }
        }
    }

    /**
     * 被叫用户下线提示
     */
    public void startRemoteOfflineTips(int mode) {
        // Same looping scheme as startRemoteBusyTips, with a different asset.
        if (RingBackToneThread == null) {
            byte[] ringbacktoneBytes = null;
            RingBackTonePlaying = true;

            InputStream is = null;
            try {
                is = mContext.getAssets().open("remote_offline_8000Hz.pcm");
                int ringbacktoneSizeInBytes = is.available();
                // Read file into the buffer.
                ringbacktoneBytes = new byte[ringbacktoneSizeInBytes];
                is.read(ringbacktoneBytes);
                is.close();
            } catch (IOException ignore) {
            }

            if (ringbacktoneBytes == null) {
                Log.e(TAG, "ringbacktone isn't availible. it cannot be played.");
            } else {
                final byte[] ringbacktoneBytes2 = ringbacktoneBytes;
                AudioSettingsChange(mode);

                final int PLAY_FREQ = 8000;
                final int PLAY_CHAN_FORMAT = AudioFormat.CHANNEL_OUT_MONO;
                final int PLAY_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
                final int PLAY_BUFLEN = AudioTrack.getMinBufferSize(PLAY_FREQ, PLAY_CHAN_FORMAT, PLAY_ENCODING);

                AudioTrackTone = new AudioTrack(AudioManager.STREAM_VOICE_CALL, PLAY_FREQ, PLAY_CHAN_FORMAT, PLAY_ENCODING, PLAY_BUFLEN,
                        AudioTrack.MODE_STREAM);

                final AudioTrack track = AudioTrackTone;
                RingBackToneThread = new Thread(new Runnable() {

                    public void run() {
                        track.play();
                        while (RingBackTonePlaying == true && AudioTrackTone == track) {
                            track.write(ringbacktoneBytes2, 0, ringbacktoneBytes2.length);
                        }
                        track.release();
                    }
                });
                RingBackToneThread.start();
            }
        }
    }

    /**
     * The no-argument tone methods use MODE_IN_CALL, except ringback, which uses MODE_NORMAL.
     */
    public void startDialWaitingTips() {
        startDialWaitingTips(AudioManager.MODE_IN_CALL);
    }

    public void startRingBackTone() {
        startRingBackTone(AudioManager.MODE_NORMAL);
    }

    public void startRemoteBusyTips() {
        startRemoteBusyTips(AudioManager.MODE_IN_CALL);
    }

    public void startRemoteOfflineTips() {
        startRemoteOfflineTips(AudioManager.MODE_IN_CALL);
    }

    /**
     * The public stop also restores the audio settings.
     */
    public void stopRingBackTone() {
        stopRingBackTone(true);
    }

    public void startSession(int mode) {
        trace("startSession start");

        // The unlocked check is a fast path; the check inside the lock decides.
        if (mIsAudioStreaming) {
            trace("startSession >> already start. 1");
            return;
        }

        synchronized (this.mAudioStreamLock) {
            if (mIsAudioStreaming) {
                trace("startSession >> already start. 2");
                return;
            }
            AudioSettingsChangeAndCheckSpeaker(mode);

            // Resetting the buffer and setting the waiting flag before streaming starts means
            // playback waits again for the jitter threshold.
            try {
                mPlayerBuffer.reset();
                mIsWaitingForPlayback = true;

                mRemainingPlaybackData = new short[frameSizeInSamples()];
                mRemainingPlaybackDataLength = 0;

                mAudioStream.startStreaming(SampleRate * 1000, frameSizeInSamples());
                mAudioStream.setEchoCancellationOn(true);

                mIsAudioStreaming = true;
            } catch (AudioStreamException e) {
                // On failure mIsAudioStreaming stays false, so startSession can be called again.
                throw new RuntimeException("unhandled exception", e);
            }
        }
        trace("startSession end");
    }

    public void startSession() {
        startSession(mode());
    }

    private int mode() {
        // The two listed models get MODE_IN_CALL; every other model gets MODE_IN_COMMUNICATION.
        int mode = AudioManager.MODE_IN_CALL;

        String phoneModel = Build.MODEL;
        if (phoneModel.equals("D6503") || phoneModel.equals("ASUS_Z00ED")) {
            mode = AudioManager.MODE_IN_CALL;
        } else {
            mode = AudioManager.MODE_IN_COMMUNICATION;
        }
        return mode;
    }

    public void stopSession() {
        trace("stopSession start");

        if (!mIsAudioStreaming) {
            Log.i(TAG, "stopSession >> is already stopped.");
            return;
        }

        synchronized (mAudioStreamLock) {
            if (!mIsAudioStreaming) {
                Log.i(TAG, "stopSession >> is already stopped.");
                return;
            }
            // Cleared before stopStreaming so enqueue calls that take the lock afterwards return
            // at once.
            mIsAudioStreaming = false;

            try {
                mAudioStream.stopStreaming();
            } catch (AudioStreamException e) {
                throw new RuntimeException("unhandled exception.", e);
            }
            trace("stop >> recover the audio settings.");
            // 恢复设置
            AudioSettingsRecover();
            trace("stop >> end");
        }
        trace("stopSession end");
    }

    private IAudioStream.AudioStreamCallback mOnAudioStreamCallbackForRecordAndPlayback =
            new IAudioStream.AudioStreamCallback() {

                // Frames are replaced with whiteNoise() when currentMicrophoneMute is set, so
                // setMicrophoneMute also mutes what reaches the callback.
                @Override
                public void onCapureFrame(short[] audioData) {
                    if (currentMicrophoneMute) {
                        mCallback.onAudioRecorded(whiteNoise());
                    } else {
                        mCallback.onAudioRecorded(audioData);
                    }
                }

                // Keeps playback going: each completion writes the next buffered frame, or marks
                // playback as waiting so playbackEnqueue restarts it. This runs on the stream's
                // thread without taking mAudioStreamLock.
                @Override
                public void onPlaybackFinished() {
                    trace("onPlaybackFinished start");
                    if (!mPlayerBuffer.isEmpty()) {
                        trace("onPlaybackFinished >> playbackNextFrame");
                        playbackNextFrame();
                    } else {
                        trace("onPlaybackFinished >> buffer is empty.");
                        mIsWaitingForPlayback = true;
                    }
                    trace("onPlaybackFinished end");
                }
            };

    /**
     * Ignored when no session is running. For example, with 160-sample frames and a jitter size of
     * 5, playback starts on the call that makes the fifth whole frame, after 800 samples.
     */
    public void playbackEnqueue(short[] audioOut, int offset, int length) {
        if (!mIsAudioStreaming) {
            return;
        }
        synchronized (this.mAudioStreamLock) {
            trace("sendAudioOut start");

            if (!mIsAudioStreaming) {
                return;
            }

            writePlayerRingBuffer(audioOut, offset, length);

            if (mIsWaitingForPlayback && mPlayerBuffer.getFrameCount() >= mJitterSizeInSamples) {
                trace("start playback audio ");
                mIsWaitingForPlayback = false;
                playbackNextFrame();
            }

            trace("sendAudioOut end");
        }
    }

    /**
     * Bytes are read as little-endian 16-bit samples; with an odd length the last byte is dropped
     * by the integer division.
     */
    public void playbackEnqueue(byte[] audioOut, int offset, int length) {
        playbackEnqueue(toShortArray(audioOut, offset, length));
    }

    /**
     * Copies the requested range and views it as shorts; for example, bytes 0x34, 0x12 become the
     * sample 0x1234.
     */
    private short[] toShortArray(byte[] audioData, int offset, int length) {
        final byte[] audioFrame = new byte[length];
        System.arraycopy(audioData, offset, audioFrame, 0, length);

        ByteBuffer b = ByteBuffer.wrap(audioFrame);
        b.order(ByteOrder.LITTLE_ENDIAN);
        short[] result = new short[audioFrame.length / 2];
        b.asShortBuffer().get(result);

        return result;
    }

    /**
     * Drops the whole call when the buffer is full. One exact frame with no carry-over is written
     * directly; otherwise the carry-over and the new samples are joined, whole frames are written
     * and the tail is kept. With 160-sample frames, 250 samples give 1 frame and keep 90; another
     * 250 make 340, giving 2 frames and keeping 20.
     */
    private void writePlayerRingBuffer(short[] audioOut, int offset, int length) {
        if (!mPlayerBuffer.isFull()) {
            if (mRemainingPlaybackDataLength != 0 || length != frameSizeInSamples()) {
                short[] frameOut;
                if (mRemainingPlaybackDataLength > 0) {
                    frameOut = new short[mRemainingPlaybackDataLength + length];

                    System.arraycopy(mRemainingPlaybackData, 0, frameOut, 0, mRemainingPlaybackDataLength);
                    System.arraycopy(audioOut, offset, frameOut, mRemainingPlaybackDataLength, length);

                    mRemainingPlaybackDataLength = 0;
                } else {
                    frameOut = new short[length];
                    System.arraycopy(audioOut, offset, frameOut, 0, length);
                }

                final int numberOfFrames = frameOut.length / frameSizeInSamples();
                final int remainingDataLen = frameOut.length % frameSizeInSamples();

                for (int i = 0; i < numberOfFrames; i++) {
                    mPlayerBuffer.write(frameOut, frameSizeInSamples() * i, frameSizeInSamples());
                    // If the buffer fills mid-loop, the remaining frames and the tail are dropped,
                    // and the carry-over, already reset above, stays empty.
                    if (mPlayerBuffer.isFull()) {
                        return;
                    }
                }

                if (remainingDataLen > 0) {
                    System.arraycopy(frameOut, frameSizeInSamples() * numberOfFrames, mRemainingPlaybackData, 0, remainingDataLen);
                    mRemainingPlaybackDataLength = remainingDataLen;
                }
            } else {
                mPlayerBuffer.write(audioOut, offset, length);
            }
        }
    }

    /**
     * Expects a non-empty buffer, which its callers check through isEmpty or the jitter count. The
     * listener sees each frame just before it is written to the stream, and stream errors become
     * RuntimeExceptions.
     */
    private void playbackNextFrame() {
        trace("playbackNextFrame start");

        short[] audioData = mPlayerBuffer.read();
        if (audioData.length != frameSizeInSamples()) {
            throw new RuntimeException("wrong frame size. frameSamples=" + frameSizeInSamples()
                    + " but audioData.length=" + audioData.length);
        }

        try {
            trace("playbackNextFrame 2");
            if (mOnPlaybackListener != null) {
                mOnPlaybackListener.onPlaybackFrame(audioData);
            }
            trace("playbackNextFrame 3");
            mAudioStream.write(audioData, 0, audioData.length);
            trace("playbackNextFrame 4");
        } catch (AudioStreamException e) {
            throw new RuntimeException("unhandled exception.", e);
        }

        trace("playbackNextFrame start end");
    }

    /**
     * Samples are 16-bit, so 320 bytes give 160 samples.
     */
    private int frameSizeInSamples() {
        return mFrameSizeInBytes / 2; // short
    }

    private void volumeRaise() {
        throw new RuntimeException("unimplemented");
    }

    private void volumeLower() {
        throw new RuntimeException("unimplemented");
    }

    public void playbackEnqueue(short[] audioOut) {
        playbackEnqueue(audioOut, 0, audioOut.length);
    }

    /**
     * Request the speakerphone be on or off. 请求打开或关闭扬声器。
     *
     * @param on Set true, to request the speakerphone to turn on. Set false, to turn it off.
     */
    public void setSpeakerphoneOn(boolean on) {
        // Not the restore path, so isOver is false.
        setSpeakerphoneOn(on, false);
    }

    private void setSpeakerphoneOn(boolean on, boolean isOver) {
        trace("setSpeakerphoneOn = " + on);
        trace("getMode = " + currentMode);
        if (on) {
            if (!mAudioManager.isBluetoothScoOn()) {
            }
        } else {
            if (!mAudioManager.isBluetoothScoOn() && !isOver) {
            }
        }
        // The requested state is stored before it is applied so correctAudioSettings can put it
        // back.
        currentSpeakerphoneOn = on;
        mAudioManager.setSpeakerphoneOn(on);
    }

    /**
     * @return true, if the speakerphone is on. False, if it is off.
     */
    public boolean isSpeakerphoneOn() {
        // Cached settings are reapplied first, so the reported value reflects what this class last
        // requested.
        trace("isSpeakerphoneOn currentSpeakerphoneOn = " + currentSpeakerphoneOn);
        correctAudioSettings();
        trace("isSpeakerphoneOn mAudioManager.isSpeakerphoneOn() = " + mAudioManager.isSpeakerphoneOn());
        return mAudioManager.isSpeakerphoneOn();
    }

    /**
     * The cached flag drives the capture callback as well as the system microphone.
     */
    public void setMicrophoneMute(boolean on) {
        trace("setMicrophoneMute = " + on);
        currentMicrophoneMute = on;
        mAudioManager.setMicrophoneMute(on);
    }

    public boolean isMicrophoneMute() {
        trace("isMicrophoneMute = " + currentMicrophoneMute);
        correctAudioSettings();
        trace("isMicrophoneMute = " + mAudioManager.isMicrophoneMute());
        return mAudioManager.isMicrophoneMute();
    }

    /** 修正设置 */
    private void correctAudioSettings() {
        // Each cached value is compared with the system's, and a setter is called only on a
        // mismatch.
        if (currentMicrophoneMute != mAudioManager.isMicrophoneMute()) {
            mAudioManager.setMicrophoneMute(currentMicrophoneMute);
        }
        if (currentMode != mAudioManager.getMode()) {
            mAudioManager.setMode(currentMode);
        }
        if (currentSpeakerphoneOn != mAudioManager.isSpeakerphoneOn()) {
            mAudioManager.setSpeakerphoneOn(currentSpeakerphoneOn);
        }
    }

    /**
     * Acts only when a default adapter exists and is enabled; any exception from the SCO calls is
     * swallowed.
     */
    @SuppressWarnings("unused")
    private void enableBluetooth(boolean on) {
        if (checkBluetooth()) {
            // 开启蓝牙
            if (on) {
                try {
                    mAudioManager.setBluetoothScoOn(true);
                    mAudioManager.startBluetoothSco();
                } catch (Exception e) {
                }
            } else {
                // 关闭
                try {
                    mAudioManager.setBluetoothScoOn(false);
                    mAudioManager.stopBluetoothSco();
                } catch (Exception e) {
                }
            }
        }
    }

    private boolean checkBluetooth() {
        BluetoothAdapter mBluetoothAdapter = getDefaultBluetoothAdapter();
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looper.prepare throws a RuntimeException if the thread already has a looper; that is caught
     * and the flag is still set, so the call is not repeated.
     */
    private BluetoothAdapter getDefaultBluetoothAdapter() {
        if (!m_calledLooperAlready) {
            try {
                Looper.prepare();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            m_calledLooperAlready = true;
        }
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Returns one frame of small random samples: Math.random()*10-5 lies in [-5, 5), and the cast
     * truncates toward zero, giving values from -4 to 4.
     */
    private short[] whiteNoise() {
        short[] result = new short[mFrameSizeInBytes / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (short) (Math.random() * 10 - 5);
        }
        return result;
    }

    public int getJitterSize() {
        return mJitterSizeInSamples;
    }

    /**
     * The value is a frame count; it takes effect the next time an enqueue finds playback waiting.
     */
    public void setJitterSize(final int jitterSizeInFrame) {
        mJitterSizeInSamples = jitterSizeInFrame;
    }

    public int getFrameSizeInBytes() {
        return mFrameSizeInBytes;
    }

    public int getFrameSizeInSamples() {
        return frameSizeInSamples();
    }

    /**
     * Package-private hook that is called with each frame right before it is written to the
     * stream.
     */
    interface OnPlaybackListener {
        void onPlaybackFrame(short[] audioData);
    }

    void setOnPlaybackListener(OnPlaybackListener onPlaybackListener) {
        this.mOnPlaybackListener = onPlaybackListener;
    }
}
