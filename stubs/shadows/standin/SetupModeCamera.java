package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a camera in Wi-Fi setup mode (a device): answers the SmartEZ
 * setup talk on UDP port 40960 of this machine (loopback). The cameras are those of
 * standin-data.json; each one's access point is named an AP name prefix (given to start, as the
 * app's R.array.wifisetup_array lists them) followed by its id.
 * <ul>
 * <li>{@code EZSETUP=seq;ch;uid;apSsid;homeSsid;homeKey;tzHours;} from a known camera's AP with a
 * home SSID and a key that is empty (open network) or a WPA key (8 to 63 characters): {@code EZSETUP_DONE=seq;ch;uid;apSsid;id@c2cDomain;auth_account;auth_password;} (its
 * peer id on the camera server), else
 * {@code EZSETUP_DENY=seq;ch;uid;apSsid;}, sent back to the sender.</li>
 * <li>{@code EZSETUP_DONE_ACK=seq;ch;uid;apSsid;}: no answer; the camera keeps the home network it
 * was given ({@link #homeNetwork}).</li>
 * </ul>
 * In SSIDs "%3B" and byte 6 stand for ';' (the app's escapes), in the key byte 6.
 */
public final class SetupModeCamera {
    public static final int PORT = 40960;

    private final String[] mApPrefixes;
    private final JSONArray mCameras;
    private final String mDomain;
    private final DatagramSocket mSocket;
    private final Thread mThread;
    private final Map<String, String[]> mOffered = new ConcurrentHashMap<>();
    private final Map<String, String[]> mHomeNetworks = new ConcurrentHashMap<>();

    private SetupModeCamera(String[] apPrefixes) throws SocketException {
        mApPrefixes = apPrefixes;
        try {
            JSONObject data = StandInData.load();
            mCameras = data.getJSONArray("cameras");
            mDomain = data.getString("c2cDomain");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        mThread = new Thread(this::serve, "SetupModeCamera");
        mThread.setDaemon(true);
    }

    /** Starts answering on port 40960; apPrefixes are the AP name prefixes (e.g. wifisetup_array). */
    public static SetupModeCamera start(String... apPrefixes) throws SocketException {
        SetupModeCamera camera = new SetupModeCamera(apPrefixes);
        camera.mThread.start();
        return camera;
    }

    public void stop() throws InterruptedException {
        mSocket.close();
        mThread.join(2000);
    }

    /** {homeSsid, homeKey, tzHours} that the camera with this id took (after the app's ack), or null. */
    public String[] homeNetwork(String cameraId) {
        return mHomeNetworks.get(cameraId);
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: SetupModeCamera <AP name prefix>...");
            System.exit(2);
        }
        SetupModeCamera camera = start(args);
        System.out.println("camera in setup mode on UDP port " + PORT);
        camera.mThread.join();
    }

    private void serve() {
        byte[] buf = new byte[1000];
        while (!mSocket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                mSocket.receive(packet);
                String reply = answer(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                if (reply != null) {
                    byte[] out = reply.getBytes(StandardCharsets.UTF_8);
                    mSocket.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                if (!mSocket.isClosed()) e.printStackTrace();
            }
        }
    }

    private String answer(String command) {
        int eq = command.indexOf('=');
        if (eq < 0) return null;
        String tag = command.substring(0, eq);
        String[] f = command.substring(eq + 1).split(";", -1);
        if (f.length < 4) return null;
        String echo = f[0] + ";" + f[1] + ";" + f[2] + ";" + f[3] + ";";
        String cameraId = cameraOf(unescape(f[3]));
        if ("EZSETUP".equals(tag) && f.length >= 7) {
            JSONObject camera = find(cameraId);
            String key = f[5].replace('\u0006', ';');
            if (camera == null || f[2].isEmpty() || unescape(f[4]).isEmpty()
                    || (!key.isEmpty() && (key.length() < 8 || key.length() > 63))) {
                return "EZSETUP_DENY=" + echo;
            }
            mOffered.put(cameraId, new String[]{unescape(f[4]), key, f[6]});
            return "EZSETUP_DONE=" + echo + cameraId + "@" + mDomain + ";" + camera.optString("auth_account") + ";"
                    + camera.optString("auth_password") + ";";
        }
        if ("EZSETUP_DONE_ACK".equals(tag) && cameraId != null && mOffered.containsKey(cameraId)) {
            mHomeNetworks.put(cameraId, mOffered.get(cameraId));
        }
        return null;
    }

    private static String unescape(String ssid) {
        return ssid.replace("%3B", ";").replace('\u0006', ';');
    }

    /** The id of the camera whose AP is apSsid, or null. */
    private String cameraOf(String apSsid) {
        for (String prefix : mApPrefixes) {
            if (apSsid.startsWith(prefix) && find(apSsid.substring(prefix.length())) != null) {
                return apSsid.substring(prefix.length());
            }
        }
        return null;
    }

    private JSONObject find(String id) {
        for (int i = 0; id != null && i < mCameras.length(); i++) {
            JSONObject camera = mCameras.optJSONObject(i);
            if (camera != null && id.equals(camera.optString("id"))) return camera;
        }
        return null;
    }
}
