/*
 * Declares the calls an app makes to drive the C2C and CSBC layers through C2CContext: start-up
 * and shutdown, registration and logout, connections by target device uid, commands, audio,
 * notifications and service info. The nested callback types add no members; each one narrows a
 * handle's callback interface, so a listener of the nested type can be passed wherever the handle
 * expects its own callback, and C2CContext forwards it unchanged. Most methods return the int
 * result that the underlying handle reports.
 */
package com.norvevia.c2c.extension;

import com.norvevia.c2c.C2CHandle;
import com.norvevia.c2c.csbc.CSBCHandle;

public interface IC2CContext {
    /**
     * Empty extension of C2CHandle.ProtocolMessageCallback; C2CContext hands it to C2CHandle as
     * is.
     */
    public static interface ProtocolMessageCallback
            extends C2CHandle.ProtocolMessageCallback {
    }

    /**
     * The only nested type based on CSBCHandle; its objects go to CSBCHandle.setInfoCallback.
     */
    public static interface ServiceInfoCallback extends CSBCHandle.InfoCallback {

    }

    public static interface StreamCommandCallback
            extends C2CHandle.StreamCommandCallback {
    }

    public static interface MediaStreamCallback
            extends C2CHandle.MediaStreamCallback {
    }

    int audioPutInData(int lineId, byte[] ptAudio, int audioLen,
                       int sampleRate, int channelLayout, int audioCodecType,
                       int numOfDataBytesPerSample);

    int deinitialize();

    void enableVersion2();

    /**
     * The two fetchServiceInfo overloads map to different CSBCHandle.getServiceInfo forms; for the
     * three-argument one, C2CContext inserts a fixed third value before extra.
     */
    int fetchServiceInfo(String service, String user, String extra);

    int fetchServiceInfo(String region, String deviceId);

    String getRegistrationPassword(String targetDeviceUid);

    String getRegistrationUID(String deviceName, String deviceId);

    String getSDKVersion();

    /**
     * In C2CContext this returns 0 even when a handle fails, and so does deinitialize.
     */
    int initialize(String accessToken, String licenseKey, String appId);

    int refreshRegisterProcess();

    int rejectCurrentRequest(int lineId);

    int sendAlert(String deviceUid, int appRole, String token);

    int sendCommandByProtocol(String deviceUID, String identity,
                              String password, String command);

    int sendCommandByProtocolViaConnection(int lineId, String command);

    int sendCommandByRtp(int lineId, String identity, String password, boolean needReceipt);

    int setC2CNotification(String deviceUid, String deviceName, String token,
                           String deviceId, int deviceType, String appName);

    int setC2CNotification(String targetDeviceUid, String token,
                           int deviceType, String appName);

    void setMediaStreamCallback(MediaStreamCallback callback);

    int setNotification(String deviceId, String token, int deviceType,
                        String appName);

    int setNotification(String deviceId, String deviceName, String deviceUid,
                        String token, int deviceType, String appName);

    void setProtocolMessageCallback(ProtocolMessageCallback callback);

    void setServiceInfoCallback(ServiceInfoCallback callback);

    void setStreamCommandCallback(StreamCommandCallback callback);

    boolean showDebugMessage(boolean enable);

    int startConnection(String targetDeviceUid, String sourceAccessId,
                        String sourceAuthKey, String initiateMessage);

    /**
     * Takes the same arguments as startConnection; only the flag passed on to the handle differs.
     */
    int startConnectionEnforceRelay(String targetDeviceUid,
                                    String sourceAccessId, String sourceAuthKey,
                                    String initiateMessage);

    /**
     * C2CContext shuts down CSBC before logging out of C2C.
     */
    int startLogoutProcess();

    int startRegisterProcess(String server, String account, String uid);

    void stopAllMediaSession();

    int terminateConnection(int lineId);
}
