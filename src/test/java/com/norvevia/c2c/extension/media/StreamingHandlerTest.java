package com.norvevia.c2c.extension.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.SurfaceView;

import com.norvevia.c2c.BaseAudioFrame;
import com.norvevia.c2c.BaseVideoFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import standin.StandInMedia;

@RunWith(RobolectricTestRunner.class)
public class StreamingHandlerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> sizes = new ArrayList<>();
    private final StreamingHandler handler = new StreamingHandler(context,
            new SurfaceViewDrawer(new SurfaceView(context), new Rect(0, 0, 320, 240)),
            new StreamingHandler.Callback() {
                @Override
                public void onGetVideoInfo(int width, int height) {
                    sizes.add(width + "x" + height);
                }
            });

    private static BaseVideoFrame video(int frameType, int frameId, int rgb) {
        byte[] data = StandInMedia.videoFrame(64, 48, frameId, rgb);
        return new BaseVideoFrame(1, data, data.length, frameType, 35, frameId * 66, frameId, 66);
    }

    /** Live video: the decoded size is reported once, and the shown picture is the camera's frame. */
    @Test
    public void decodedFramesAreReportedAndShown() {
        handler.processVideo(video(2, 1, 0x3366cc));
        handler.processVideo(video(0, 2, 0x3366cc));
        assertEquals("[64x48]", sizes.toString());
        Bitmap shown = handler.getLatestImage();
        assertEquals(64, shown.getWidth());
        assertEquals(48, shown.getHeight());
        assertEquals(0xff3366cc, shown.getPixel(10, 10));
        handler.release();
    }

    /** A recording holds key frames and the P frames that follow them without a gap, and the audio, in order. */
    @Test
    public void recordingWritesFramesInOrderAndSkipsAfterALoss() throws Exception {
        File file = new File(tmp.getRoot(), "video.mp4");
        handler.startRecording(file);
        byte[] pcm = new byte[320];
        pcm[0] = 7;
        handler.processVideo(video(2, 10, 0xff0000));
        handler.processAudio(new BaseAudioFrame(1, pcm, pcm.length, 4, 0, 1));
        handler.processVideo(video(0, 11, 0xff0000));
        handler.processVideo(video(0, 13, 0xff0000));
        handler.processVideo(video(0, 14, 0xff0000));
        handler.processVideo(video(2, 20, 0x00ff00));
        handler.stopRecording();
        handler.release();

        List<StandInMedia.Record> records;
        try (FileInputStream in = new FileInputStream(file)) {
            records = StandInMedia.readFile(in, StandInMedia.MP4_MAGIC);
        }
        StringBuilder order = new StringBuilder();
        for (StandInMedia.Record r : records) {
            int[] frame = StandInMedia.readVideoFrame(r.data, r.data.length);
            order.append(r.kind == StandInMedia.KIND_VIDEO ? (r.keyFrame ? "I" : "P") + frame[2] : "A").append(' ');
        }
        assertEquals("I10 A P11 I20 ", order.toString());
        assertArrayEquals(pcm, records.get(1).data);
        assertTrue(records.get(3).timestamp > records.get(2).timestamp);
    }
}
