package com.norvevia.c2c;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import standin.StandInCamera;
import standin.StandInData;
import standin.StandInNotices;

/**
 * Stand-in for the camera connection SDK's C2C handle (a native peer-to-peer and relay library that
 * can't be had here). It plays the camera server and the cameras of stubs/data/standin-data.json:
 * registration and logout of the app's accounts, calls to a camera with its auth, protocol and
 * stream commands answered by a {@link StandInCamera} per camera, H.264-typed video frames and PCM
 * audio while a call is up, the app's microphone audio, and push registration per camera.
 * Every callback comes on the stand-in's own thread, a network round trip after the call that caused
 * it returned. {@link #initialize} starts afresh: cameras re-read, no account, no calls.
 */
public class C2CHandle {
    private static final String TAG = "C2CHandle(stand-in)";

    public static final int FRAME_TYPE_IDR = 2;
    private static final int FRAME_TYPE_P = 0;
    private static final int PAYLOAD_H264 = 35;
    private static final int PAYLOAD_PCM_8K = 4;
    private static final int STREAM_ACK = 129;
    private static final int STREAM_ERROR = 130;
    private static final int ERROR_NOT_READY = -1;
    private static final int ERROR_ARGUMENT = -2;
    /** A network round trip: every answer comes this long after the request. */
    private static final long LATENCY_MS = 30;
    private static final int VIDEO_INTERVAL_MS = 100;
    private static final int IDR_INTERVAL = 10;

    public interface ProtocolMessageCallback {
        Object receiveProtocolMessage(int lineId, int message, int subEvent, Bundle params);
    }

    public interface StreamCommandCallback {
        /** type 128 a command from the peer (the return is its ack), 129 ack, 130/131 send failure. */
        String receiveCommandStream(int lineId, int type, String tag, String msg);
    }

    public interface MediaStreamCallback {
        void receiveVideoStream(int lineId, byte[] buf, int size, int payloadType, int timestamp,
                                int timestampDeviation, int frameType, int payloadFrameId);

        void receiveAudioStream(int lineId, byte[] buf, int size, int payloadType, int timestamp,
                                int payloadFrameId);
    }

    /** Protocol message codes, named as ProtocolMessage names them. */
    public interface Message {
        int C2C_REGISTERING = 1;
        int C2C_REGISTER_AGAIN = 2;
        int C2C_REGISTER_DONE = 3;
        int C2C_REGISTER_FAIL = 4;
        int C2C_OUTGOING_ERROR = 6;
        int C2C_P2P_MODE = 10;
        int C2C_RELAY_MODE = 11;
        int C2C_RECV_404 = 12;
        int C2C_CALL_TERMINATED = 16;
        int C2C_COMMAND_ERROR = 21;
        int C2C_COMMAND_ACK = 22;
        int C2C_SETUP_DONE = 29;
        int C2C_SETUP_ERROR = 30;
        int C2C_LOGOUT_DONE = 51;
        int C2C_LOGOUT_FAIL = 52;
    }

    /** Sub-event codes, named as ProtocolMessage names them. */
    public interface SubEvent {
        int C2C_SUCCESS = 0;
        int C2C_UNAUTHORIZED = 2;
        int C2C_INVALID_ACCOUNT = 3;
        int C2C_REMOTE_UNREACHED = 9;
        int C2C_INVALID_ARGS = 18;
        int C2C_INVALID_STATE = 19;
        int C2C_BAD_FORMAT = 24;
    }

    /** One call: its camera is set once the camera accepted it. */
    private static final class Line {
        final int id;
        final String peerId;
        final String accessId;
        final String authKey;
        StandInCamera camera;
        ScheduledFuture<?> video;
        ScheduledFuture<?> audio;
        int videoFrames;
        int audioFrames;

        Line(int id, String peerId, String accessId, String authKey) {
            this.id = id;
            this.peerId = peerId;
            this.accessId = accessId;
            this.authKey = authKey;
        }
    }

    private static C2CHandle sInstance;

    private final SecureRandom mRandom = new SecureRandom();
    private ScheduledExecutorService mThread;
    private ProtocolMessageCallback mProtocolCallback;
    private StreamCommandCallback mStreamCallback;
    private MediaStreamCallback mMediaCallback;
    private boolean mDebug;
    private boolean mFastConnection;
    private String mDomain;
    private final Set<String> mAccounts = new HashSet<>();
    private final Map<String, StandInCamera> mCameras = new HashMap<>();
    private final Map<Integer, Line> mLines = new HashMap<>();
    /** The registered C2C account and its server, null while not registered. */
    private String mAccount;
    private String mServer;
    private int mNextId = 1;

