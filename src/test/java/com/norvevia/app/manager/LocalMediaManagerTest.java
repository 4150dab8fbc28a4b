package com.norvevia.app.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.govideo.govideo.R;
import com.norvevia.app.data.ClipsInfo;
import com.norvevia.common.Paths;
import com.norvevia.utils.FileUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalMediaManagerTest {

    /**
     * The Local tab lists a camera's folders as the session screen fills them: empty (not a crash)
     * before anything is saved, then each file under its own kind and camera.
     */
    @Test
    public void localTabListsWhatTheSessionSavedForThatCamera() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LocalMediaManager manager = new LocalMediaManager();
        assertEquals(0, manager.getVideos(Paths.getRecordingDirectory(context, R.string.app_name, "NVC0001A")).length);
        assertEquals(0, manager.getSnapshots(Paths.getSnapshotDirectory(context, R.string.app_name, "NVC0001A")).length);

        // Named and placed as SessionToolBarController saves them.
        long now = System.currentTimeMillis();
        File video = new File(Paths.getRecordingDirectory(context, R.string.app_name, "NVC0001A"),
                FileUtils.getFormattedName("video", "mp4", now));
        File snapshot = new File(Paths.getSnapshotDirectory(context, R.string.app_name, "NVC0001A"),
                FileUtils.getFormattedName("snapshot", "jpg", now));
        assertTrue(video.createNewFile());
        assertTrue(snapshot.createNewFile());

        ClipsInfo[] videos = manager.getVideos(Paths.getRecordingDirectory(context, R.string.app_name, "NVC0001A"));
        ClipsInfo[] snapshots = manager.getSnapshots(Paths.getSnapshotDirectory(context, R.string.app_name, "NVC0001A"));
        assertEquals(1, videos.length);
        assertEquals(video.getAbsolutePath(), videos[0].getLocation());
        assertEquals(1, snapshots.length);
        assertEquals(snapshot.getAbsolutePath(), snapshots[0].getLocation());
        assertEquals(0, manager.getVideos(Paths.getRecordingDirectory(context, R.string.app_name, "NVC0002B")).length);
    }
}
