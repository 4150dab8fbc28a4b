/*
 * Plays and draws media frames received from a remote endpoint, captures microphone audio to send
 * back, and can record the incoming stream into an MP4 file. Incoming frames enter through
 * processAudio and processVideo. Raw PCM audio goes straight to PhoneAudio playback, while code-96
 * audio and code-35 video go to the codecs, whose results come back through mAudioDecoderCallback
 * and mVideoDecoderCallback. Playback starts lazily on the first audio frame, and the sample rate
 * it settles on also fixes the payload type of recorded microphone frames. Four monitors keep the
 * receive paths and the decode paths apart, and mutexRun takes all four so that release and
 * recording start/stop never overlap frame processing.
 */
package com.norvevia.c2c.extension.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;

import com.norvevia.app.audio.AudioStreamFactory;
import com.norvevia.app.audio.PhoneAudio;
import com.norvevia.c2c.BaseAudioFrame;
import com.norvevia.c2c.BaseVideoFrame;
import com.norvevia.c2c.PayloadType;
import com.norvevia.codec.AudioCallback;
import com.norvevia.codec.AudioCodec;
import com.norvevia.codec.VideoCallback;
import com.norvevia.codec.VideoCodec;
import com.norvevia.media.IAudioStream;
import com.norvevia.media.NativeAudioStream;
import com.norvevia.ntilmpeg.mp4.extras.MP4AudioInfo;
import com.norvevia.ntilmpeg.mp4.extras.MP4Context;
import com.norvevia.ntilmpeg.mp4.extras.MP4VideoInfo;
import com.norvevia.utils.IOUtils;
import com.norvevia.utils.UnhandledException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Handle the streaming of video/audio: decoding, playback, microphone capture, MP4 recording and snapshots.
 */
public class StreamingHandler {
	/**
	 * Static, so setDebugOn changes verbose logging for every instance at once; it only gates log
	 * output.
	 */
	private static boolean DEBUG = false;
    private final String TAG = StreamingHandler.class.getSimpleName();
	
	private VideoCodec mVideoCodec = null;
	private AudioCodec	mAudioCodec = null;
	private IVideoDrawer mVideoDrawer = null;
	private ICallback mCallback = null;
	private PhoneAudio mPhoneAudio = null;

    /**
     * Frame length in milliseconds used both to size a frame in bytes (getAudioFrameBytes) and as
     * the frame duration handed to PhoneAudio.initial.
     */
    private final int AUDIO_FRAME_SIZE_IN_MILLIS = 20;
    /**
     * Target playback jitter buffer length, converted into a frame count in startAudioStreaming.
     */
    private final int JITTER_SIZE_IN_MILLIS = 100;
    private final int BUFFER_FRAMES = 20;
    private Bitmap mThumbnailBitmap;

	/**
	 * Outgoing microphone stream counters: the timestamp advances by samples per frame and the
	 * sequence by one per frame.
	 */
	private int mTimestamp = 0;
	private int mSequence = 0;
	
	/**
	 * Stays -1 until the first audio frame starts playback; getPayloadType returns null while it
	 * holds a value other than 8000, 11025 or 16000.
	 */
	private int mSampleRate = -1;
	private boolean mIsPlaybackMuteOn = false;
	private boolean mIsMicrophoneOn = false;
	private boolean mIsAudioHeadsetOn = false;
	/**
	 * Read without a lock as a fast exit in every entry point, then read again under the relevant
	 * monitor, because release may set it in between.
	 */
	private boolean mIsReleased = false;
	private boolean mHasDrawFirstVideoFrame = false;

	private Context mContext = null;
	
    private MP4Context mMP4Context = null;
    private MP4VideoInfo mMP4VideoInfo = null;
    private MP4AudioInfo mMP4AudioInfo = null;
    /**
     * Filled from the first decoded video frame; zero means the size is not known yet, and it
     * blocks creating MP4 video parameters.
     */
    private int mMP4VideoWidth = 0;
    private int mMP4VideoHeight = 0;
    private File mMP4RecordFile = null;
    /**
     * Together these decide which H.264 frames reach the MP4 file: writing opens on an IDR frame
     * and closes as soon as a P-frame id breaks the expected sequence.
     */
    private boolean mOpenWriteFrame = false;
    private int mNextWriteIndex = 0;

