package standin.mp4;

import com.norvevia.ntilmpeg.mp4.extras.MP4AudioInfo;
import com.norvevia.ntilmpeg.mp4.extras.MP4Context;
import com.norvevia.ntilmpeg.mp4.extras.MP4VideoInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import standin.StandInMedia;

/**
 * Stand-in for the native MP4 writer behind {@link MP4Context} (library
 * {@code ntil-android-mp4c-extras}, which can't be had); a Robolectric shadow. No stand-in here
 * encodes real H.264 or MP4, so a "recording" is a media file of {@link StandInMedia}
 * ({@code MP4_MAGIC}): the video frames and audio it is given, in the order given. As the writer is
 * given no timestamps, it places video frames by the frame rate of the video parameters and audio by
 * its sample count at the audio parameters' rate and channels (audio is 16-bit PCM: ADTS frames lose
 * their header). {@code transferRawToMp4} turns a cloud clip's raw file ({@code RAW_MAGIC}, same
 * records) into a media file. Errors are negative results.
 */
@Implements(MP4Context.class)
public class ShadowMP4Context {
    private DataOutputStream mOut;
    private MP4VideoInfo mVideo;
    private MP4AudioInfo mAudio;
    private long mVideoFrames;
    private long mAudioSamples;

    @Implementation
    protected int encoderInit() {
        return 0;
    }

    @Implementation
    protected void encoderRelease() {
    }

    @Implementation
    protected int createFile(String fullPathFileName, MP4VideoInfo vInfo, MP4AudioInfo aInfo) {
        writeDone();
        mVideo = vInfo;
        mAudio = aInfo;
        mVideoFrames = 0;
        mAudioSamples = 0;
        try {
            mOut = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fullPathFileName)));
            StandInMedia.writeMagic(mOut, StandInMedia.MP4_MAGIC);
            return 0;
        } catch (IOException | NullPointerException e) {
            mOut = null;
            return -1;
        }
    }

    @Implementation
    protected int setVideoParam(MP4VideoInfo info) {
        if (info == null || info.getCodecId() != 1 // H.264, the only video that writeH264 takes
                || info.getWidth() <= 0 || info.getHeight() <= 0 || info.getFps() <= 0) return -2;
        mVideo = info;
        return 0;
    }

    @Implementation
    protected int setAudioParam(MP4AudioInfo info) {
        if (info == null || info.getSampleRate() <= 0 || info.getChannelCount() < 1) return -2;
        mAudio = info;
        return 0;
    }

    @Implementation
    protected int writeH264(byte[] buf, int off, int len, boolean isIFrame) {
        if (mVideo == null) return -3;
        int timestamp = (int) (mVideoFrames * 1000 / mVideo.getFps());
        int ret = write(StandInMedia.KIND_VIDEO, isIFrame, timestamp, buf, off, len);
        if (ret == 0) mVideoFrames++;
        return ret;
    }

    @Implementation
    protected int writeAudio(byte[] buf, int off, int len) {
        if (mAudio == null) return -3;
        int timestamp = (int) (mAudioSamples * 1000 / mAudio.getSampleRate());
        int ret = write(StandInMedia.KIND_AUDIO, false, timestamp, buf, off, len);
        if (ret == 0) mAudioSamples += len / 2 / mAudio.getChannelCount();
        return ret;
    }

    @Implementation
    protected int writeAdtsAAC(byte[] buf, int off, int len) {
        if (len < 7 || (buf[off] & 0xff) != 0xff || (buf[off + 1] & 0xf0) != 0xf0) return -4;
        int header = (buf[off + 1] & 0x01) == 1 ? 7 : 9;
        if (len < header) return -4;
        return writeAudio(buf, off + header, len - header);
    }

    @Implementation
    protected int writeDone() {
        if (mOut == null) return -1;
        try {
            mOut.close();
            return 0;
        } catch (IOException e) {
            return -5;
        } finally {
            mOut = null;
        }
    }

    @Implementation
    protected int transferRawToMp4(String rawFileFullPath, String mp4FileFullPath) {
        List<StandInMedia.Record> records;
        try (InputStream in = new FileInputStream(rawFileFullPath)) {
            records = StandInMedia.readFile(in, StandInMedia.RAW_MAGIC);
        } catch (IOException | NullPointerException e) {
            return -1;
        }
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(mp4FileFullPath)))) {
            StandInMedia.writeMagic(out, StandInMedia.MP4_MAGIC);
            for (StandInMedia.Record r : records) {
                StandInMedia.writeRecord(out, r.kind, r.keyFrame, r.timestamp, r.data, 0, r.data.length);
            }
            return 0;
        } catch (IOException | NullPointerException e) {
            return -2;
        }
    }

    private int write(int kind, boolean key, int timestamp, byte[] buf, int off, int len) {
        if (mOut == null) return -1;
        if (buf == null || off < 0 || len < 0 || off + len > buf.length) return -4;
        try {
            StandInMedia.writeRecord(mOut, kind, key, timestamp, buf, off, len);
            return 0;
        } catch (IOException e) {
            return -5;
        }
    }
}
