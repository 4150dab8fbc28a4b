package com.norvevia.c2c.extension;

import static com.norvevia.c2c.extension.C2CTestSupport.await;
import static com.norvevia.c2c.extension.C2CTestSupport.camera;
import static com.norvevia.c2c.extension.C2CTestSupport.login;
import static com.norvevia.c2c.extension.C2CTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvevia.c2c.BaseVideoFrame;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.c2c.extension.task.C2CConnectTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class C2CViewerTest {

    /** J15: a call streams H.264 video (IDR first) until it is ended, and the camera can be called again. */
    @Test
    public void callStreamsUntilTerminatedAndCanBeMadeAgain() {
        C2CViewer viewer = login("alice@example.com");
        final List<BaseVideoFrame> frames = new CopyOnWriteArrayList<>();
        final List<PeerInfo> ended = new CopyOnWriteArrayList<>();
        viewer.addOnStreamingListener(new ViewerCallbacks.OnStreamingListener() {
            @Override
            public void onReceiveVideo(PeerInfo peer, BaseVideoFrame video) {
                frames.add(video);
            }

            @Override
            public void onTerminated(PeerInfo peer) {
                ended.add(peer);
            }
        });
        PeerInfo camera = camera(1);
        C2CConnectTask call = new C2CConnectTask(viewer, camera);
        assertTrue(run(call));
        assertTrue(call.getResultPeerInfo().isStreaming());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return frames.size() >= 2;
            }
        });
        assertEquals(35, frames.get(0).getPayloadTypeCode());
        assertEquals(2, frames.get(0).getFrameType());
        assertEquals(0, frames.get(1).getFrameType());

        viewer.terminateConnection(camera);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ended.isEmpty();
            }
        });
        assertEquals(16, ended.get(0).getReason().getMessage());
        assertFalse(viewer.hasCommunicating());
        assertTrue(run(new C2CConnectTask(viewer, camera)));
    }

    /** J15: wrong auth and an unknown camera end the call with the codes the error dialog maps. */
    @Test
    public void failedCallsCarryTheirReasons() {
        C2CViewer viewer = login("alice@example.com");
        C2CConnectTask wrongAuth = new C2CConnectTask(viewer, new PeerInfo(camera(1).getPeerId(), "admin", "wrong"));
        assertFalse(run(wrongAuth));
        assertEquals(2 * 1000 + 6, wrongAuth.getReason());

        C2CConnectTask unknown = new C2CConnectTask(viewer, new PeerInfo("NVC9999Z@" + C2CTestSupport.DOMAIN, "admin", "x"));
        assertFalse(run(unknown));
        assertEquals(12, unknown.getResultPeerInfo().getReason().getMessage());
        assertFalse(viewer.hasCommunicating());
    }
}
