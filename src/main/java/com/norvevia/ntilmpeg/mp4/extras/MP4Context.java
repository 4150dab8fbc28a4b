package com.norvevia.ntilmpeg.mp4.extras;

/**
 * Java entry point to a native MP4 writer. Every recording call is a native method on the one
 * shared instance. The documented order is as follows. Set the video and audio parameters and
 * create the file. Write the codec header for the stream type: writeVOL for MPEG-4, writeAvcC for
 * H.264, or writeJpegConfig for M-JPEG. Then interleave frame and audio writes, and close with
 * writeDone. encoderInit and encoderRelease bracket the encoder buffer around that sequence.
 * setSmartWriteTimestamp has to come before the first write. The int-returning calls give 0 for
 * success and any other value for failure. writeAvcC takes its SPS and PPS lengths as Java shorts,
 * so a parameter set longer than 32767 bytes cannot be passed. SPS and PPS go in only through
 * writeAvcC and never through writeH264.
 */
public final class MP4Context {
    /**
     * Public static final String and int fields are compile-time constants, so Java copies their
     * values into every class that reads them. After changing one, those callers must be rebuilt
     * or they keep the old value.
     */
    public static final String VERSION = "1.5.1";
    /**
     * Independent of VERSION. Nothing in this class ties the two together, so each must be changed
     * by hand.
     */
    public static final int BUILD = 1510001;
    /**
     * A separate number from VERSION and BUILD. This class never compares it with the loaded
     * native library.
     */
    public static final int CORE_VERSION = 21;

    static {
        // Runs once, when the class is first initialized, before getInstance or any native method
        // can be reached. The name is given without the platform prefix and suffix. If the library
        // cannot be loaded, UnsatisfiedLinkError aborts class initialization, and every later use
        // of MP4Context throws NoClassDefFoundError instead.
        System.loadLibrary("ntil-android-mp4c-extras");
    }

    /**
     * The single shared instance. It is created on the first getInstance call and never replaced.
     */
    private static MP4Context mMP4Context = null;
    /**
     * Private, so getInstance is the only way to obtain an object. The class declares no instance
     * fields.
     */
    private MP4Context() {}

    /**
     * Returns the shared instance. Because every native method is called on this one object,
     * recordings started from different places all go through the same object.
     */
    static public MP4Context getInstance() {
        // Creation happens only when no instance exists yet; every later call returns the same
        // object.
        if (mMP4Context == null)
            mMP4Context = new MP4Context();
        return mMP4Context;
    }

    /**
     * <p>Create a MP4 file with setting parameters.</p>
     * <p><b>NOTE</b>, the parameters must be valid.
     * <p>This function is used with following functions:</p>
     * <li>{@link #setVideoParam(MP4VideoInfo)}</li>
     * <li>{@link #setAudioParam(MP4AudioInfo)}</li>
     * <li>{@link #writeVOL(byte[], int)} (MPEG-4 stream)</li>
     * <li>{@link #writeJpegConfig(byte[], int)} (M-JPEG stream)</li>
     * <li>{@link #writeLocalAudio(byte[], int, int, int)} (PCMA/PCMU audio)</li>
     * <li>{@link #writeRemoteAudio(byte[], int, int, int)} (PCMA/PCMU audio)</li>
     * <li>{@link #writeFrame(byte[], int, int, boolean)} (video frame)</li>
     * <li>{@link #writeDone()}</li>
     *
     * @see #setVideoParam(MP4VideoInfo)
     * @see #setAudioParam(MP4AudioInfo)
     * @see #setSmartWriteTimestamp(int, boolean, int, int)
     * @see #writeDone()
     * @see #encoderInit()
     * @see #encoderRelease()
     * @see #createFile(String, MP4VideoInfo, MP4AudioInfo)
     * @see #writeVOL(byte[], int)
     * @see #writeJpegConfig(byte[], int)
     * @see #writeLocalAudio(byte[], int, int, int)
     * @see #writeRemoteAudio(byte[], int, int, int)
     * @see #writeFrame(byte[], int, int, boolean)
     * @see #writeDone()
     *
     * @param fullPathFileName full path of MP4 file
     * @param vInfo video parameters
     * @param aInfo audio parameters
     * @return Return 0 on success, other otherwise.
     */
    public native int createFile(String fullPathFileName, MP4VideoInfo vInfo, MP4AudioInfo aInfo);

