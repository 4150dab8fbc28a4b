/*
 * Runs one Wi-Fi setup task. First it connects the phone to a remote SSID. It then hands the local
 * SSID, the local password and a registered UID to SmartEZCommander over a DatagramSocket, and
 * reports the peer id, account and password that come back. start validates the UID, listens on a
 * new WiFiSetuper and begins connecting. The connect callback leads to connectSuccessAction, which
 * builds the SmartEZParam and starts the commander with this object as its response callback.
 * Success ends in onTaskResult and every failure in onTaskCancel with a negative code. Both erase
 * the remote SSID's saved config, stop listening and clear mIsStart.
 */
package com.norvevia.wifi;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.util.Log;

import com.norvevia.c2c.common.RConnectivityManager;
import com.norvevia.c2c.common.RDatagramSocket;
import com.norvevia.c2c.common.SmartEZCommander;
import com.norvevia.c2c.common.SmartEZParam;
import com.norvevia.ui.WaitDialog;

import example.iptnet.com.android_module_wifisetup.R;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class SmartEZSetupTask implements SmartEZCommander.ResponseCallback {
    private static final String TAG = SmartEZSetupTask.class.getSimpleName();

    /**
     * These are the error codes passed to Listener.onTaskCancel. Codes -5 to -10 come from
     * onResponseFail, and the rest come from the setup steps in this class.
     */
    public static final int WIFI_SETUP_NO_PERMISSION = -1;
    public static final int WIFI_SETUP_CONNECT_FAIL = -2;
    public static final int WIFI_SETUP_START_FAIL = -3;
    public static final int WIFI_SETUP_NO_NETWORK = -4;
    public static final int WIFI_SETUP_RESPONSE_FAIL = -5;
    public static final int WIFI_SETUP_DENY_FAIL = -6;
    public static final int WIFI_SETUP_INTERRUPTED_FAIL = -7;
    public static final int WIFI_SETUP_TIMEOUT_FAIL = -8;
    public static final int WIFI_SETUP_CMD_UNRECOGNIZED_FAIL = -9;
    public static final int WIFI_SETUP_CMD_MATCH_FAIL = -10;
    public static final int WIFI_SETUP_NO_ACCOUNT = -11;

    private Listener mListener;
    private Activity mActivity;
    private WaitDialog mWaitDialog;
    private WiFiSetuper mWiFiSetuper;
    private SmartEZCommander mCommander;

    private String mLocalSSID;
    private String mLocalPassWord;
    /**
     * Stored as given, without the ';' replacement applied to the SSIDs and passwords.
     */
    private String mRegisterUID;

    private String mRemoteSSID;
    private String mRemotePassWord;

    /**
     * True from an accepted start until onTaskResult or onTaskCancel runs. A start rejected for a
     * missing UID never sets it.
     */
    private boolean mIsStart = false;

    public SmartEZSetupTask(Activity activity, Listener listener) {
        this.mActivity = activity;
        this.mListener = listener;

        // The back key and outside touches can't close the dialog, so only the task's own code
        // closes it.
        mWaitDialog = new WaitDialog(mActivity, R.string.wifisetup_connect_dot3, R.string.wifisetup_wait_tips);
        mWaitDialog.setCancelable(false);
        mWaitDialog.setCanceledOnTouchOutside(false);

        mIsStart = false;
    }

    public boolean isStart(){
        return mIsStart;
    }

    protected void onTaskResult(String peerId, String peerAcc, String peerPwd) {
        // A failed erase is only logged, and the result still reaches the listener.
        int ret = mWiFiSetuper.eraser(mRemoteSSID, true);
        if(ret < 0){
            Log.e(TAG, "eraser WiFi("+mRemoteSSID+") config fail ("+ret+")");
        }
        if (mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
        mWiFiSetuper.stopListening();

        if(mListener != null){
            mListener.onTaskResult(peerId, peerAcc, peerPwd);
        }

        mIsStart = false;
    }

    /**
     * Unlike onTaskResult, this does not close the wait dialog. Every caller in this class
     * dismisses it itself, either before or after calling here.
     */
    protected void onTaskCancel(int error) {
        int ret = mWiFiSetuper.eraser(mRemoteSSID, true);
        if(ret < 0){
            Log.e(TAG, "eraser WiFi("+mRemoteSSID+") config fail ("+ret+")");
        }
        mWiFiSetuper.stopListening();

        if(mListener != null){
            mListener.onTaskCancel(error);
        }

        mIsStart = false;
    }

    public void start(String localSSID, String localPassWord, String remoteSSID, String remotePassWord, String registerUID) {
        // A null or empty UID ends the task at once with WIFI_SETUP_NO_ACCOUNT, before the
        // setuper, dialog or connection are touched.
        if(registerUID == null){
            Log.e(TAG, "no c2c account");
            if(mListener != null){
                mListener.onTaskCancel(WIFI_SETUP_NO_ACCOUNT);
            }
            return;
        }

        if(registerUID.isEmpty()){
            Log.e(TAG, "no c2c account");
            if(mListener != null){
                mListener.onTaskCancel(WIFI_SETUP_NO_ACCOUNT);
            }
            return;
        }

        mIsStart = true;

        // A new setuper is made on each start. requestPermissionsResult depends on it, so call
        // that method only after start.
        mWiFiSetuper = new WiFiSetuper(mActivity);
        mWiFiSetuper.setRetryTimeAndInterval(3, 500);
        // The listener is registered before connect is called, so the connect outcome is routed to
        // connectSuccessAction or connectFailAction.
        mWiFiSetuper.startListening(mActivity, new IWiFiSetuper.Listener() {
            @Override
            public void OnWiFiStateChange(int state) {
            }

            @Override
            public void OnWiFiConnected(WifiInfo wifiInfo, int authority, int encryption) {
                Log.e(TAG, "[DEBUG] OnWiFiConnected authType = " + authority + ", encType = " + encryption);
                mWiFiSetuper.stopListening();
                connectSuccessAction(wifiInfo, authority, encryption);
            }

            @Override
            public void OnWiFiConnectFailed(int error) {
                Log.e(TAG, "[DEBUG] OnWiFiConnectFailed error = " + error);
                connectFailAction(error);
            }

            @Override
            public void OnNoPermission() {
                if (mWaitDialog.isShowing()) {
                    mWaitDialog.dismiss();
                }
                onTaskCancel(WIFI_SETUP_NO_PERMISSION);
            }
        });

        mWaitDialog.setTitleText(R.string.wifisetup_connect_dot3);
        mWaitDialog.setContentText(R.string.wifisetup_wait_tips);
        mWaitDialog.show();

        // SSIDs and passwords go through the ';' replacement before use. The converted remote SSID
        // is also the one erased when the task ends.
        mLocalSSID = parseSpiltCode(localSSID);
        mLocalPassWord = parseSpiltCode(localPassWord);
        mRemoteSSID = parseSpiltCode(remoteSSID);
        mRemotePassWord = parseSpiltCode(remotePassWord);
        mRegisterUID = registerUID;

        Log.e(TAG, "[DEBUG] start connect");
        int ret = 0;
        // A null or empty remote password selects the overload without a password. Both calls pass
        // true to erase the old config.
        if(mRemotePassWord != null && !mRemotePassWord.isEmpty()){
            ret = mWiFiSetuper.connect(mRemoteSSID, mRemotePassWord, true);
        } else {
            ret = mWiFiSetuper.connect(mRemoteSSID, true);
        }
        Log.e(TAG, "[DEBUG] start connect end (" + ret + ")");
        // A negative result is an immediate failure: the dialog closes and the task cancels with
        // WIFI_SETUP_CONNECT_FAIL.
        if(ret < 0){
            Log.e(TAG, "connect target SSID fail("+ret+"), SSID("+mRemoteSSID+")");
            if (mWaitDialog.isShowing()) {
                mWaitDialog.dismiss();
            }
            mWiFiSetuper.stopListening();
            onTaskCancel(WIFI_SETUP_CONNECT_FAIL);
        }
    }

    /**
     * Returns null or empty input unchanged. Otherwise it encodes the text with the platform
     * charset and replaces every ';' byte (59) with byte 6, so "a;b" becomes 'a', byte 6, 'b'.
     */
    private String parseSpiltCode(String code) {
        String ret = code;
        if (code != null && !code.isEmpty()) {
            byte[] bCode = code.getBytes();
            for (int i = 0; i < bCode.length; i++) {
                if (bCode[i] == 59) { // ;
                    bCode[i] = 6;
                }
            }
            ret = new String(bCode);
        }
        return ret;
    }
    public void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        mWiFiSetuper.requestPermissionsResult(requestCode, permissions,grantResults);
    }

    private void connectSuccessAction(WifiInfo wifiInfo, int authority, int encryption) {
        Log.e(TAG, "[DEBUG] on connected");

        // The dialog updates are posted to the UI thread because this method runs from the
        // setuper's connect callback.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWaitDialog.setTitleText(R.string.wifisetup_set_dot3);
                mWaitDialog.setContentText(R.string.wifisetup_wait_tips);
            }
        });

        String broadcastIp = mWiFiSetuper.getWiFiIpAddress();
        // An empty address ends the task with WIFI_SETUP_NO_NETWORK.
        if (broadcastIp.isEmpty()) {
            Log.e(TAG, "get broadcast IP fail");
            onTaskCancel(WIFI_SETUP_NO_NETWORK);
            if (mWaitDialog.isShowing()) {
                mWaitDialog.dismiss();
            }
            return;
        }


        // The offset is in whole hours, so UTC+8 gives 8.
        int TimeZone = (int) getTimeZoneOffset();
        SmartEZParam param = new SmartEZParam(broadcastIp);

        param.setSenderUid(mRegisterUID);
        param.setTimeZone(TimeZone);

        param.setPeerSsid(mRemoteSSID);
        param.setWiFiSsid(mLocalSSID);
        param.setWiFiKey(mLocalPassWord);

        try {
            // If opening the UDP socket throws, the task cancels with WIFI_SETUP_START_FAIL. The
            // commander gets this object as its response callback.
            RDatagramSocket dgSocket = new RDatagramSocket(new DatagramSocket());
            RConnectivityManager cntman = new RConnectivityManager((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE));
            mCommander = new SmartEZCommander(dgSocket, cntman, 0, 0, param, 1000, 5, this);
        } catch (SocketException e) {
            e.printStackTrace();
            onTaskCancel(WIFI_SETUP_START_FAIL);
            if (mWaitDialog.isShowing()) {
                mWaitDialog.dismiss();
            }
            return;
        }

        // If the commander's start returns false, the task also cancels with
        // WIFI_SETUP_START_FAIL.
        boolean start = mCommander.start();
        if (!start) {
            Log.e(TAG, "start smart easy setup command fail");
            onTaskCancel(WIFI_SETUP_START_FAIL);
            if (mWaitDialog.isShowing()) {
                mWaitDialog.dismiss();
            }
        }
    }

    /**
     * The setuper's own error code is only logged by the caller, and the listener always gets
     * WIFI_SETUP_CONNECT_FAIL.
     */
    private void connectFailAction(int error) {
        Log.e(TAG, "[DEBUG] on connect fail");

        if (mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }

        onTaskCancel(WIFI_SETUP_CONNECT_FAIL);
    }

    /**
     * Uses the raw offset, so daylight saving is ignored, and TimeUnit.convert truncates toward
     * zero. UTC+5:30 is 19,800,000 ms and gives 5, while UTC-3:30 gives -3.
     */
    private long getTimeZoneOffset() {
        Calendar calendar = new GregorianCalendar();
        TimeZone timeZone = calendar.getTimeZone();
        int GMTOffset = timeZone.getRawOffset();

        return TimeUnit.HOURS.convert(GMTOffset, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onResponseSuccess(int eventSeq, int sockId, SmartEZParam params) {
        String peerID = params.getRspPeerId();
        String peerAcc = params.getRspPeerAcc();
        String peerPwd = params.getRspPeerPwd();
        onTaskResult(peerID, peerAcc, peerPwd);
    }

    @Override
    public void onResponseFail(int eventSeq, int sockId, SmartEZParam params, int reason) {
        // The dialog closes at once, and the reason mapping and cancel run later on the UI thread.
        if (mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int response = WIFI_SETUP_RESPONSE_FAIL;

                // Maps the commander's reason codes to this class's negative codes, so -32771
                // gives WIFI_SETUP_TIMEOUT_FAIL (-8). Any other reason stays
                // WIFI_SETUP_RESPONSE_FAIL (-5).
                switch (reason) {
                    case -32773:
                        response = WIFI_SETUP_CMD_MATCH_FAIL;
                        break;
                    case -32772:
                        response = WIFI_SETUP_CMD_UNRECOGNIZED_FAIL;
                        break;
                    case -32771:
                        response = WIFI_SETUP_TIMEOUT_FAIL;
                        break;
                    case -32770:
                        response = WIFI_SETUP_INTERRUPTED_FAIL;
                        break;
                    case -32769:
                        response = WIFI_SETUP_DENY_FAIL;
                        break;
                }

                onTaskCancel(response);
            }
        });
    }

    /**
     * onTaskCancel receives one of the WIFI_SETUP_ constants above.
     */
    public interface Listener {

        void onTaskResult(String peerId, String peerAcc, String peerPwd);

        void onTaskCancel(int error);

    }
}
