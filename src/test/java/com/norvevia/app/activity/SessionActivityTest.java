package com.norvevia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.govideo.govideo.R;
import com.norvevia.app.AppUtils;
import com.norvevia.app.MainApplication;
import com.norvevia.app.Screens;
import com.norvevia.app.activity.home.HomeActivity;
import com.norvevia.app.data.CameraInfo;
import com.norvevia.app.data.ClipsInfo;
import com.norvevia.c2c.C2CHandle;
import com.norvevia.c2c.extension.data.CameraParam;
import com.norvevia.c2c.extension.task.C2CCameraParamCommandTask;
import com.norvevia.common.Paths;
import com.norvevia.task.Task;
import com.norvevia.task.TaskCallback;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInCamera;
import standin.StandInData;
import standin.StandInMedia;

/** Live video from Home: Alice's Front Door camera, first in her list. */
@RunWith(RobolectricTestRunner.class)
public class SessionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** What the phone's speaker was given to play. */
    private final List<byte[]> played = new CopyOnWriteArrayList<>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.add(data);
    private int frontDoorColour;

    @Before
    public void listen() throws JSONException {
        ShadowAudioTrack.addAudioDataListener(speaker);
        byte[] frame = new StandInCamera(StandInData.load().getJSONArray("cameras").getJSONObject(0)).videoFrame(0);
        frontDoorColour = StandInMedia.readVideoFrame(frame, frame.length)[3];
    }

    @After
    public void stopListening() {
        ShadowAudioTrack.removeAudioDataListener(speaker);
    }

    /** The session shows the camera's picture and plays its sound; Close ends it, and the camera can be called again. */
    @Test
    public void watchCloseAndCallAgain() throws InterruptedException {
        HomeActivity home = home("alice@example.com", "Alice1234");
        SessionActivity session = call(home, 0);
        session.findViewById(R.id.session_closeBellBt).performClick();
        Screens.endFinished();
        assertTrue(session.isDestroyed());
        // The picture shown last is kept as the camera's thumbnail on Home.
        assertColour(frontDoorColour, BitmapFactory.decodeFile(app.getFileStreamPath(
                AppUtils.getCameraThumbnailFileName("NVC0001A@c2c.vendor-server.example")).getPath()));

        Thread.sleep(600); // the app ignores a tap within 500 ms of the last one
        SessionActivity again = call(home, 0);
        assertFalse(again.isFinishing());
    }

    /** An offline camera and one whose password was changed on the camera get their messages. */
    @Test
    public void failedCallsGetTheirMessages() throws InterruptedException {
        HomeActivity home = home("dave@example.com", "Dave1234");
        ListView cameras = cameraList(home);
        shadowOf(cameras).performItemClick(0);
        Screens.waitUntil("the offline message", () -> app.getString(R.string.Camera_offline).equals(Screens.dialogText()));
        Thread.sleep(600); // the app ignores a tap within 500 ms of the last one
        shadowOf(cameras).performItemClick(1);
        Screens.waitUntil("the authentication message", () -> app.getString(R.string.Camera_authentication_failed,
                "Camera Corner", "+1 555 0399").equals(Screens.dialogText()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Back on the connecting notice stops the call, also after another key was pressed there. */
    @Test
    public void backStopsTheCall() {
        HomeActivity home = home("alice@example.com", "Alice1234");
        ListView cameras = cameraList(home);
        synchronized (C2CHandle.getInstance()) { // the camera answers only after the keys
            shadowOf(cameras).performItemClick(0);
            Dialog connecting = ShadowDialog.getLatestDialog();
            connecting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            connecting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        Screens.waitUntil("the notice gone", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Each button of the bar shows whole on a portrait phone; speaker off and on; the microphone on makes the camera play the phone's audio, with the speaker off meanwhile. */
    @Test
    public void talkAndSpeaker() {
        SessionActivity session = call(home("alice@example.com", "Alice1234"), 0);
        for (int id : new int[]{R.id.session_takeSnapShotBt, R.id.session_recordVideoBt, R.id.session_openSpeakerBt,
                R.id.session_openMicroPhoneBt, R.id.session_renderColorBt, R.id.session_closeBellBt}) {
            ImageButton button = session.findViewById(id);
            Screens.assertShownWhole(button);
            assertTrue(button.getWidth() - button.getPaddingLeft() - button.getPaddingRight() >= button.getDrawable().getIntrinsicWidth());
        }
        View speakerButton = session.findViewById(R.id.session_openSpeakerBt);
        View mic = session.findViewById(R.id.session_openMicroPhoneBt);
        assertEquals(View.VISIBLE, mic.getVisibility());
        speakerButton.performClick();
        awaitSilence();
        speakerButton.performClick();
        awaitSound();

        mic.performClick();
        Screens.waitUntil("the camera playing the phone's audio", () -> ShadowLog.getLogsForTag("StandInCamera").stream()
                .anyMatch(log -> log.msg.startsWith("NVC0001A plays the phone's audio")));
        Screens.waitUntil("the speaker turned off", () -> !speakerButton.isEnabled());
        awaitSilence();
        mic.performClick();
        Screens.waitUntil("the speaker back", speakerButton::isEnabled);
        awaitSound();
    }

    /** A snapshot is a JPEG of the shown picture, listed with the camera's local snapshots. */
    @Test
    public void snapshot() {
        SessionActivity session = call(home("alice@example.com", "Alice1234"), 0);
        session.findViewById(R.id.session_takeSnapShotBt).performClick();
        ClipsInfo[] listed = MainApplication.getLocalMediaManager().getSnapshots(
                Paths.getSnapshotDirectory(app, R.string.app_name, "NVC0001A"));
        assertEquals(1, listed.length);
        assertEquals("File saved at:\n" + listed[0].getLocation(), ShadowToast.getTextOfLatestToast());
        assertTrue(listed[0].getLocation().endsWith(".jpg"));
        assertColour(frontDoorColour, BitmapFactory.decodeFile(listed[0].getLocation()));
    }

    /** A recording shows its time while it runs and is an MP4 of the camera's video and sound, listed with the local videos. */
    @Test
    public void record() throws IOException {
        SessionActivity session = call(home("alice@example.com", "Alice1234"), 0);
        View record = session.findViewById(R.id.session_recordVideoBt);
        TextView timer = session.findViewById(R.id.session_recordTimeTv);
        record.performClick();
        Screens.waitUntil("two seconds on the timer", () -> "00:00:02".equals(timer.getText().toString()));
        record.performClick();
        assertEquals(View.INVISIBLE, timer.getVisibility());

        ClipsInfo[] listed = MainApplication.getLocalMediaManager().getVideos(
                Paths.getRecordingDirectory(app, R.string.app_name, "NVC0001A"));
        assertEquals(1, listed.length);
        assertEquals("File saved at:\n" + listed[0].getLocation(), ShadowToast.getTextOfLatestToast());
        List<StandInMedia.Record> records;
        try (FileInputStream in = new FileInputStream(listed[0].getLocation())) {
            records = StandInMedia.readFile(in, StandInMedia.MP4_MAGIC);
        }
        int video = 0, audio = 0, frame = -1;
        for (StandInMedia.Record r : records) {
            if (r.kind == StandInMedia.KIND_AUDIO) {
                audio++;
                continue;
            }
            int[] picture = StandInMedia.readVideoFrame(r.data, r.data.length);
            assertTrue(video > 0 || r.keyFrame);
            assertTrue(frame < 0 || picture[2] == frame + 1);
            assertEquals(frontDoorColour, picture[3]);
            frame = picture[2];
            video++;
        }
        assertTrue(video >= 5 && audio >= 25);
    }

    /** Flip turns the camera's image to flipped and mirrored, and the next Flip back. */
    @Test
    public void flip() {
        HomeActivity home = home("alice@example.com", "Alice1234");
        SessionActivity session = call(home, 0);
        CameraInfo frontDoor = (CameraInfo) cameraList(home).getAdapter().getItem(0);
        View flip = session.findViewById(R.id.session_renderColorBt);
        flip.performClick();
        Screens.waitUntil("flipping", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, flipOf(frontDoor));
        flip.performClick();
        Screens.waitUntil("flipping back", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, flipOf(frontDoor));
    }

    /** Logs in to Home and waits for the app's registration with the camera server (its logo lights up). */
    private static HomeActivity home(String email, String password) {
        HomeActivity home = Screens.logIn(email, password);
        Screens.runServices();
        Screens.waitUntil("the camera server registration", () -> MainApplication.getViewer().isRegistered());
        return home;
    }

    private static ListView cameraList(HomeActivity home) {
        ListView cameras = home.findViewById(android.R.id.list);
        Screens.waitUntil("the camera list", () -> cameras.getAdapter() != null && cameras.getAdapter().getCount() > 0);
        return cameras;
    }

    /** Taps a camera on Home and waits for the session to show its toolbar and play the camera's sound. */
    private SessionActivity call(HomeActivity home, int position) {
        shadowOf(cameraList(home)).performItemClick(position);
        SessionActivity session = Screens.awaitNext(SessionActivity.class);
        Screens.runServices();
        Screens.waitUntil("the toolbar", () -> session.findViewById(R.id.session_toolbar_container).getVisibility() == View.VISIBLE);
        awaitSound();
        return session;
    }

    private void awaitSound() {
        played.clear();
        Screens.waitUntil("the camera's sound", () -> played.stream().anyMatch(SessionActivityTest::audible));
    }

    private void awaitSilence() {
        Screens.waitUntil("silence", () -> {
            boolean silent = !played.isEmpty() && played.stream().noneMatch(SessionActivityTest::audible);
            played.clear();
            Thread.sleep(200);
            return silent;
        });
    }

    private static boolean audible(byte[] pcm) {
        for (byte b : pcm) if (b != 0) return true;
        return false;
    }

    /** The camera's flip setting, as it answers a settings query. */
    private static int flipOf(CameraInfo camera) {
        CameraParam param = new CameraParam();
        boolean[] done = {false, false};
        new C2CCameraParamCommandTask(MainApplication.getViewer(), camera, param, 0).execute(new TaskCallback() {
            @Override
            public void onPostExecute(Task task, boolean success) {
                done[0] = true;
                done[1] = success;
            }
        });
        Screens.waitUntil("the camera's settings", () -> done[0]);
        assertTrue(done[1]);
        return param.isFlipMirrorEnabled();
    }

    /** JPEG keeps a flat colour to within a few steps. */
    private static void assertColour(int rgb, Bitmap picture) {
        int shown = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(rgb >> shift & 0xff, shown >> shift & 0xff, 3f);
        }
    }
}
