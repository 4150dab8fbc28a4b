package com.norvevia.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Mp4UtilsTest {

    /** A cloud clip URL names its format by the extension before any query; only RAW is converted. */
    @Test
    public void checkURLFileFormatReadsTheExtensionBeforeTheQuery() {
        Mp4Utils utils = new Mp4Utils();
        assertEquals(Mp4Utils.VideoType.RAW, utils.checkURLFileFormat("http://localhost:8080/v/clip.raw?t=1.mp4"));
        assertEquals(".raw", utils.getFileSubTitle());
        assertEquals(Mp4Utils.VideoType.MP4, utils.checkURLFileFormat("file:///x/clip.MP4"));
        assertEquals(Mp4Utils.VideoType.UNKNOWN, utils.checkURLFileFormat("http://localhost/v/clip.avi"));
    }
}