    /**
     * Receive monitors guard processAudio and processVideoData, and decode monitors guard the
     * codec callbacks and drawThumbnail.
     */
    private final Object MutexAudioReceived = new Object();
    private final Object MutexAudioDecode = new Object();
    private final Object MutexVideoReceived = new Object();
    private final Object MutexVideoDecode = new Object();

    /**
     * Receive decoded video frames, report the width/height of the video and draw the frames.
     */
    private final VideoCallback mVideoDecoderCallback = new VideoCallback() {
        @Override
        public void onVideoDecoded(byte[] buf, int len, int width, int height, int requestInitial) {
            // Repeated inside the lock because release can set the flag after this unlocked check
            // passes.
            if (mIsReleased) {
                Log.w(TAG, "onVideoDecoded >> streaming handler is release, ignore this frame.");
                return;
            }

            synchronized (MutexVideoDecode) {
                if (mIsReleased) {
                    Log.w(TAG, "onVideoDecoded >> streaming handler is release, ignore this frame.");
                    return;
                }

                // Only the first decoded frame after construction or after resetMp4RecordParams
                // reports its size, so onGetVideoInfo fires again after every startRecording.
                if (mMP4VideoWidth == 0) {
                    mMP4VideoWidth = width;
                    mMP4VideoHeight = height;
                    if (mCallback != null) {
                        mCallback.onGetVideoInfo(width, height);
                    }
                }

                // Setting this makes any later drawThumbnail call a no-op, so a thumbnail never
                // replaces live video.
                mHasDrawFirstVideoFrame = true;
                mVideoDrawer.draw(buf, 0, len, width, height);
            }
        }
    };

    private final AudioCallback mAudioDecoderCallback = new AudioCallback() {
        @Override
        public void onAudioDecoded(short [] buf, int len, int timestamp, int sampleRate, int channelCount) {
            if (mIsReleased) {
                Log.w(TAG, "onAudioDecoded >> streaming handler is release, ignore this frame.");
                return;
            }

            synchronized (MutexAudioDecode) {
                if (mIsReleased) {
                    Log.w(TAG, "onAudioDecoded >> streaming handler is release, ignore this frame.");
                    return;
                }

                // The decoder's sample rate and channel count start playback; startAudioStreaming
                // throws for any channel count other than 1.
                if (mPhoneAudio == null) {
                    mSampleRate = sampleRate;
                    startAudioStreaming(sampleRate, channelCount, getAudioFrameBytes(sampleRate));
                }

                // MP4 audio parameters are set once per recording, from the first decoded frame
                // after recording starts; until then processAudio writes no AAC data.
                if (mMP4AudioInfo == null && mMP4Context != null) {
                    mMP4AudioInfo = new MP4AudioInfo(10, sampleRate, 2, channelCount);
                    mMP4Context.setAudioParam(mMP4AudioInfo);
                    if (DEBUG) Log.d(TAG, "onAudioDecoded >> set mp4 audio info");
                    if (DEBUG) Log.d(TAG, "onAudioDecoded >> mMP4AudioInfo channelCount="+ mMP4AudioInfo.getChannelCount());
                    if (DEBUG) Log.d(TAG, "onAudioDecoded >> mMP4AudioInfo ChunkNum="+ mMP4AudioInfo.getChunkNum());
                    if (DEBUG) Log.d(TAG, "onAudioDecoded >> mMP4AudioInfo getCodecId="+ mMP4AudioInfo.getCodecId());
                    if (DEBUG) Log.d(TAG, "onAudioDecoded >> mMP4AudioInfo getSampleRate="+ mMP4AudioInfo.getSampleRate());
                    if (DEBUG) Log.d(TAG, "onAudioDecoded >> playbackEnqueue");
                }

                if (DEBUG) Log.d(TAG, "onAudioDecoded");
                // Playback is skipped while muted, but the MP4 parameters above are still set.
                playback(buf, 0, len);
            }
        }
	};

	public void setDebugOn(boolean on) {
		DEBUG = on;
	}