    /**
     * <p>Initialize buffer of encoder for generate MP4 file.</p>
     *
     * @see #setVideoParam(MP4VideoInfo)
     * @see #setAudioParam(MP4AudioInfo)
     * @see #setSmartWriteTimestamp(int, boolean, int, int)
     * @see #createFile(String, MP4VideoInfo, MP4AudioInfo)
     * @see #writeDone()
     * @see #encoderInit()
     * @see #encoderRelease()
     * @see #writeVOL(byte[], int)
     * @see #writeJpegConfig(byte[], int)
     * @see #writeLocalAudio(byte[], int, int, int)
     * @see #writeRemoteAudio(byte[], int, int, int)
     * @see #writeFrame(byte[], int, int, boolean)
     * @see #writeDone()
     *
     * @return Return 0 on success, other otherwise.
     */
    public native int encoderInit();

    /**
     * <p>Free buffer of encoder after MP4 file generated.</p>
     *
     * @see #setVideoParam(MP4VideoInfo)
     * @see #setAudioParam(MP4AudioInfo)
     * @see #setSmartWriteTimestamp(int, boolean, int, int)
     * @see #createFile(String, MP4VideoInfo, MP4AudioInfo)
     * @see #writeDone()
     * @see #encoderInit()
     * @see #encoderRelease()
     * @see #writeVOL(byte[], int)
     * @see #writeJpegConfig(byte[], int)
     * @see #writeLocalAudio(byte[], int, int, int)
     * @see #writeRemoteAudio(byte[], int, int, int)
     * @see #writeFrame(byte[], int, int, boolean)
     * @see #writeDone()
     */
    public native void encoderRelease();

    /**
     * <p>Set video parameters for generating a MP4 file.</p>
     * <p><b>NOTE</b>, the parameters must be valid.
     *
     * @see #setVideoParam(MP4VideoInfo)
     * @see #setAudioParam(MP4AudioInfo)
     * @see #setSmartWriteTimestamp(int, boolean, int, int)
     * @see #createFile(String, MP4VideoInfo, MP4AudioInfo)
     * @see #writeDone()
     * @see #encoderInit()
     * @see #encoderRelease()
     * @see #writeVOL(byte[], int)
     * @see #writeJpegConfig(byte[], int)
     * @see #writeLocalAudio(byte[], int, int, int)
     * @see #writeRemoteAudio(byte[], int, int, int)
     * @see #writeFrame(byte[], int, int, boolean)
     * @see #writeDone()
     *
     * @param info structure of video parameters
     * @return Return 0 on success, other otherwise.
     */
    public native int setVideoParam(MP4VideoInfo info);

    /**
     * <p>Set audio parameters for generating a MP4 file.</p>
     * <p><b>NOTE</b>, the parameters must be valid.
     *
     * @see #setVideoParam(MP4VideoInfo)
     * @see #setAudioParam(MP4AudioInfo)
     * @see #setSmartWriteTimestamp(int, boolean, int, int)
     * @see #createFile(String, MP4VideoInfo, MP4AudioInfo)
     * @see #writeDone()
     * @see #encoderInit()
     * @see #encoderRelease()
     * @see #writeVOL(byte[], int)
     * @see #writeJpegConfig(byte[], int)
     * @see #writeLocalAudio(byte[], int, int, int)
     * @see #writeRemoteAudio(byte[], int, int, int)
     * @see #writeFrame(byte[], int, int, boolean)
     * @see #writeDone()
     *
     * @param info structure of audio parameters
     * @return Return 0 on success, other otherwise.
     */
    public native int setAudioParam(MP4AudioInfo info);

    /**
     * <p>Use a timer to calculate the relative timestamp (msec) when generate MP4 file by RAW format (on SD card).
     * This function must be called before write.</p>
     *
     * @see #setVideoParam(MP4VideoInfo)
     * @see #setAudioParam(MP4AudioInfo)
     * @see #setSmartWriteTimestamp(int, boolean, int, int)
     * @see #createFile(String, MP4VideoInfo, MP4AudioInfo)
     * @see #writeDone()
     * @see #encoderInit()
     * @see #encoderRelease()
     * @see #writeVOL(byte[], int)
     * @see #writeJpegConfig(byte[], int)
     * @see #writeLocalAudio(byte[], int, int, int)
     * @see #writeRemoteAudio(byte[], int, int, int)
     * @see #writeFrame(byte[], int, int, boolean)
     * @see #writeDone()
     *
     * @param fps frame rate.
     * @param isH264 set true (H.264 stream) or false (MPEG-4 stream / JPEG stream), it is used for check the key frame by the payload of stream.
     * @param samplingRate set mp4-writer sampling rate (Hz), if set 0 to disable audio.
     * @param channel set audio channel (1 or 2), if set 0 to disable audio.
     */
    public native void setSmartWriteTimestamp(int fps, boolean isH264, int samplingRate, int channel);

