/*
 * Exposes the C2C and CSBC library handles behind one IC2CContext object: most methods pass their
 * arguments to C2CHandle and return its result, while service-info fetching and its callback go to
 * CSBCHandle. The object comes from getInstance, and each handle is looked up through its own
 * getInstance on every call rather than stored. initialize brings both handles up in order: it
 * starts C2C, turns on the CSBC library, starts CSBC with a logging callback, and enables fast
 * connection only if CSBC came up. Logout and deinitialize tear CSBC down alongside C2C.
 */
package com.norvevia.c2c.extension;

import android.util.Log;

import com.norvevia.c2c.C2CHandle;
import com.norvevia.c2c.csbc.CSBCHandle;

/**
 * This the singleton class that implements the C2C interface.
 *
 */
public class C2CContext implements IC2CContext {

	private static final String TAG = "C2CConnectionHandler";
	private static final boolean DEBUG = true;

	private boolean mIsC2CListenerSet = false;

	/**
	 * Holds the single instance created lazily by getInstance; being static, it is shared by every
	 * caller in the process.
	 */
	private static IC2CContext mInstance = null;

	/**
	 * Private so that instances come only from getInstance.
	 */
	private C2CContext() {
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static IC2CContext getInstance() {
		if( mInstance == null )
			mInstance = new C2CContext();
		return mInstance;
	}

	/**
	 * Fetched fresh on every use instead of cached in a field, so this class keeps no reference to
	 * either handle.
	 */
	private C2CHandle getC2CHandle() {
		return C2CHandle.getInstance();
	}

	private CSBCHandle getCSBCHandle() {
		return CSBCHandle.getInstance();
	}

	@Override
	public int initialize(String accessToken, String licenseKey, String appId ) {
		int ret = 0;
		ret = getC2CHandle().initialize(accessToken, licenseKey, appId );
		// A C2C failure is only logged; the steps below still run.
		if( ret < 0 ){
			Log.e(TAG, "c2c initailize failed. ret=" + ret);
		}
		// The CSBC library is enabled before CSBC is initialized, even when C2C initialization
		// failed.
		getC2CHandle().enableCSBCLib();
		// ret is overwritten here, so the branch below depends only on the CSBC result.
		ret = getCSBCHandle().initialize(onInfoCallback);
		if( ret < 0 ){
			Log.e(TAG, "CSBC initailize failed. ret=" + ret);
		}
		// Fast connection is switched on only when CSBC initialization succeeds; for example, if
		// C2C returns -3 and CSBC returns 0, the C2C error is logged and fast connection is still
		// enabled.
		if( ret >= 0 ){
			Log.d(TAG, "initialize >> setFastConnection");
			getC2CHandle().setFastConnection(true);
		}
		// Returns 0 in every case, so failures of either handle show up only in the log.
		return 0;
	}

	/**
	 * Handed to CSBCHandle in initialize; as an instance field it is already set once the
	 * constructor finishes, even though it is declared after initialize. It only writes each
	 * InfoCB to the debug log.
	 */
	private final CSBCHandle.InfoCallback onInfoCallback = new CSBCHandle.InfoCallback() {
		@Override
		public void onInfoCallback(CSBCHandle.InfoCB infoCB) {
			Log.d(TAG, "infoCB=\n" + infoCB.toString());
		}
	};

    @Override
	public int deinitialize() {
		int ret = 0;
		ret = getC2CHandle().deInitialize();
		// A C2C failure is logged and CSBC is still torn down; the method returns 0 either way.
		if( ret < 0 ){
			Log.e(TAG, "c2c deinitialized failed ret=" + ret);
		}
		getCSBCHandle().deInitialize();
		return 0;
	}

    @Override
	public void setServiceInfoCallback(ServiceInfoCallback callback) {
		// ServiceInfoCallback extends CSBCHandle.InfoCallback, so the caller's object is passed
		// through unchanged.
		getCSBCHandle().setInfoCallback(callback);
	}

    @Override
	public void enableVersion2() {
		getC2CHandle().enableVersion2();
	}

    @Override
	public void setProtocolMessageCallback(ProtocolMessageCallback callback) {
		getC2CHandle().setProtocolMessageCallback(callback);
	}

    @Override
	public boolean showDebugMessage(boolean enable) {
		return getC2CHandle().showDebugMessage(enable);
	}

    @Override
	public void setStreamCommandCallback(StreamCommandCallback callback) {
		getC2CHandle().setStreamCommandCallback(callback);
	}

    @Override
	public void setMediaStreamCallback(MediaStreamCallback callback) {
		getC2CHandle().setMediaStreamCallback(callback);
	}

    @Override
	public int startRegisterProcess(String server, String account, String uid) {
		return getC2CHandle().startRegisterProcess(server, account, uid);
	}

	@Override
	public int startLogoutProcess() {
		// Stop service server first
		getCSBCHandle().deInitialize();
		// The result is that of the C2C logout; the outcome of the CSBC teardown is not checked.
		return getC2CHandle().startLogoutProcess();
	}

	@Override
	public int refreshRegisterProcess() {
		return getC2CHandle().refreshRegisterProcess();
	}

    @Override
	public int startConnection(String targetDeviceUid, String sourceAccessId, String sourceAuthKey, String initiateMessage ) {
		return getC2CHandle().startConnection(targetDeviceUid, sourceAccessId, sourceAuthKey, initiateMessage );
	}

    @Override
	public int startConnectionEnforceRelay(String targetDeviceUid, String sourceAccessId, String sourceAuthKey, String initiateMessage) {
		int ret = 0;
		// Same call as startConnection with a trailing true added; that extra argument is the only
		// difference.
		ret = getC2CHandle().startConnection(targetDeviceUid, sourceAccessId, sourceAuthKey, initiateMessage, true);
		return ret;
	}

	@Override
	public int audioPutInData(int lineId, byte[] ptAudio, int audioLen, int sampleRate, int channelLayout, int audioCodecType,
							  int numOfDataBytesPerSample) {
		return getC2CHandle().audioPutInData(lineId, ptAudio, audioLen, sampleRate, channelLayout, audioCodecType,
				numOfDataBytesPerSample);
	}

	@Override
	public int sendCommandByProtocolViaConnection( int lineId, String command ) {
		return getC2CHandle().sendCommandByProtocolViaConnection(lineId, command);
	}

    @Override
	public int sendCommandByProtocol(String deviceUID, String identity, String password, String command) {
		return getC2CHandle().sendCommandByProtocol( deviceUID, identity, password, command );
	}

    @Override
	public int sendCommandByRtp( int lineId, String identity, String password, boolean needReceipt ){
		return getC2CHandle().sendCommandByRtp(lineId, identity, password, needReceipt);
	}

    @Override
	public void stopAllMediaSession() {
		getC2CHandle().stopAllMediaSession();
	}
	@Override
	public int rejectCurrentRequest(int lineId) {
		return getC2CHandle().rejectCurrentRequest(lineId);
	}

	@Override
	public int terminateConnection( int lineId ){
		return getC2CHandle().terminateConnection(lineId);
	}

	@Override
	public String getRegistrationPassword( String targetDeviceUid ) {
		return getC2CHandle().getRegistrationPassword(targetDeviceUid);
	}

    @Override
	public String getRegistrationUID( String deviceName, String deviceId ) {
		return getC2CHandle().getRegistrationUID(deviceName, deviceId);
	}

    @Override
	public int fetchServiceInfo( String service, String user, String extra) {
		// The third argument is the four-character string "null", not a null reference.
		return getCSBCHandle().getServiceInfo( service, user, "null", extra );
	}

	@Override
	public int fetchServiceInfo(String region, String deviceId) {
		// This two-argument form goes to a different CSBCHandle overload, taking a region and a
		// device id.
		return getCSBCHandle().getServiceInfo( region, deviceId );
	}

	@Override
	public int setNotification(String deviceId, String token, int deviceType, String appName ) {
		return getC2CHandle().setNotification( deviceId, token, deviceType, appName );
	}

    @Override
    public int setNotification(String deviceId, String deviceName, String deviceUid, String token, int deviceType, String appName) {
        return getC2CHandle().setNotification(deviceId, deviceName, deviceUid, token, deviceType, appName);
    }

    @Override
    public int setC2CNotification(String targetDeviceUid, String token, int deviceType, String appName ){
        return getC2CHandle().setC2CNotification( targetDeviceUid, token, deviceType, appName );
    }

    @Override
    public int setC2CNotification(String deviceUid, String deviceName, String token, String deviceId, int deviceType, String appName) {
		return getC2CHandle().setC2CNotification( deviceUid, deviceName, token, deviceId, deviceType, appName );
    }

	@Override
	public int sendAlert(String deviceUid, int appRole, String token) {
		return getC2CHandle().sendAlert( deviceUid, appRole, token );
	}

	@Override
	public String getSDKVersion() {
		return getC2CHandle().getSDKVersion();
	}
}