    /**
     * Uses a NullVideoDrawer and no callback, so decoded video is drawn nowhere and no info or
     * microphone frames are reported until setters supply them.
     */
    public StreamingHandler(Context context) {
    	this(context, new NullVideoDrawer(), null);
    }
    
    public StreamingHandler(Context context, IVideoDrawer videoDrawer, ICallback callback) {
    	mContext = context;
    	mCallback = callback;
    	
    	mVideoCodec = VideoCodec.getInstance();
    	mVideoCodec.initial();
    	// Registering the callbacks here routes every decode result into mVideoDecoderCallback and
    	// mAudioDecoderCallback.
    	mVideoCodec.setVideoCallback(mVideoDecoderCallback);
    	
    	mAudioCodec = AudioCodec.getInstacne();
    	mAudioCodec.initial();
    	mAudioCodec.setAudioCallback(mAudioDecoderCallback);
    	
    	mVideoDrawer = videoDrawer;
    	
    	mHasDrawFirstVideoFrame = false;
    }
	
	public void setCallback(ICallback callback) {
		mCallback = callback;
	}
	
	public void setVideoDrawer(IVideoDrawer videoDrawer) {
		mVideoDrawer = videoDrawer;
	}

    /**
     * Shows a still image only while no real frame has been drawn; the bitmap is kept so
     * getLatestImage can fall back to it and release can recycle it.
     */
    public void drawThumbnail(Bitmap bitmap) {
        synchronized (MutexVideoDecode) {
            if (mIsReleased) {
                Log.w(TAG, "drawThumbnail >> streaming handler is release, ignore this frame.");
                return;
            }

            if (mHasDrawFirstVideoFrame) {
                Log.w(TAG, "drawThumbnail >> has draw first video frame, ignore this frame.");
                return;
            }

            mHasDrawFirstVideoFrame = true;
            mThumbnailBitmap = bitmap;
            mVideoDrawer.drawBitmap(mThumbnailBitmap);
        }
    }

    public boolean hasDrawFirstFrame() {
    	return mHasDrawFirstVideoFrame;
    }
	
	/**
	 * The flag is set before the locks are taken so that new frames are dropped at their unlocked
	 * checks. The teardown then runs under all four monitors, so no frame is being processed or
	 * decoded while codecs and drawer are released.
	 */
	public void release() {
		mIsReleased = true;
		mHasDrawFirstVideoFrame = false;

        mutexRun(new Runnable() {
            @Override
            public void run() {
                if (mVideoCodec != null) {
                    mVideoCodec.release();
                    mVideoCodec = null;
                }

                if (mAudioCodec != null) {
                    mAudioCodec.release();
                    mAudioCodec = null;
                }

                if (mVideoDrawer != null) {
                    mVideoDrawer.release();
                    mVideoDrawer = null;
                }

                if (mPhoneAudio != null) {
                    mPhoneAudio.stopSession();
                }

                // Calls stopMp4Recording directly because mutexRun already holds every monitor
                // that stopRecording would take.
                if (mIsRecording) {
                    stopMp4Recording();
                }

                if (mThumbnailBitmap != null) {
                    mThumbnailBitmap.recycle();
                    mThumbnailBitmap = null;
                }
            }
        });
	}

    /**
     * All four monitors are taken in one fixed order; any other code that holds more than one of
     * them must follow the same order to avoid deadlock.
     */
    private void mutexRun(Runnable runnable) {
        synchronized (MutexAudioReceived) {
            synchronized (MutexVideoReceived) {
                synchronized (MutexAudioDecode) {
                    synchronized (MutexVideoDecode) {
                        runnable.run();
                    }
                }
            }
        }
    }