    /**
     * <p>Write MPEG4 HEADER.</p>
     *
     * @see #setVideoParam(MP4VideoInfo)
     * @see #setAudioParam(MP4AudioInfo)
     * @see #setSmartWriteTimestamp(int, boolean, int, int)
     * @see #createFile(String, MP4VideoInfo, MP4AudioInfo)
     * @see #writeDone()
     * @see #encoderInit()
     * @see #encoderRelease()
     * @see #writeVOL(byte[], int)
     * @see #writeJpegConfig(byte[], int)
     * @see #writeLocalAudio(byte[], int, int, int)
     * @see #writeRemoteAudio(byte[], int, int, int)
     * @see #writeFrame(byte[], int, int, boolean)
     * @see #writeDone()
     *
     * @param buf MPEG4 frame payload
     * @param len payload length
     * @return Return 0 on success, other otherwise.
     */
    public native int writeVOL(byte[] buf, int len);

    /**
     * <p>Write AVCC header (AVC Configuration Box).</p>
     *
     * @see #setVideoParam(MP4VideoInfo)
     * @see #setAudioParam(MP4AudioInfo)
     * @see #setSmartWriteTimestamp(int, boolean, int, int)
     * @see #createFile(String, MP4VideoInfo, MP4AudioInfo)
     * @see #writeDone()
     * @see #encoderInit()
     * @see #encoderRelease()
     * @see #writeVOL(byte[], int)
     * @see #writeH264(byte[], int, int, boolean)
     * @see #writeJpegConfig(byte[], int)
     * @see #writeLocalAudio(byte[], int, int, int)
     * @see #writeRemoteAudio(byte[], int, int, int)
     * @see #writeFrame(byte[], int, int, boolean)
     * @see #writeDone()
     *
     * @param sps H.264 SPS frame payload
     * @param sps_len H.264 SPS payload length
     * @param pps H.264 PPS frame payload
     * @param pps_len H.264 PPS payload length
     * @return Return 0 on success, other otherwise.
     */
    public native int writeAvcC(byte[] sps, short sps_len, byte[] pps, short pps_len);

    /**
     * <p>Write JPEG Configuration Info.</p>
     *
     * @see #setVideoParam(MP4VideoInfo)
     * @see #setAudioParam(MP4AudioInfo)
     * @see #setSmartWriteTimestamp(int, boolean, int, int)
     * @see #createFile(String, MP4VideoInfo, MP4AudioInfo)
     * @see #writeDone()
     * @see #encoderInit()
     * @see #encoderRelease()
     * @see #writeVOL(byte[], int)
     * @see #writeJpegConfig(byte[], int)
     * @see #writeLocalAudio(byte[], int, int, int)
     * @see #writeRemoteAudio(byte[], int, int, int)
     * @see #writeFrame(byte[], int, int, boolean)
     * @see #writeDone()
     *
     * @param buf M-JPEG stream
     * @param len JPEG header file
     * @return Return 0 on success, other otherwise.
     */
    public native int writeJpegConfig(byte[] buf, int len);

    /**
     * <p>Write MPEG4/MP4A Stream.</p>
     *
     * <p>1. For multi-audio: use {@link #writeLocalAudio(byte[], int, int, int)} and {@link #writeRemoteAudio(byte[], int, int, int)} </p>
     * <p>2. For RAW format (on SD card, use relative timestamp from zero): use {@link #writeAdtsAAC(byte[], int, int)} </p>
     *
     * @see #setVideoParam(MP4VideoInfo)
     * @see #setAudioParam(MP4AudioInfo)
     * @see #setSmartWriteTimestamp(int, boolean, int, int)
     * @see #createFile(String, MP4VideoInfo, MP4AudioInfo)
     * @see #writeDone()
     * @see #encoderInit()
     * @see #encoderRelease()
     * @see #writeVOL(byte[], int)
     * @see #writeJpegConfig(byte[], int)
     * @see #writeLocalAudio(byte[], int, int, int)
     * @see #writeRemoteAudio(byte[], int, int, int)
     * @see #writeAudio(byte[], int, int)
     * @see #writeAdtsAAC(byte[], int, int)
     * @see #writeFrame(byte[], int, int, boolean)
     * @see #writeDone()
     *
     * @param buf MPEG4 audio stream
     * @param off stream offset
     * @param len stream length
     * @return Return 0 on success, other otherwise.
     */
    public native int writeAudio(byte[] buf, int off, int len);

