package com.norvevia.app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.norvevia.app.config.AppConfig;
import com.norvevia.app.data.ClipsInfo;
import com.norvevia.task.Task;
import com.norvevia.task.TaskCallback;
import com.norvevia.web.StreamListData;
import com.norvevia.web.StreamListHandle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInData;

/** A camera's cloud clips by time range and page, and a clip's video, as the clips tasks see them. */
@RunWith(RobolectricTestRunner.class)
public class SLCloudClipsTasksTest {
    private static final String C2C = AppConfig.getC2CHost();

    /** Runs a task to its end (callbacks come on the main looper) and returns its success. */
    static boolean run(Task task) throws InterruptedException {
        final Boolean[] result = {null};
        task.execute(new TaskCallback() {
            @Override
            public void onPostExecute(Task t, boolean success) {
                result[0] = success;
            }
        });
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return result[0];
    }

    @Test
    public void eventsComeNewestFirstByPageAndOnlyStoredVideosPlay() throws Exception {
        // Made as MainApplication makes it; the host and port come later from the "streamlist" service.
        StreamListHandle handle = new StreamListHandle(RuntimeEnvironment.getApplication(), AppConfig.getAppNameForWeb(), "", 0);
        long now = System.currentTimeMillis() / 1000;
        SLGetCVREventListTask noHost = new SLGetCVREventListTask(handle,
                StreamListData.forCVREventList("br", "token", C2C, "NVC0001A", 2, now - 2 * 86400, now, 1));
        assertFalse(run(noHost));
        assertEquals(503, noHost.getReason());

        JSONObject service = StandInData.load().getJSONObject("services").getJSONObject("streamlist");
        handle.setHost(service.getString("host"));
        handle.setPort(service.getInt("port"));
        SLGetCVREventListTask first = page(handle, now, 1);
        assertEquals(3, first.getResult().getPageCount());
        assertEquals(5, first.getResult().getEventCount());
        ClipsInfo[] clips = ClipsInfo.parse(first.getResult().getData());
        assertEquals(2, clips.length);
        assertTrue(clips[0].getDateMillis() > clips[1].getDateMillis());
        assertEquals(1, ClipsInfo.parse(page(handle, now, 3).getResult().getData()).length);
        SLGetCVREventListTask beyond = new SLGetCVREventListTask(handle,
                StreamListData.forCVREventList("br", "token", C2C, "NVC0001A", 2, now - 2 * 86400, now, 4));
        assertFalse(run(beyond));
        assertEquals(404, beyond.getReason());

        // The newest clip has its video (status 2); the third is still uploading (status 1).
        SLGetCVREventVideoListTask video = videoList(handle, clips[0]);
        assertTrue(run(video));
        String url = new JSONObject(video.getResult().getData()).getJSONArray("list").getJSONObject(0).getString("video_url");
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.endsWith(".raw"));
        ClipsInfo uploading = ClipsInfo.parse(page(handle, now, 2).getResult().getData())[0];
        assertEquals(1, uploading.getVideoStatus());
        SLGetCVREventVideoListTask none = videoList(handle, uploading);
        assertFalse(run(none));
        assertEquals(404, none.getReason());
    }

    private static SLGetCVREventListTask page(StreamListHandle handle, long now, int page) throws InterruptedException {
        SLGetCVREventListTask task = new SLGetCVREventListTask(handle,
                StreamListData.forCVREventList("br", "token", C2C, "NVC0001A", 2, now - 2 * 86400, now, page));
        assertTrue(run(task));
        return task;
    }

    private static SLGetCVREventVideoListTask videoList(StreamListHandle handle, ClipsInfo clip) {
        return new SLGetCVREventVideoListTask(handle, StreamListData.forCVREventVideoList("br", "token", C2C,
                clip.getCamAccount(), clip.getSessionId(), clip.getDateMillis() / 1000));
    }
}