    /**
     * Payload codes 4, 6 and 7 are raw PCM that is played and recorded directly; code 96 goes
     * through the audio decoder; any other code is logged and dropped.
     */
    public void processAudio(BaseAudioFrame frame) {
        if (mIsReleased) {
            Log.w(TAG, "processAudio >> system is released, drop this frame.");
            return;
        }

        synchronized (MutexAudioReceived) {
            if (mIsReleased) {
                Log.w(TAG, "processAudio >> system is released, drop this frame.");
                return;
            }

            if (DEBUG) Log.d(TAG, "processAudio mIsPlaybackMuteOn="+ mIsPlaybackMuteOn);

            if (mAudioCodec == null) {
                Log.w(TAG, "onReceiveAudio >> audio codec is not initial");
                return;
            }

            byte[] buf = frame.getData();
            int len = frame.getLength();
            int timestamp = frame.getTimestamp();
            int codecId = frame.getPayloadTypeCode();
            if (isAudioPCM(codecId)) {
                // The PCM code fixes the sample rate; for example, code 6 gives 11025 Hz and a
                // 441-byte frame, and playback is always started as mono.
                if (mPhoneAudio == null) {
                    mSampleRate = getPcmAudioSampleRate(codecId);
                    startAudioStreaming(mSampleRate, 1, getAudioFrameBytes(mSampleRate));
                }

                // While muted, PCM frames are neither played nor written to the MP4 file.
                if (!mIsPlaybackMuteOn) {
                    if (DEBUG) Log.d(TAG, "processAudio >> playbackEnqueue");
                    mPhoneAudio.playbackEnqueue(frame.getData(), 0, frame.getLength());

                    if (mMP4Context != null && mMP4AudioInfo == null) {
                        // Unlike the decoded path, the first argument here is 11 and the channel
                        // count is always 1.
                        mMP4AudioInfo = new MP4AudioInfo(11, mSampleRate, 2, 1);
                        mMP4Context.setAudioParam(mMP4AudioInfo);
                        if (DEBUG) Log.d(TAG, "processAudio >> set mp4 audio info");
                        if (DEBUG) Log.d(TAG, "processAudio >> mMP4AudioInfo channelCount="+ mMP4AudioInfo.getChannelCount());
                        if (DEBUG) Log.d(TAG, "processAudio >> mMP4AudioInfo ChunkNum="+ mMP4AudioInfo.getChunkNum());
                        if (DEBUG) Log.d(TAG, "processAudio >> mMP4AudioInfo getCodecId="+ mMP4AudioInfo.getCodecId());
                        if (DEBUG) Log.d(TAG, "processAudio >> mMP4AudioInfo getSampleRate="+ mMP4AudioInfo.getSampleRate());
                        if (DEBUG) Log.d(TAG, "processAudio >> playbackEnqueue");
                    }

                    if (mMP4Context != null && hasAudioFrameInfo()) {
                        mMP4Context.writeAudio(buf, 0, len);
                    }
                }
            }
            else if (codecId == 96) {
                // The decoded samples arrive later through mAudioDecoderCallback, which handles
                // playback.
                int ret = mAudioCodec.decode(frame.getData(), frame.getLength(), frame.getPayloadTypeCode(), frame.getTimestamp(), frame.getFrameId());
                if (DEBUG) Log.d(TAG, "processAudio >> to decode("+ ret +" len="+ len +" frameId="+ frame.getFrameId());

                // The encoded bytes are written as ADTS AAC only once the decode callback has set
                // mMP4AudioInfo, so frames before the first decoded one during a recording are not
                // stored.
                if (mMP4Context != null && hasAudioFrameInfo()) {
                    mMP4Context.writeAdtsAAC(buf, 0, len);
                }
            }
            else {
                Log.e(TAG, "not supported audio codec ("+ codecId +")");
            }
        }
    }

    /**
     * Called only after isAudioPCM has accepted the code, so the default branch throws only if the
     * two methods stop matching.
     */
    private int getPcmAudioSampleRate(int payloadTypeCode) {
        switch (payloadTypeCode) {
            case 4:
                return 8000;
            case 6:
                return 11025;
            case 7:
                return 16000;
            default:
                throw new RuntimeException("getPcmAudioSampleRate unknown payloadType="+ payloadTypeCode);
        }
    }

    private boolean isAudioPCM(int payloadTypeCode) {
        return payloadTypeCode == 4
                || payloadTypeCode == 6
                || payloadTypeCode == 7;
    }

    private boolean hasAudioFrameInfo() {
        return mMP4AudioInfo != null;
    }