    /**
     * <p>Write MPEG4/MP4A2 audio, it can be used for multi-audio usage.</p>
     * <p>1. Only one local and remote track.</p>
     * <p>2. For RAW format (SD card): use {@link #writeAdtsAAC(byte[], int, int)} </p>
     *
     * @see #setVideoParam(MP4VideoInfo)
     * @see #setAudioParam(MP4AudioInfo)
     * @see #setSmartWriteTimestamp(int, boolean, int, int)
     * @see #createFile(String, MP4VideoInfo, MP4AudioInfo)
     * @see #writeDone()
     * @see #encoderInit()
     * @see #encoderRelease()
     * @see #writeVOL(byte[], int)
     * @see #writeJpegConfig(byte[], int)
     * @see #writeLocalAudio(byte[], int, int, int)
     * @see #writeRemoteAudio(byte[], int, int, int)
     * @see #writeAudio(byte[], int, int)
     * @see #writeAdtsAAC(byte[], int, int)
     * @see #writeFrame(byte[], int, int, boolean)
     * @see #writeDone()
     *
     * @param buf MPEG4 audio stream
     * @param off stream offset
     * @param len stream length (local or remote)
     * @param tick msec (0 to disable smart write timestamp for multi-audio)
     * @return Return 0 on success, other otherwise.
     */
    public native int writeLocalAudio(byte[] buf, int off, int len, int tick);

    /**
     * <p>Write MPEG4/MP4A2 audio, it can be used for multi-audio usage.</p>
     * <p>1. Only one local and remote track.</p>
     * <p>2. For RAW format (SD card): use {@link #writeAdtsAAC(byte[], int, int)} </p>
     *
     * @see #setVideoParam(MP4VideoInfo)
     * @see #setAudioParam(MP4AudioInfo)
     * @see #setSmartWriteTimestamp(int, boolean, int, int)
     * @see #createFile(String, MP4VideoInfo, MP4AudioInfo)
     * @see #writeDone()
     * @see #encoderInit()
     * @see #encoderRelease()
     * @see #writeVOL(byte[], int)
     * @see #writeJpegConfig(byte[], int)
     * @see #writeLocalAudio(byte[], int, int, int)
     * @see #writeRemoteAudio(byte[], int, int, int)
     * @see #writeAudio(byte[], int, int)
     * @see #writeAdtsAAC(byte[], int, int)
     * @see #writeFrame(byte[], int, int, boolean)
     * @see #writeDone()
     *
     * @param buf MPEG4 audio stream
     * @param off stream offset
     * @param len stream length (local or remote)
     * @param tick msec (0 to disable smart write timestamp for multi-audio)
     * @return Return 0 on success, other otherwise.
     */
    public native int writeRemoteAudio(byte[] buf, int off, int len, int tick);

    /**
     * <p>Write ADTS-AAC-frame (MP4A2/mp4a.40.2), it can be used for raw and network stream.
     * for raw format (on SD card, use relative timestamp from zero). <b>Limit to use {@link #writeAudio(byte[], int, int)} or {@link #writeLocalAudio(byte[], int, int, int)}</b></p>
     *
     * @see #setVideoParam(MP4VideoInfo)
     * @see #setAudioParam(MP4AudioInfo)
     * @see #setSmartWriteTimestamp(int, boolean, int, int)
     * @see #createFile(String, MP4VideoInfo, MP4AudioInfo)
     * @see #writeDone()
     * @see #encoderInit()
     * @see #encoderRelease()
     * @see #writeVOL(byte[], int)
     * @see #writeJpegConfig(byte[], int)
     * @see #writeLocalAudio(byte[], int, int, int)
     * @see #writeRemoteAudio(byte[], int, int, int)
     * @see #writeAudio(byte[], int, int)
     * @see #writeFrame(byte[], int, int, boolean)
     * @see #writeDone()
     *
     * @param buf MPEG4 ADTS-AAC audio stream
     * @param off stream offset
     * @param len stream length
     * @return Return 0 on success, other otherwise.
     */
    public native int writeAdtsAAC(byte[] buf, int off, int len);

