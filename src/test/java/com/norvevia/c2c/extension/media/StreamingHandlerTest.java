/*
 * Robolectric test of StreamingHandler recording: it feeds frames with a gap in their ids into a
 * recording, then reads the file back with StandInMedia and checks which frames were kept. It
 * shows that after a gap the handler drops P frames until the next key frame.
 */
package com.norvevia.c2c.extension.media;

import static org.junit.Assert.assertEquals;

import com.norvevia.c2c.BaseVideoFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;

import standin.StandInMedia;

@RunWith(RobolectricTestRunner.class)
public class StreamingHandlerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Frames are 64 by 48 and red, with a timestamp of frameId * 66, so frame 11 is at 726.
     * Judging by the expected output, type 2 is a key frame and 0 a P frame.
     */
    private static BaseVideoFrame video(int frameType, int frameId) {
        byte[] data = StandInMedia.videoFrame(64, 48, frameId, 0xff0000);
        return new BaseVideoFrame(1, data, data.length, frameType, 35, frameId * 66, frameId, 66);
    }

    /** After a lost frame a recording skips the P frames up to the next key frame (the camera stand-in loses none). */
    @Test
    public void recordingSkipsFromALossToTheNextKeyFrame() throws Exception {
        StreamingHandler handler = new StreamingHandler(RuntimeEnvironment.getApplication());
        File file = new File(tmp.getRoot(), "video.mp4");
        handler.startRecording(file);
        handler.processVideo(video(2, 10));
        handler.processVideo(video(0, 11));
        // Frame 12 is missing, so 13 and 14 are dropped; 20 is a key frame and resumes the
        // recording.
        handler.processVideo(video(0, 13));
        handler.processVideo(video(0, 14));
        handler.processVideo(video(2, 20));
        handler.stopRecording();
        handler.release();

        StringBuilder order = new StringBuilder();
        try (FileInputStream in = new FileInputStream(file)) {
            for (StandInMedia.Record r : StandInMedia.readFile(in, StandInMedia.MP4_MAGIC)) {
                // Element 2 of readVideoFrame's result is the frame number, which gives the
                // recorded order: I10, P11, I20.
                order.append(r.keyFrame ? "I" : "P").append(StandInMedia.readVideoFrame(r.data, r.data.length)[2]).append(' ');
            }
        }
        assertEquals("I10 P11 I20 ", order.toString());
    }
}