    private void processVideoData(BaseVideoFrame frame) {
        if (mIsReleased) {
            Log.w(TAG, "processVideoData >> system is released, drop this frame.");
            return;
        }

        synchronized (MutexVideoReceived) {
            if (mIsReleased) {
                Log.w(TAG, "processVideoData >> system is released, drop this frame.");
                return;
            }

            int codecId = frame.getPayloadTypeCode();
            // Code 35 goes to H.264 decoding and recording, and code 26 to a direct bitmap decode;
            // any other code throws out of processVideo while the monitor is released.
            switch (codecId) {
                case 35: {
                    processVideoH264(frame);
                    break;
                }
                case 26: {
                    processVideoJPEG(frame);
                    break;
                }
                default:
                    throw new RuntimeException("not supported video codec (" + codecId + ")");
            }
        }
    }

    private void processVideoJPEG(BaseVideoFrame frame) {
        new ByteArrayInputStream(frame.getData());
        // JPEG frames are drawn as bitmaps without being recorded and without setting
        // mHasDrawFirstVideoFrame.
        Bitmap bitmap = BitmapFactory.decodeByteArray(frame.getData(), 0, frame.getLength());
        mVideoDrawer.drawBitmap(bitmap);
    }

    private void processVideoH264(BaseVideoFrame frame) {
        if (mVideoCodec == null) {
            Log.w(TAG, "video codec is not initial");
            return;
        }

        byte[] buf = frame.getData();
        int len = frame.getLength();
        int codecId = frame.getPayloadTypeCode();
        int frameType = frame.getFrameType();
        int timestamp = frame.getTimestamp();
        int frameId = frame.getFrameId();
        int fps = frame.getFPS();

        // MP4 video parameters need the size reported by onVideoDecoded, so no video is recorded
        // until a decoded frame has set mMP4VideoWidth and mMP4VideoHeight.
        mVideoCodec.decode(buf, len, codecId, frameType, timestamp, frameId, fps);

        if (mMP4Context != null && mMP4VideoInfo == null && mMP4VideoWidth != 0 && mMP4VideoHeight != 0) {
            // The frame rate of the frame that first meets the condition is used for the whole
            // recording.
            mMP4VideoInfo = new MP4VideoInfo(1, mMP4VideoWidth, mMP4VideoHeight, fps);
            mMP4Context.setVideoParam(mMP4VideoInfo);
            if (DEBUG) Log.d(TAG, "processVideoData >> start Mp4 recording");
            if (DEBUG) Log.d(TAG, "processVideoData >> --- mMP4VideoInfo Info ---");
            if (DEBUG) Log.d(TAG, "processVideoData >> Video Height=" + mMP4VideoInfo.getHeight());
            if (DEBUG) Log.d(TAG, "processVideoData >> Video Width=" + mMP4VideoInfo.getWidth());
            if (DEBUG) Log.d(TAG, "processVideoData >> Video Bitrate=" + mMP4VideoInfo.getBitRate());
            if (DEBUG) Log.d(TAG, "processVideoData >> --- mMP4VideoInfo End ---");
        }

        if (DEBUG) Log.e(TAG, "processVideoData >> frameType =" + frameType + ", C2CHandle.FRAME_TYPE_IDR =2");
        // Example: an IDR frame with id 10 writes and expects 11; P-frames 11 and 12 are written;
        // if id 14 arrives next, writing closes until the next IDR. P-frames before the first IDR
        // and frame types other than 0 and 2 are never written.
        if (mMP4Context != null && hasVideoFrameInfo()) {
            // 0 = P/B frame, 2 = IDR frame
            if (frameType == 0 && mOpenWriteFrame) {
                if (mNextWriteIndex == frameId) {
                    int ret = mMP4Context.writeH264(buf, 0, len, false);
                    if (ret < 0) {
                        Log.e(TAG, "write H264 P-Frame to container fail (" + ret + ")");
                    }
                    mNextWriteIndex++;
                } else {
                    Log.d(TAG, "some frame loss, drop the P-Frame, wait I-Frame ... id(" + frameId + ")");
                    mOpenWriteFrame = false;
                }
            } else if (frameType == 2) {
                // The IDR frame reopens writing and resynchronises the expected id, whatever was
                // lost before it.
                mOpenWriteFrame = true;
                mNextWriteIndex = frameId + 1;
                int ret = mMP4Context.writeH264(buf, 0, len, true);
                if (ret < 0) {
                    Log.e(TAG, "write H264 I-Frame to container fail (" + ret + ")");
                }
            }
        }
    }

