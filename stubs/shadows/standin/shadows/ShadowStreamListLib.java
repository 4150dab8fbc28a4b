/*
 * Serves camera events for getEventList and getEventVideoList from one lazily built Server. That
 * Server reads the data file once, stamps each event relative to the clock at that moment, and
 * keeps the events newest first. Event lists filter by camera and time range, then cut pages of
 * Limit items. Video lists answer only when the session, camera, event time and a video_status of
 * 2 all match. Thumbnail and clip URLs point at an HttpServer on loopback that starts when the
 * first URL is built and makes each body on request from the event's colour and kind. The state
 * lasts until reset, which StandInShadowProvider calls after each test.
 */
package standin.shadows;

import android.util.Log;

import com.norvevia.web.StreamListData;
import com.norvevia.web.StreamListInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import standin.StandInData;
import standin.StandInMedia;

/**
 * Stand-in for the cloud clips server behind the native bridge
 * {@code com.norvevia.web.StreamListLib}. Each camera's events come from {@code standin-data.json}
 * ({@code minutesAgo} counted from when the server state is made), listed newest first by time
 * range and page. Clips and thumbnails are served over HTTP from 127.0.0.1 on a free port by this
 * stand-in, with Content-Length: a clip is a {@code .raw} file in the {@link StandInMedia} format
 * (video frames in the event's colour and a PCM tone, 16-bit mono 8000 Hz), a thumbnail a PNG of
 * the same colour. Only events with video_status 2 have a video.
 */
@Implements(className = "com.norvevia.web.StreamListLib", isInAndroidSdk = false)
public class ShadowStreamListLib {
    private static final String TAG = "StandInClipsServer";
    private static final int WIDTH = 320, HEIGHT = 180, FPS = 10, SECONDS = 4, SAMPLE_RATE = 8000;
    private static Server server;

    /**
     * Stops the loopback HTTP server and drops the state, so the next call rebuilds the events
     * from the data file, with times counted from that moment and a new port.
     */
    @Resetter
    public static synchronized void reset() {
        if (server != null && server.http != null) server.http.stop(0);
        server = null;
    }

    private static synchronized Server server() {
        if (server == null) server = new Server(StandInData.load());
        return server;
    }

    @Implementation
    protected void setDebugOn(boolean enable) {
    }

    @Implementation
    protected StreamListInfo getEventList(StreamListData req) {
        return server().eventList(req);
    }

    @Implementation
    protected StreamListInfo getEventVideoList(StreamListData req) {
        return server().videoList(req);
    }

    private static final class Event {
        String camera, cameraName, sessionId;
        long time;
        int event, subevent, videoStatus;
        String message;

        int colour() {
            return 0x303030 | (sessionId.hashCode() & 0xcfcfcf);
        }
    }

    private static final class Server {
        final JSONObject data;
        final String c2cDomain;
        final List<Event> events = new ArrayList<>();
        HttpServer http;

        Server(JSONObject data) {
            this.data = data;
            try {
                c2cDomain = data.getString("c2cDomain");
                long now = System.currentTimeMillis() / 1000;
                JSONArray list = data.getJSONArray("events");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.getJSONObject(i);
                    Event e = new Event();
                    e.camera = o.getString("camera");
                    e.cameraName = camera(e.camera).getString("name");
                    e.time = now - o.getLong("minutesAgo") * 60;
                    e.event = o.getInt("event");
                    e.subevent = o.getInt("subevent");
                    e.message = o.getString("message");
                    e.videoStatus = o.getInt("video_status");
                    e.sessionId = e.camera + "-" + e.time + "-" + i;
                    events.add(e);
                }
                Collections.sort(events, (x, y) -> Long.compare(y.time, x.time));
            } catch (JSONException e) {
                throw new IllegalStateException("standin-data.json: bad event data", e);
            }
        }

        private JSONObject camera(String id) throws JSONException {
            JSONArray cams = data.getJSONArray("cameras");
            for (int i = 0; i < cams.length(); i++) {
                if (cams.getJSONObject(i).getString("id").equalsIgnoreCase(id)) return cams.getJSONObject(i);
            }
            return null;
        }

        /** The request reaches this server only when its host names this machine. */
        private boolean reachable(StreamListData req) {
            String host = req.Host == null ? "" : req.Host;
            return host.equals("localhost") || host.equals("127.0.0.1")
                    || host.equals(data.optJSONObject("services").optJSONObject("streamlist").optString("host"));
        }

