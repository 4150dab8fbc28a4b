package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in support: the byte formats that the stand-ins share in place of real H.264 and MP4, which
 * no stand-in here encodes. The simulated camera sends video frames in the frame format below with
 * payload type 35 ("H.264"); the video decoder stand-in turns them into pictures; the MP4 writer
 * stand-in writes the frames and audio it is given, in order, as a media file; the cloud clips
 * stand-in serves clips as raw files of the same records; the player stand-in reads media files.
 * <ul>
 * <li>Video frame: "NVF1", u16 width, u16 height, u32 frame number, R, G, B (the frame's colour).</li>
 * <li>Media file: a 4-byte magic ({@link #MP4_MAGIC} for a written ".mp4", {@link #RAW_MAGIC} for a
 * cloud ".raw"), then records: u8 kind (1 video, 2 audio), u8 key frame (1/0), u32 timestamp in
 * milliseconds, u32 length, then the payload (a video frame, or 16-bit little-endian PCM).</li>
 * </ul>
 * All numbers are big-endian.
 */
public final class StandInMedia {
    public static final String MP4_MAGIC = "NVM4";
    public static final String RAW_MAGIC = "NVRW";
    public static final int KIND_VIDEO = 1;
    public static final int KIND_AUDIO = 2;
    private static final byte[] FRAME_MAGIC = "NVF1".getBytes(StandardCharsets.US_ASCII);
    private static final int FRAME_LENGTH = 15;

    private StandInMedia() {
    }

    public static byte[] videoFrame(int width, int height, int frameNumber, int rgb) {
        byte[] b = new byte[FRAME_LENGTH];
        System.arraycopy(FRAME_MAGIC, 0, b, 0, 4);
        b[4] = (byte) (width >> 8);
        b[5] = (byte) width;
        b[6] = (byte) (height >> 8);
        b[7] = (byte) height;
        for (int i = 0; i < 4; i++) b[8 + i] = (byte) (frameNumber >> (24 - 8 * i));
        b[12] = (byte) (rgb >> 16);
        b[13] = (byte) (rgb >> 8);
        b[14] = (byte) rgb;
        return b;
    }

    /** Returns {width, height, frame number, rgb}, or null when buf holds no video frame. */
    public static int[] readVideoFrame(byte[] buf, int len) {
        if (buf == null || len < FRAME_LENGTH) return null;
        for (int i = 0; i < 4; i++) if (buf[i] != FRAME_MAGIC[i]) return null;
        int width = (buf[4] & 0xff) << 8 | (buf[5] & 0xff);
        int height = (buf[6] & 0xff) << 8 | (buf[7] & 0xff);
        int number = 0;
        for (int i = 0; i < 4; i++) number = number << 8 | (buf[8 + i] & 0xff);
        int rgb = (buf[12] & 0xff) << 16 | (buf[13] & 0xff) << 8 | (buf[14] & 0xff);
        if (width <= 0 || height <= 0) return null;
        return new int[]{width, height, number, rgb};
    }

    /** One record of a media file. */
    public static final class Record {
        public final int kind;
        public final boolean keyFrame;
        public final int timestamp;
        public final byte[] data;

        public Record(int kind, boolean keyFrame, int timestamp, byte[] data) {
            this.kind = kind;
            this.keyFrame = keyFrame;
            this.timestamp = timestamp;
            this.data = data;
        }
    }

    public static void writeMagic(DataOutputStream out, String magic) throws IOException {
        out.write(magic.getBytes(StandardCharsets.US_ASCII));
    }

    public static void writeRecord(DataOutputStream out, int kind, boolean keyFrame, int timestamp,
                                   byte[] data, int off, int len) throws IOException {
        out.writeByte(kind);
        out.writeByte(keyFrame ? 1 : 0);
        out.writeInt(timestamp);
        out.writeInt(len);
        out.write(data, off, len);
    }

    /** Reads a whole media file; throws IOException when it doesn't start with the magic or is cut short. */
    public static List<Record> readFile(InputStream in, String magic) throws IOException {
        DataInputStream data = new DataInputStream(in);
        byte[] head = new byte[4];
        data.readFully(head);
        if (!magic.equals(new String(head, StandardCharsets.US_ASCII))) {
            throw new IOException("not a " + magic + " file");
        }
        List<Record> records = new ArrayList<>();
        while (true) {
            int kind = data.read();
            if (kind < 0) return records;
            try {
                boolean key = data.readUnsignedByte() == 1;
                int timestamp = data.readInt();
                byte[] payload = new byte[data.readInt()];
                data.readFully(payload);
                records.add(new Record(kind, key, timestamp, payload));
            } catch (EOFException e) {
                throw new IOException("media file cut short", e);
            }
        }
    }
}