    private boolean hasVideoFrameInfo() {
		return mMP4VideoInfo != null;
	}

	public void processVideo(BaseVideoFrame frame) {
        processVideoData(frame);
	}

    /**
     * Creates, configures and starts the playback/capture session; it runs once, because both
     * callers only call it while mPhoneAudio is null.
     */
    private void startAudioStreaming(int sampleRate, int channelCount, int frameSizeInBytes) {
    	if (DEBUG) Log.d(TAG, "startAudioStreaming sampleRate="+ sampleRate +" channelCount="+ channelCount +" frameSizeInBytes="+ frameSizeInBytes);
    	mPhoneAudio = createPhoneAudio();
        mPhoneAudio.initial(mContext, sampleRate, frameSizeInBytes, AUDIO_FRAME_SIZE_IN_MILLIS);

        // At 8000 Hz: 800 samples, times 2 bytes gives 1600 bytes, divided by a 320-byte frame
        // gives 5 frames. At 11025 Hz: 1102 samples, 2204 bytes, divided by 441 gives 4 frames
        // after truncation.
        int audioJitter = sampleRate * JITTER_SIZE_IN_MILLIS / 1000;
        int jitterSizeInFrames = audioJitter * 2 / frameSizeInBytes; // AudioJitter * 2 = Buffer Size in Bytes; Buffer Size in Bytes / Frame Size in Bytes = Buffer Size in Frames
        if (DEBUG) Log.d(TAG, "startAudioStreaming jitter size is "+ jitterSizeInFrames +" frames that is equal to 100ms");
        mPhoneAudio.setJitterSize(jitterSizeInFrames);
        
        // Only mono is started; stereo input throws here after PhoneAudio has already been
        // initialised.
        if (channelCount == 1) {
        	mPhoneAudio.startSession();
        }
        else {
        	throw new RuntimeException("unimplemented channelCount="+ channelCount);
        }

        // Speakerphone is on exactly when no headset is set, following the flag stored by
        // setAudioHeadsetOn.
        mPhoneAudio.setSpeakerphoneOn(mIsAudioHeadsetOn ? false : true);
        
        if (mCallback != null) {
        	mCallback.onGetAudioInfo(sampleRate, channelCount);
        }
    }

	
	private PhoneAudio createPhoneAudio() {
		IAudioStream audioStream;
		// Devices whose model string contains this literal use the Java audio stream from
		// AudioStreamFactory; all others use the shared native stream.
		boolean isHTC = Build.MODEL.contains("HTC");
        if (isHTC) {
        	audioStream = AudioStreamFactory.createAndroidAudioStream();
            if (DEBUG) Log.i(TAG, "createPhoneAudio >> Java Audio");
        }
        else {
            audioStream = NativeAudioStream.getInstance();
            if (DEBUG) Log.i(TAG, "createPhoneAudio >> Native Audio");
        }
        return new PhoneAudio(audioStream, mOnAudioCallbacks);
    }
    
    // 16-bit samples: 2 bytes per sample
    private int getAudioFrameBytes(int sampleRate) {
    	// Example: 16000 Hz × 20 ms × 2 bytes / 1000 = 640 bytes per frame.
    	return (sampleRate * AUDIO_FRAME_SIZE_IN_MILLIS * 2) / 1000;
    }

    private final PhoneAudio.Callbacks mOnAudioCallbacks = new PhoneAudio.Callbacks(){
		@Override
		public void onAudioRecorded(short[] audioFrame) {
			 // With the microphone off, captured frames are discarded and the timestamp and
			 // sequence do not advance.
			 if (!mIsMicrophoneOn) {
				 return;
			 }
			 
		     // Byte length is two per 16-bit sample; the payload type follows the playback sample
		     // rate and is null if that rate is not one of the three PCM rates.
		     BaseAudioFrame sendFrame = new BaseAudioFrame(toByteArray(audioFrame), audioFrame.length * 2, getPayloadType(), mTimestamp, mSequence);

		     if (mCallback != null) {
		    	 mCallback.onAudioRecorded(sendFrame);
		     }
		     
		     mTimestamp += audioFrame.length;
		     mSequence ++;
		}

		@Override
		public void onAudioPlayed(short[] audioFrame) {
			
		}
    };
   
