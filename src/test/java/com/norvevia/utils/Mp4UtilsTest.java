package com.norvevia.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import standin.StandInMedia;

@RunWith(RobolectricTestRunner.class)
public class Mp4UtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A cloud clip URL names its format by the extension before any query; only RAW is converted. */
    @Test
    public void checkURLFileFormatReadsTheExtensionBeforeTheQuery() {
        Mp4Utils utils = new Mp4Utils();
        assertEquals(Mp4Utils.VideoType.RAW, utils.checkURLFileFormat("http://localhost:8080/v/clip.raw?t=1.mp4"));
        assertEquals(".raw", utils.getFileSubTitle());
        assertEquals(Mp4Utils.VideoType.MP4, utils.checkURLFileFormat("file:///x/clip.MP4"));
        assertEquals(Mp4Utils.VideoType.UNKNOWN, utils.checkURLFileFormat("http://localhost/v/clip.avi"));
    }

    /** A downloaded raw clip becomes a playable file with every frame in order; a bad one fails. */
    @Test
    public void transferRawToMp4KeepsTheClipAndReportsFailure() throws Exception {
        File raw = tmp.newFile("clip.raw");
        byte[] first = StandInMedia.videoFrame(64, 48, 0, 0xff0000);
        byte[] second = StandInMedia.videoFrame(64, 48, 1, 0x00ff00);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(raw))) {
            StandInMedia.writeMagic(out, StandInMedia.RAW_MAGIC);
            StandInMedia.writeRecord(out, StandInMedia.KIND_VIDEO, true, 0, first, 0, first.length);
            StandInMedia.writeRecord(out, StandInMedia.KIND_AUDIO, false, 0, new byte[320], 0, 320);
            StandInMedia.writeRecord(out, StandInMedia.KIND_VIDEO, false, 66, second, 0, second.length);
        }
        File mp4 = new File(tmp.getRoot(), "clip.mp4");

        assertTrue(Mp4Utils.getInstance().transferRawToMp4(raw.getPath(), mp4.getPath()));
        List<StandInMedia.Record> records;
        try (FileInputStream in = new FileInputStream(mp4)) {
            records = StandInMedia.readFile(in, StandInMedia.MP4_MAGIC);
        }
        assertEquals(3, records.size());
        assertArrayEquals(first, records.get(0).data);
        assertEquals(StandInMedia.KIND_AUDIO, records.get(1).kind);
        assertArrayEquals(second, records.get(2).data);
        assertEquals(66, records.get(2).timestamp);

        assertFalse(Mp4Utils.getInstance().transferRawToMp4(mp4.getPath(), new File(tmp.getRoot(), "b.mp4").getPath()));
        assertFalse(Mp4Utils.getInstance().transferRawToMp4(new File(tmp.getRoot(), "none.raw").getPath(), mp4.getPath()));
    }
}