        synchronized StreamListInfo eventList(StreamListData req) {
            StreamListInfo info = new StreamListInfo();
            try {
                if (!reachable(req)) {
                    info.setState(1006);
                } else if (req.Page < 1 || req.Limit < 1) {
                    info.setState(400);
                } else {
                    long start = Long.parseLong(req.StartTime), end = Long.parseLong(req.EndTime);
                    List<Event> found = new ArrayList<>();
                    for (Event e : events) {
                        if (e.camera.equalsIgnoreCase(req.CamAccount) && e.time >= start && e.time <= end) found.add(e);
                    }
                    int pages = (found.size() + req.Limit - 1) / req.Limit;
                    if (req.Page > pages) {
                        info.setState(404);
                    } else {
                        JSONArray list = new JSONArray();
                        for (int i = (req.Page - 1) * req.Limit; i < Math.min(found.size(), req.Page * req.Limit); i++) {
                            list.put(item(found.get(i)));
                        }
                        info.setPageCount(pages);
                        info.setEventCount(found.size());
                        info.setData(new JSONObject().put("list", list).toString());
                        info.setState(200);
                    }
                }
            } catch (JSONException | IOException | NumberFormatException e) {
                Log.e(TAG, "getEventList", e);
                info.setState(400);
            }
            Log.d(TAG, "getEventList " + req.CamAccount + " page " + req.Page + " -> " + info.getState());
            return info;
        }

        private JSONObject item(Event e) throws JSONException, IOException {
            return new JSONObject().put("cam_account", e.camera).put("cam_domain", c2cDomain)
                    .put("cam_name", e.cameraName).put("event", e.event).put("event_time", e.time)
                    .put("message", e.message).put("session_id", e.sessionId).put("subevent", e.subevent)
                    .put("trigger_account", e.camera).put("trigger_branch", "").put("trigger_domain", c2cDomain)
                    .put("trigger_name", e.cameraName).put("video_status", e.videoStatus)
                    .put("thumb_url", new JSONArray().put(baseUrl() + "/thumbs/" + e.sessionId + ".png"));
        }

        synchronized StreamListInfo videoList(StreamListData req) {
            StreamListInfo info = new StreamListInfo();
            try {
                Event e = find(req.SessionId);
                if (!reachable(req)) {
                    info.setState(1006);
                } else if (e == null || !e.camera.equalsIgnoreCase(req.CamAccount)
                        || !String.valueOf(e.time).equals(req.EventTime) || e.videoStatus != 2) {
                    info.setState(404);
                } else {
                    JSONObject video = new JSONObject().put("video_url", baseUrl() + "/clips/" + e.sessionId + ".raw")
                            .put("video_time", String.valueOf(e.time));
                    info.setData(new JSONObject().put("list", new JSONArray().put(video)).toString());
                    info.setPageCount(1);
                    info.setEventCount(1);
                    info.setState(200);
                }
            } catch (JSONException | IOException ex) {
                Log.e(TAG, "getEventVideoList", ex);
                info.setState(503);
            }
            Log.d(TAG, "getEventVideoList " + req.SessionId + " -> " + info.getState());
            return info;
        }

        private synchronized Event find(String sessionId) {
            for (Event e : events) if (e.sessionId.equals(sessionId)) return e;
            return null;
        }

        private String baseUrl() throws IOException {
            if (http == null) {
                http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                http.createContext("/", this::serve);
                http.start();
            }
            return "http://127.0.0.1:" + http.getAddress().getPort();
        }

        /** GET /clips/{session}.raw or /thumbs/{session}.png. */
        private void serve(HttpExchange ex) throws IOException {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Event e = name.indexOf('.') < 0 ? null : find(name.substring(0, name.lastIndexOf('.')));
            byte[] body = null;
            if (e != null && path.equals("/clips/" + e.sessionId + ".raw") && e.videoStatus == 2) {
                body = clip(e);
            } else if (e != null && path.equals("/thumbs/" + e.sessionId + ".png")) {
                body = thumbnail(e);
            }
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                ex.sendResponseHeaders(200, body.length); // sets Content-Length
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            }
            ex.close();
        }

        /** Video frames in the event's colour with a tone whose pitch follows the event kind. */
        private static byte[] clip(Event e) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            StandInMedia.writeMagic(out, StandInMedia.RAW_MAGIC);
            int chunk = SAMPLE_RATE / FPS;
            double hz = 220.0 * (1 + e.event);
            for (int f = 0; f < FPS * SECONDS; f++) {
                int ms = f * 1000 / FPS;
                byte[] frame = StandInMedia.videoFrame(WIDTH, HEIGHT, f, e.colour());
                StandInMedia.writeRecord(out, StandInMedia.KIND_VIDEO, f % FPS == 0, ms, frame, 0, frame.length);
                byte[] pcm = new byte[chunk * 2];
                for (int s = 0; s < chunk; s++) {
                    short v = (short) (8000 * Math.sin(2 * Math.PI * hz * (f * chunk + s) / SAMPLE_RATE));
                    pcm[2 * s] = (byte) v;
                    pcm[2 * s + 1] = (byte) (v >> 8);
                }
                StandInMedia.writeRecord(out, StandInMedia.KIND_AUDIO, false, ms, pcm, 0, pcm.length);
            }
            out.flush();
            return bytes.toByteArray();
        }

        private static byte[] thumbnail(Event e) throws IOException {
            BufferedImage image = new BufferedImage(WIDTH / 2, HEIGHT / 2, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, e.colour());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        }
    }
}