    /**
     * Maps the current playback rate to the matching PCM payload type, and returns null before
     * audio starts or for any other rate.
     */
    public PayloadType getPayloadType() {
        PayloadType payloadType = null;
        if (mSampleRate == 8000) {
        	payloadType = PayloadType.PCM_8K;
        }
        else if (mSampleRate == 11025){
        	payloadType = PayloadType.PCM_11K;
        }
        else if (mSampleRate == 16000){
        	payloadType = PayloadType.PCM_16K;
        }
        return payloadType;
    }
    
    private void playback(short[] buf, int offset, int len) {
    	if (DEBUG) Log.d(TAG, "playback mIsPlaybackMuteOn="+ mIsPlaybackMuteOn);
        if (!mIsPlaybackMuteOn) {
        	if (DEBUG) Log.d(TAG, "process >> playbackEnqueue");
            mPhoneAudio.playbackEnqueue(buf, offset, len);
        }
    }

    private byte[] toByteArray(short [] audioFrame) {
    	// Each sample becomes two bytes, low byte first, so a 320-sample frame yields 640 bytes.
    	ByteBuffer buffer = ByteBuffer.allocate(audioFrame.length * 2);
    	buffer.order(ByteOrder.LITTLE_ENDIAN);
    	for (short s: audioFrame) {
    		buffer.putShort(s);
    	}
    	return buffer.array();
    }
    
    public void setAudioMicrophoneOn(boolean microphoneOn) {
    	if (DEBUG) Log.d(TAG, "setAudioMicrophoneOn >> microphoneOn="+ microphoneOn);
    	mIsMicrophoneOn = microphoneOn;
    }
    
    public boolean isAudioMicrophoneOn() {
    	return mIsMicrophoneOn;
    }
    
    public void setAudioPlaybackMute(boolean muteOn) {
    	mIsPlaybackMuteOn = muteOn;
    }
    
    public boolean isAudioPlaybackMute() {
    	return mIsPlaybackMuteOn;
    }

    /**
     * Takes effect at once if playback is running; otherwise startAudioStreaming applies the
     * stored flag later.
     */
    public void setAudioHeadsetOn(boolean audioHeadsetOn) {
        mIsAudioHeadsetOn = audioHeadsetOn;
        if (mPhoneAudio != null) {
            mPhoneAudio.setSpeakerphoneOn(audioHeadsetOn ? false : true);
        }
    }

    private boolean mIsRecording = false;
    /**
     * Runs under all four monitors so that no frame is being written while the context and
     * per-recording state are replaced; a second call while recording is ignored.
     */
    public void startRecording(final File outputFile) {
        if (DEBUG) Log.d(TAG, "startRecording()");
        mutexRun(new Runnable() {
            @Override
            public void run() {
                if (mIsRecording) {
                    Log.w(TAG, "startRecording >> has a video recording, ignore this call.");
                    return;
                }

                mIsRecording = true;
                // Clearing the stored size and parameters makes the next decoded frames supply
                // fresh video and audio info for this file.
                resetMp4RecordParams();
                mMP4RecordFile = outputFile;
                mMP4Context = MP4Context.getInstance();
                mMP4Context.encoderInit();
                mMP4Context.createFile(mMP4RecordFile.toString(), null, null);
            }
        });
    }

    private void resetMp4RecordParams() {
        mMP4VideoInfo = null;
        mMP4AudioInfo = null;
        mMP4VideoWidth = 0;
        mMP4VideoHeight = 0;
        mOpenWriteFrame = false;
        mNextWriteIndex = 0;
    }

    public void stopRecording() {
        if (DEBUG) Log.d(TAG, "stopRecording");
        mutexRun(new Runnable() {
            @Override
            public void run() {
                stopMp4Recording();
            }
        });
    }