    /**
     * <p>Write MPEG4/MP4V, M-JPEG or H.264 video frame.</p>
     *
     * @see #setVideoParam(MP4VideoInfo)
     * @see #setAudioParam(MP4AudioInfo)
     * @see #setSmartWriteTimestamp(int, boolean, int, int)
     * @see #createFile(String, MP4VideoInfo, MP4AudioInfo)
     * @see #writeDone()
     * @see #encoderInit()
     * @see #encoderRelease()
     * @see #writeVOL(byte[], int)
     * @see #writeAvcC(byte[], short, byte[], short)
     * @see #writeH264(byte[], int, int, boolean)
     * @see #writeJpegConfig(byte[], int)
     * @see #writeLocalAudio(byte[], int, int, int)
     * @see #writeRemoteAudio(byte[], int, int, int)
     * @see #writeAudio(byte[], int, int)
     * @see #writeAdtsAAC(byte[], int, int)
     * @see #writeFrame(byte[], int, int, boolean)
     * @see #writeDone()
     *
     * @param buf frame payload
     * @param off frame payload offset
     * @param len frame payload length
     * @param isIFrame true (I Frame), it is used for check the key frame during timestamp calculating.
     * @return Return 0 on success, other otherwise.
     */
    public native int writeFrame(byte[] buf, int off, int len, boolean isIFrame);

    /**
     * <p>Write H.264 video frame.</p>
     * <p><b>NOTE</b>, it must add 4-byte header for the payload. The function will convert header to little-endian if it works on little-endian platform.
     * <codes>
     * payload size = 3785 : 00 00 0E C9
     * => 0xC9 0x0E 0x00 0x00 > it need to add at the head of frame buffer.
     *
     * Format: |00|00|0E|C9|
     * Byte Ordering: Most Significant Byte -> Less Significant Byte</codes></p>
     *
     * <p><b>IMPORTANT</b>, it need to exclude SPS and PPS frames when calls this function.
     * (<u>call this function for I/P/B frames ONLY</u>)</p>
     *
     * @see #setVideoParam(MP4VideoInfo)
     * @see #setAudioParam(MP4AudioInfo)
     * @see #setSmartWriteTimestamp(int, boolean, int, int)
     * @see #createFile(String, MP4VideoInfo, MP4AudioInfo)
     * @see #writeDone()
     * @see #encoderInit()
     * @see #encoderRelease()
     * @see #writeVOL(byte[], int)
     * @see #writeAvcC(byte[], short, byte[], short)
     * @see #writeJpegConfig(byte[], int)
     * @see #writeLocalAudio(byte[], int, int, int)
     * @see #writeRemoteAudio(byte[], int, int, int)
     * @see #writeAudio(byte[], int, int)
     * @see #writeAdtsAAC(byte[], int, int)
     * @see #writeFrame(byte[], int, int, boolean)
     * @see #writeDone()
     *
     * @param buf frame payload
     * @param off frame payload offset
     * @param len frame payload length
     * @param isIFrame true (I Frame), it is used for check the key frame during timestamp calculating.
     * @return Return 0 on success, other otherwise.
     */
    public native int writeH264(byte[] buf, int off, int len, boolean isIFrame);

    /**
     * <p>Write finished.</p>
     *
     * @see #setVideoParam(MP4VideoInfo)
     * @see #setAudioParam(MP4AudioInfo)
     * @see #setSmartWriteTimestamp(int, boolean, int, int)
     * @see #createFile(String, MP4VideoInfo, MP4AudioInfo)
     * @see #writeDone()
     * @see #encoderInit()
     * @see #encoderRelease()
     * @see #writeVOL(byte[], int)
     * @see #writeJpegConfig(byte[], int)
     * @see #writeLocalAudio(byte[], int, int, int)
     * @see #writeRemoteAudio(byte[], int, int, int)
     * @see #writeFrame(byte[], int, int, boolean)
     * @see #writeDone()
     *
     * @return Return 0 on success, other otherwise.
     */
    public native int writeDone();

    /**
     * <p>Transfer H.264 RAW format to MP4 file.</p>
     * <p><b>IMPORTANT</b>,
     * 1. it need add 4-byte header before out of each frame: [0x00, 0x00, 0x00, 0x01]. </p>
     * <p>2. it need exclude SPS, PPS frames and NALU_type (start-code).</p>
     *
     * @param rawFileFullPath full path of input file, it can not be null.
     * @param mp4FileFullPath full path of output file, it can not be null.
     */
    public native int transferRawToMp4(String rawFileFullPath, String mp4FileFullPath);

}
