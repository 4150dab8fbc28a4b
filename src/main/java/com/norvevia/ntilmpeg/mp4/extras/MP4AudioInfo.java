package com.norvevia.ntilmpeg.mp4.extras;

/**
 * Audio track parameters handed to {@link MP4Context#setAudioParam(MP4AudioInfo)} and
 * {@link MP4Context#createFile(String, MP4VideoInfo, MP4AudioInfo)}. The writer reads the sample
 * rate and channel count to place each audio chunk on the track's timeline.
 */
public class MP4AudioInfo {
    private final int mCodecId;
    private final int mSampleRate;
    private final int mChunkNum;
    private final int mChannelCount;

    /**
     * @param codecId      audio codec of the data (10 = ADTS AAC, 11 = 16-bit PCM)
     * @param sampleRate   sample rate in Hz
     * @param chunkNum     number of chunks the writer groups together
     * @param channelCount 1 (mono) or 2 (stereo)
     */
    public MP4AudioInfo(int codecId, int sampleRate, int chunkNum, int channelCount) {
        mCodecId = codecId;
        mSampleRate = sampleRate;
        mChunkNum = chunkNum;
        mChannelCount = channelCount;
    }

    public int getCodecId() {
        return mCodecId;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getChunkNum() {
        return mChunkNum;
    }

    public int getChannelCount() {
        return mChannelCount;
    }
}