    /**
     * Safe to call when not recording: it only logs. It runs both from stopRecording and from
     * release, always under the monitors.
     */
    private void stopMp4Recording() {
        if (DEBUG) Log.d(TAG, "stopMp4Recording");
        if (!mIsRecording) {
            Log.w(TAG, "stopMp4Recording >> no video recording, ignore this call.");
            return;
        }

        mIsRecording = false;

        if (mMP4Context != null) {
            // The field is cleared before finalising, so any path that reads mMP4Context
            // afterwards treats recording as stopped.
            MP4Context temp = mMP4Context;
            mMP4Context = null;
            temp.writeDone();
            temp.encoderRelease();
        }

        if (mMP4RecordFile != null) {
            mMP4RecordFile = null;
        }
    }

    public boolean isRecording() {
        return mIsRecording;
    }
    
    public static class Callback implements ICallback{
		@Override
		public void onAudioRecorded(BaseAudioFrame frame) {
		}

		@Override
		public void onGetVideoInfo(int width, int height) {
		}

		@Override
		public void onGetAudioInfo(int samplerate, int channelCount) {
		}
    }
    
    /**
     * Receive data from streaming, such as sample rate of audio and width/height of video.
     */
    public interface ICallback{
    	/**
    	 * 
    	 * @param frame recorded audio frame, PCM format. It is recorded from local microphone and should be streaming to another endpoint.
    	 */
    	public void onAudioRecorded(BaseAudioFrame frame);
 
    	/**
    	 * 
    	 * @param sampleRate sample rate of audio
    	 * @param channelCount channel count of audio
    	 */
    	public void onGetAudioInfo(int sampleRate, int channelCount);
    	
    	/**
    	 * 
    	 * @param width width of video
    	 * @param height height of video
    	 */
    	public void onGetVideoInfo(int width, int height);
    }

    /**
     * Writes the drawer's latest image as a quality-100 JPEG and returns whether compression
     * succeeded. It returns false when no image is available and, unlike getLatestImage, does not
     * fall back to the thumbnail.
     */
    public boolean snapshot(File file) {
        if (DEBUG) Log.d(TAG, "snapshot");
        
        boolean r = false;
        IVideoDrawer drawer = mVideoDrawer;
        Bitmap b = drawer != null ? drawer.getLatestImage() : null;
        if (b == null) {
            if (DEBUG) Log.d(TAG, "snapshot failed. image is unavailable.");
            return r;
        }
        
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            r = b.compress(Bitmap.CompressFormat.JPEG, 100, os);
        } catch (FileNotFoundException e) {
            // A missing or unwritable path is rethrown unchecked instead of returning false.
            throw new UnhandledException(e);
        } finally {
            IOUtils.close(os);
            // The image from the drawer is recycled whether or not compression succeeded, so it
            // must not be used after this call.
            b.recycle();
        }
        
        return r;
    }
    
    public Bitmap getLatestImage() {
        IVideoDrawer drawer = mVideoDrawer;
        Bitmap latest = drawer != null ? drawer.getLatestImage() : null;
        // Falls back to the thumbnail only when the drawer has no image; the thumbnail itself is
        // returned, not a copy, and release recycles it.
        return (latest == null && mThumbnailBitmap != null) ? mThumbnailBitmap : latest;
    }

    @Nullable
    public Bitmap getLatestImage(int width, int height) {
        IVideoDrawer drawer = mVideoDrawer;
        Bitmap originBitmap = drawer != null ? drawer.getLatestImage() : null;
        if (originBitmap == null && mThumbnailBitmap == null) {
            return null;
        }

        originBitmap = originBitmap != null ? originBitmap : mThumbnailBitmap;
        // The requested size is clamped to the source and cropped from the top-left corner; for
        // example, a 640×480 source with a 800×200 request gives the region 640×200 at 0,0.
        width = width > originBitmap.getWidth() ? originBitmap.getWidth() : width;
        height = height > originBitmap.getHeight() ? originBitmap.getHeight() : height;

        Bitmap finalBitmap = null;
        // Zero or negative sizes return null instead of a bitmap.
        if (width > 0 && height > 0) {
            finalBitmap = Bitmap.createBitmap(originBitmap, 0, 0, width, height);
        }

        return finalBitmap;
    }
}
