package com.norvevia.codec;

/**
 * Stand-in for the native audio decoder library, which has no AAC decoder here. The app decodes
 * only frames of payload 96 (ADTS AAC; it plays PCM itself), and they are read plainly: the ADTS
 * header gives the sample rate and channel count, and the rest is taken as 16-bit little-endian
 * PCM. The decoded frame goes to the callback as mono PCM (channels averaged) before decode
 * returns.
 */
public class AudioCodec {
    private static final int[] ADTS_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
            22050, 16000, 12000, 11025, 8000, 7350};

    private AudioCallback mCallback;

    /** Each call gives a decoder of its own. */
    public static AudioCodec getInstacne() {
        return new AudioCodec();
    }

    public void initial() {
    }

    public void setAudioCallback(AudioCallback callback) {
        mCallback = callback;
    }

    /** Returns the number of samples decoded, or -1 for a payload type or frame it can't read. */
    public int decode(byte[] buf, int len, int payloadType, int timestamp, int frameId) {
        if (payloadType != 96 || len < 7 || (buf[0] & 0xff) != 0xff || (buf[1] & 0xf0) != 0xf0) return -1;
        int rateIndex = (buf[2] >> 2) & 0x0f;
        int channels = (buf[2] & 0x01) << 2 | (buf[3] & 0xc0) >> 6;
        if (rateIndex >= ADTS_RATES.length || channels < 1 || channels > 2) return -1;
        int rate = ADTS_RATES[rateIndex];
        int off = (buf[1] & 0x01) == 1 ? 7 : 9; // protection absent: no CRC after the header
        int samples = Math.max(0, (len - off) / 2 / channels);
        short[] pcm = new short[samples];
        for (int i = 0; i < samples; i++) {
            int sum = 0;
            for (int c = 0; c < channels; c++) {
                int p = off + (i * channels + c) * 2;
                sum += (short) ((buf[p] & 0xff) | buf[p + 1] << 8);
            }
            pcm[i] = (short) (sum / channels);
        }
        AudioCallback callback = mCallback;
        if (callback != null) callback.onAudioDecoded(pcm, samples, timestamp, rate, 1);
        return samples;
    }

    public void release() {
        mCallback = null;
    }
}