    public static synchronized C2CHandle getInstance() {
        if (sInstance == null) sInstance = new C2CHandle();
        return sInstance;
    }

    /** C2CViewer passes (server, C2C account, password); the stand-in needs none of them here. */
    public synchronized int initialize(String accessToken, String licenseKey, String appId) {
        stop();
        mThread = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "C2C stand-in");
                thread.setDaemon(true);
                return thread;
            }
        });
        JSONObject data = StandInData.load();
        mDomain = data.optString("c2cDomain");
        JSONArray accounts = data.optJSONArray("accounts");
        for (int i = 0; accounts != null && i < accounts.length(); i++) {
            mAccounts.add(accounts.optJSONObject(i).optString("account").toLowerCase());
        }
        JSONArray cameras = data.optJSONArray("cameras");
        for (int i = 0; cameras != null && i < cameras.length(); i++) {
            if (!cameras.optJSONObject(i).optBoolean("online", true)) continue;
            StandInCamera camera = new StandInCamera(cameras.optJSONObject(i));
            mCameras.put(camera.getId(), camera);
        }
        return 0;
    }

    public synchronized int deInitialize() {
        stop();
        return 0;
    }

    private void stop() {
        if (mThread != null) mThread.shutdownNow();
        mThread = null;
        mProtocolCallback = null;
        mStreamCallback = null;
        mMediaCallback = null;
        mAccounts.clear();
        mCameras.clear();
        mLines.clear();
        mAccount = null;
        mFastConnection = false;
        StandInNotices.setAccount(null);
    }

    /** The service broker is its own stand-in (CSBCHandle); nothing to switch on here. */
    public void enableCSBCLib() {
    }

    /** With fast connection calls connect peer to peer (message 10), else through the relay (11). */
    public synchronized void setFastConnection(boolean on) {
        mFastConnection = on;
    }

    /** Protocol messages are the only event form of this stand-in. */
    public void enableVersion2() {
    }

    public synchronized boolean showDebugMessage(boolean on) {
        mDebug = on;
        return true;
    }

    public String getSDKVersion() {
        return "3.0.0 (stand-in)";
    }

    public synchronized void setProtocolMessageCallback(ProtocolMessageCallback callback) {
        mProtocolCallback = callback;
    }

    public synchronized void setStreamCommandCallback(StreamCommandCallback callback) {
        mStreamCallback = callback;
    }

    public synchronized void setMediaStreamCallback(MediaStreamCallback callback) {
        mMediaCallback = callback;
    }

    // ------------------------------------------------------------------ registration

    /** uid is the user's password as C2CViewer passes it; the account server, not this one, checks it. */
    public synchronized int startRegisterProcess(final String server, final String account, String uid) {
        if (mThread == null) return ERROR_NOT_READY;
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(account) || TextUtils.isEmpty(uid)) return ERROR_ARGUMENT;
        later(new Runnable() {
            @Override
            public void run() {
                register(server, account, false);
            }
        });
        return 0;
    }

    public synchronized int refreshRegisterProcess() {
        if (mThread == null || mAccount == null) return ERROR_NOT_READY;
        final String server = mServer;
        final String account = mAccount;
        later(new Runnable() {
            @Override
            public void run() {
                register(server, account, true);
            }
        });
        return 0;
    }

    /** account is "<e-mail with @ as $>@<domain>~<branch>": the domain must be this server's, the e-mail a listed account. */
    private void register(String server, String account, boolean again) {
        send(0, again ? Message.C2C_REGISTER_AGAIN : Message.C2C_REGISTERING, SubEvent.C2C_SUCCESS, new Bundle());
        int at = account.lastIndexOf('@');
        int tilde = account.indexOf('~', at + 1);
        String email = at > 0 && tilde > at + 1 && tilde < account.length() - 1 ? account.substring(0, at).replace('$', '@') : null;
        boolean known;
        synchronized (this) {
            known = email != null && server.equalsIgnoreCase(mDomain)
                    && server.equalsIgnoreCase(account.substring(at + 1, tilde)) && mAccounts.contains(email.toLowerCase());
            mAccount = known ? account : null;
            mServer = known ? server : null;
        }
        StandInNotices.setAccount(known ? email : null);
        if (known) {
            send(0, Message.C2C_REGISTER_DONE, SubEvent.C2C_SUCCESS, params("peerId", account, "token", token()));
        } else {
            send(0, Message.C2C_REGISTER_FAIL, SubEvent.C2C_INVALID_ACCOUNT, new Bundle());
        }
    }

    /** Ends the registration and every call; message 51, or 52 when nothing was registered. */
    public synchronized int startLogoutProcess() {
        if (mThread == null) return ERROR_NOT_READY;
        final boolean registered = mAccount != null;
        mAccount = null;
        StandInNotices.setAccount(null);
        for (Line line : mLines.values()) stopMedia(line);
        mLines.clear();
        later(new Runnable() {
            @Override
            public void run() {
                send(0, registered ? Message.C2C_LOGOUT_DONE : Message.C2C_LOGOUT_FAIL,
                        registered ? SubEvent.C2C_SUCCESS : SubEvent.C2C_INVALID_STATE, new Bundle());
            }
        });
        return 0;
    }

    public String getRegistrationUID(String deviceName, String deviceId) {
        return Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE) + deviceName + "@" + deviceId;
    }

    public String getRegistrationPassword(String uid) {
        return uid == null ? "" : Integer.toHexString(uid.hashCode() ^ 0x5f3759df);
    }

    // ------------------------------------------------------------------ calls

    public int startConnection(String targetUid, String accessId, String authKey, String initiateMessage) {
        return startConnection(targetUid, accessId, authKey, initiateMessage, false);
    }

    /** Returns the line id; the camera's answer follows: 10/11 connected, 12 unknown camera, 6 (sub 2) wrong auth. */
    public synchronized int startConnection(String targetUid, String accessId, String authKey,
                                            String initiateMessage, final boolean enforceRelay) {
        if (mThread == null || mAccount == null) return ERROR_NOT_READY;
        if (TextUtils.isEmpty(targetUid)) return ERROR_ARGUMENT;
        final Line line = new Line(mNextId++, targetUid, accessId, authKey);
        mLines.put(line.id, line);
        later(new Runnable() {
            @Override
            public void run() {
                connect(line, enforceRelay);
            }
        });
        return line.id;
    }

    private void connect(Line line, boolean enforceRelay) {
        int message;
        int subEvent = SubEvent.C2C_SUCCESS;
        synchronized (this) {
            if (mLines.get(line.id) != line) return; // terminated before the camera answered
            StandInCamera camera = camera(line.peerId);
            if (camera == null) {
                message = Message.C2C_RECV_404;
                subEvent = SubEvent.C2C_REMOTE_UNREACHED;
            } else if (!camera.checkAuth(line.accessId, line.authKey)) {
                message = Message.C2C_OUTGOING_ERROR;
                subEvent = SubEvent.C2C_UNAUTHORIZED;
            } else {
                message = enforceRelay || !mFastConnection ? Message.C2C_RELAY_MODE : Message.C2C_P2P_MODE;
                line.camera = camera;
            }
            if (line.camera == null) mLines.remove(line.id);
        }
        send(line.id, message, subEvent, params("peerId", line.peerId));
        if (line.camera != null) startMedia(line);
    }

    /** Ends a call; message 16 follows, after which the camera can be called again. */
    public synchronized int terminateConnection(int lineId) {
        Line line = mLines.remove(lineId);
        if (line == null) return ERROR_ARGUMENT;
        end(line);
        return 0;
    }

    /** No camera calls the app here, so the only lines are the app's own calls. */
    public int rejectCurrentRequest(int lineId) {
        return terminateConnection(lineId);
    }

    public synchronized void stopAllMediaSession() {
        for (Line line : new ArrayList<>(mLines.values())) end(line);
        mLines.clear();
    }

    private void end(final Line line) {
        stopMedia(line);
        if (line.camera != null) line.camera.callEnded();
        later(new Runnable() {
            @Override
            public void run() {
                send(line.id, Message.C2C_CALL_TERMINATED, SubEvent.C2C_SUCCESS, params("peerId", line.peerId));
            }
        });
    }

    // ------------------------------------------------------------------ media

    private synchronized void startMedia(final Line line) {
        if (mLines.get(line.id) != line || mThread == null) return;
        line.video = mThread.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                sendVideo(line);
            }
        }, 0, VIDEO_INTERVAL_MS, TimeUnit.MILLISECONDS);
        line.audio = mThread.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                sendAudio(line);
            }
        }, 0, StandInCamera.AUDIO_FRAME_MS, TimeUnit.MILLISECONDS);
    }

    private void stopMedia(Line line) {
        if (line.video != null) line.video.cancel(false);
        if (line.audio != null) line.audio.cancel(false);
    }

    private void sendVideo(Line line) {
        MediaStreamCallback callback;
        byte[] frame;
        int n;
        synchronized (this) {
            if (mLines.get(line.id) != line || mMediaCallback == null) return;
            callback = mMediaCallback;
            n = line.videoFrames++;
            frame = line.camera.videoFrame(n);
        }
        try {
            callback.receiveVideoStream(line.id, frame, frame.length, PAYLOAD_H264, n * VIDEO_INTERVAL_MS,
                    VIDEO_INTERVAL_MS, n % IDR_INTERVAL == 0 ? FRAME_TYPE_IDR : FRAME_TYPE_P, n);
        } catch (RuntimeException e) {
            Log.e(TAG, "receiveVideoStream threw", e);
        }
    }

    private void sendAudio(Line line) {
        MediaStreamCallback callback;
        byte[] pcm;
        int n;
        synchronized (this) {
            if (mLines.get(line.id) != line || mMediaCallback == null) return;
            callback = mMediaCallback;
            n = line.audioFrames++;
            pcm = line.camera.audioFrame(n);
        }
        try {
            callback.receiveAudioStream(line.id, pcm, pcm.length, PAYLOAD_PCM_8K, n * StandInCamera.AUDIO_FRAME_MS, n);
        } catch (RuntimeException e) {
            Log.e(TAG, "receiveAudioStream threw", e);
        }
    }

    /**
     * The app's microphone audio for a call (C2CViewer passes timestamp, frame id, 64 and the payload
     * code in the last four places); the camera takes it only while its remote playback is on.
     */
    public synchronized int audioPutInData(int lineId, byte[] data, int len, int sampleRate, int channelLayout,
                                           int audioCodecType, int bytesPerSample) {
        Line line = mLines.get(lineId);
        if (data == null || len < 0 || len > data.length) return ERROR_ARGUMENT;
        return line != null && line.camera != null && line.camera.play(data, len) ? 0 : ERROR_NOT_READY;
    }

    // ------------------------------------------------------------------ commands

    /** Returns the protocol id; message 22 (ack text in "msg") or 21 (sub-event = why) follows with it as line id. */
    public synchronized int sendCommandByProtocol(final String uid, final String identity, final String password,
                                                  final String command) {
        if (mThread == null || mAccount == null) return ERROR_NOT_READY;
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(command)) return ERROR_ARGUMENT;
        final int id = mNextId++;
        later(new Runnable() {
            @Override
            public void run() {
                answer(id, uid, identity, password, command);
            }
        });
        return id;
    }

    public synchronized int sendCommandByProtocolViaConnection(int lineId, final String command) {
        final Line line = mLines.get(lineId);
        if (line == null || line.camera == null) return ERROR_NOT_READY;
        if (TextUtils.isEmpty(command)) return ERROR_ARGUMENT;
        final int id = mNextId++;
        later(new Runnable() {
            @Override
            public void run() {
                answer(id, line.peerId, line.accessId, line.authKey, command);
            }
        });
        return id;
    }

    private void answer(int id, String peerId, String identity, String password, String command) {
        String reply = null;
        int subEvent;
        synchronized (this) {
            StandInCamera camera = camera(peerId);
            if (camera == null) {
                subEvent = SubEvent.C2C_REMOTE_UNREACHED;
            } else if (!camera.checkAuth(identity, password)) {
                subEvent = SubEvent.C2C_UNAUTHORIZED;
            } else {
                reply = camera.answerCommand(command);
                subEvent = SubEvent.C2C_BAD_FORMAT;
            }
        }
        if (reply != null) {
            send(id, Message.C2C_COMMAND_ACK, SubEvent.C2C_SUCCESS, params("peerId", peerId, "msg", reply));
        } else {
            send(id, Message.C2C_COMMAND_ERROR, subEvent, params("peerId", peerId));
        }
    }

    /** A stream command over a connected call; the camera's ack (129) or a failure (130) follows. */
    public synchronized int sendCommandByRtp(final int lineId, final String tag, final String message,
                                             final boolean needReceipt) {
        final Line line = mLines.get(lineId);
        if (line == null || line.camera == null) return ERROR_NOT_READY;
        if (TextUtils.isEmpty(tag)) return ERROR_ARGUMENT;
        later(new Runnable() {
            @Override
            public void run() {
                String reply;
                StreamCommandCallback callback;
                synchronized (C2CHandle.this) {
                    if (mLines.get(lineId) != line) return;
                    reply = line.camera.answerStreamCommand(tag, message);
                    callback = mStreamCallback;
                }
                if (callback == null || !needReceipt) return;
                try {
                    callback.receiveCommandStream(lineId, reply != null ? STREAM_ACK : STREAM_ERROR, tag,
                            reply != null ? reply : message);
                } catch (RuntimeException e) {
                    Log.e(TAG, "receiveCommandStream threw", e);
                }
            }
        });
        return 0;
    }

    // ------------------------------------------------------------------ push notifications

    public int setNotification(String deviceId, String token, int deviceType, String appName) {
        return setUpNotification(token, deviceId, null, null);
    }

    /** Called with (token, camera id, auth account, auth password, type, app) whatever the names. */
    public int setNotification(String deviceId, String deviceName, String deviceUid, String token, int deviceType,
                               String appName) {
        return setUpNotification(deviceId, deviceName, deviceUid, token);
    }

    public int setC2CNotification(String targetDeviceUid, String token, int deviceType, String appName) {
        return setUpNotification(token, targetDeviceUid, null, null);
    }

    /** Called with (token, camera id, auth account, auth password, type, app) whatever the names. */
    public int setC2CNotification(String deviceUid, String deviceName, String token, String deviceId, int deviceType,
                                  String appName) {
        return setUpNotification(deviceUid, deviceName, token, deviceId);
    }

    /** The camera takes the push token when the auth is its own: message 29, else 30 (sub-event = why). */
    private synchronized int setUpNotification(final String token, final String peerId, final String account,
                                               final String password) {
        if (mThread == null || mAccount == null) return ERROR_NOT_READY;
        final int id = mNextId++;
        later(new Runnable() {
            @Override
            public void run() {
                int subEvent;
                synchronized (C2CHandle.this) {
                    StandInCamera camera = camera(peerId);
                    subEvent = camera == null ? SubEvent.C2C_REMOTE_UNREACHED
                            : !camera.checkAuth(account, password) ? SubEvent.C2C_UNAUTHORIZED
                            : TextUtils.isEmpty(token) ? SubEvent.C2C_INVALID_ARGS : SubEvent.C2C_SUCCESS;
                }
                send(id, subEvent == SubEvent.C2C_SUCCESS ? Message.C2C_SETUP_DONE : Message.C2C_SETUP_ERROR,
                        subEvent, params("peerId", peerId));
            }
        });
        return id;
    }

    /** No camera listens for alerts from the app; the server takes them while registered. */
    public synchronized int sendAlert(String deviceUid, int appRole, String token) {
        return mAccount == null ? ERROR_NOT_READY : mNextId++;
    }

    // ------------------------------------------------------------------ helpers

    /** A camera of this server by peer id "<id>@<domain>" (a bare id also does). */
    private StandInCamera camera(String peerId) {
        if (peerId == null) return null;
        int at = peerId.indexOf('@');
        if (at >= 0 && !peerId.substring(at + 1).equalsIgnoreCase(mDomain)) return null;
        return mCameras.get(at >= 0 ? peerId.substring(0, at) : peerId);
    }

    private void later(Runnable runnable) {
        if (mThread != null) mThread.schedule(runnable, LATENCY_MS, TimeUnit.MILLISECONDS);
    }

    private void send(int lineId, int message, int subEvent, Bundle params) {
        ProtocolMessageCallback callback;
        synchronized (this) {
            callback = mProtocolCallback;
            if (mDebug) Log.d(TAG, "message " + message + "/" + subEvent + " line " + lineId + " " + params);
        }
        if (callback == null) return;
        try {
            callback.receiveProtocolMessage(lineId, message, subEvent, params);
        } catch (RuntimeException e) {
            Log.e(TAG, "receiveProtocolMessage threw", e);
        }
    }

    private static Bundle params(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        return bundle;
    }

    private String token() {
        return Long.toHexString(mRandom.nextLong()) + Long.toHexString(mRandom.nextLong());
    }
}
