package com.norvevia.wifi;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.List;
import java.util.Locale;

/**
 * Joins a Wi-Fi network by SSID: saves a config for it, enables it with the other saved networks
 * disabled, and reports through Listener once the platform says the phone is on it. An attempt
 * that fails (refused, wrong key, or no connection within CONNECT_TIMEOUT_MS) is made again after
 * the retry interval, up to the retry times; then OnWiFiConnectFailed gets the last error.
 */
public class WiFiSetuper implements IWiFiSetuper {
    // debug
    private static final boolean DEBUG = true;

    private static final String TAG = WiFiSetuper.class.getSimpleName();

    /**
     * Negative results of connect and eraser, and the codes passed to OnWiFiConnectFailed.
     */
    public static final int ERROR_WIFI_DISABLED = -1;
    public static final int ERROR_ADD_NETWORK = -2;
    public static final int ERROR_ENABLE_NETWORK = -3;
    public static final int ERROR_AUTHENTICATING = -4;
    public static final int ERROR_TIMEOUT = -5;
    public static final int ERROR_REMOVE_NETWORK = -6;

    private static final int CONNECT_TIMEOUT_MS = 15000;

    private Activity mContext;
    private Listener mListener = null;
    private boolean mIsListening = false;

    private final WifiManager mWiFiManager;
    private final ConnectivityManager mConnectManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 1 is the code that the Wi-Fi setup screens match in onActivityResult for the write-settings
     * access on Android 6.0.
     */
    private int mPermissionRequestCode = 1;

    private int mRetryTime = 0;
    private int mRetryInterval = 0;

    // the network being joined; mTargetSSID is null while no connect is pending
    private String mTargetSSID = null;
    private int mTargetNetworkId = -1;
    private boolean mTargetHasKey = false;
    private int mAttempt = 0;

    public WiFiSetuper(Activity activity) {
        mContext = activity;
        mWiFiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mConnectManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public boolean isWiFiEnable() {
        return mWiFiManager.isWifiEnabled();
    }

    @Override
    public boolean isAndroid60() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * On Android 6.0 (API 23) alone, binding to the joined network needs the write-settings
     * access. From 6.0 on, the SSID of the joined network is read only with the location
     * permission (which the scan screen has already asked for).
     */
    @Override
    public boolean isHasRequestPermission() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M && !Settings.System.canWrite(mContext)) {
            return false;
        }
        if (isAndroid60() && mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    @Override
    public void setPermissionRequestCode(int requestCode) {
        if(DEBUG) Log.d(TAG, "setPermissionRequestCode (" + requestCode + ")");
        mPermissionRequestCode = requestCode;
    }

    private void requestPermission() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M && !Settings.System.canWrite(mContext)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + mContext.getPackageName()));
            mContext.startActivityForResult(intent, mPermissionRequestCode);
        } else if (isAndroid60()) {
            mContext.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, mPermissionRequestCode);
        }
    }

    /**
     * connect has already reported OnNoPermission when it asked, so a grant counts from the next
     * connect on.
     */
    @Override
    public void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == mPermissionRequestCode && grantResults.length > 0) {
            if(DEBUG) Log.d(TAG, "permission granted = " + (grantResults[0] == PackageManager.PERMISSION_GRANTED));
        }
    }

    @Override
    public int connect(@NonNull String ssid) {
        return connect(ssid, null, false);
    }

    @Override
    public int connect(@NonNull String ssid, boolean eraseOldConfig) {
        return connect(ssid, null, eraseOldConfig);
    }

    @Override
    public int connect(@NonNull String ssid, @Nullable String password) {
        return connect(ssid, password, false);
    }

    /**
     * A null or empty password joins an open network. Returns 0 when the outcome is left to the
     * Listener (OnWiFiConnected, OnWiFiConnectFailed, or OnNoPermission at once), else a negative
     * code.
     */
    @Override
    public int connect(@NonNull String ssid, @Nullable String password, boolean eraseOldConfig) {
        if(DEBUG) Log.d(TAG, "connect (" + ssid + "), eraseOldConfig = " + eraseOldConfig);
        if (!isWiFiEnable()) {
            return ERROR_WIFI_DISABLED;
        }
        if (!isHasRequestPermission()) {
            requestPermission();
            if (mListener != null) {
                mListener.OnNoPermission();
            }
            return 0;
        }
        if (eraseOldConfig) {
            int ret = eraser(ssid, false);
            if (ret < 0) {
                return ret;
            }
        }

        mTargetHasKey = password != null && !password.isEmpty();
        int networkId = mWiFiManager.addNetwork(createConfig(ssid, password));
        if (networkId < 0) {
            return ERROR_ADD_NETWORK;
        }
        mTargetSSID = ssid;
        mTargetNetworkId = networkId;
        mAttempt = 0;
        attempt();
        return 0;
    }

    private WifiConfiguration createConfig(String ssid, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (password == null || password.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (getCapability(ssid).getAuthorizationType() == WiFiCapability.AUTH_TYPE_WEP) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = "\"" + password + "\"";
        }
        return config;
    }

    /**
     * From the scan results when the network is in them; otherwise WPA2 with a key, open without.
     */
    private WiFiCapability getCapability(String ssid) {
        List<ScanResult> results = mWiFiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                if (ssid.equals(result.SSID) && result.capabilities != null) {
                    return WiFiCapability.parseWiFiCapabilities(result.capabilities);
                }
            }
        }
        return new WiFiCapability(mTargetHasKey ? WiFiCapability.AUTH_TYPE_WPA2 : WiFiCapability.AUTH_TYPE_NONE, WiFiCapability.ENC_TYPE_CCMP);
    }

    private void attempt() {
        if(DEBUG) Log.d(TAG, "attempt (" + mAttempt + ") to join " + mTargetSSID);
        if (mWiFiManager.enableNetwork(mTargetNetworkId, true) && mWiFiManager.reconnect()) {
            mHandler.postDelayed(mTimeoutRunnable, CONNECT_TIMEOUT_MS);
        } else {
            attemptFailed(ERROR_ENABLE_NETWORK);
        }
    }

    private void attemptFailed(int error) {
        mHandler.removeCallbacks(mTimeoutRunnable);
        if (mTargetSSID == null) {
            return;
        }
        if (mAttempt++ < mRetryTime) {
            mHandler.postDelayed(mRetryRunnable, mRetryInterval);
        } else {
            Log.e(TAG, "join " + mTargetSSID + " fail (" + error + ")");
            mTargetSSID = null;
            if (mListener != null) {
                mListener.OnWiFiConnectFailed(error);
            }
        }
    }

    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            attemptFailed(ERROR_TIMEOUT);
        }
    };

    private final Runnable mRetryRunnable = new Runnable() {
        @Override
        public void run() {
            if (mTargetSSID != null) {
                attempt();
            }
        }
    };

    /**
     * Called when Wi-Fi reports a connection: ends the pending connect if the phone is on its SSID.
     */
    private void checkConnected() {
        if (mTargetSSID == null) {
            return;
        }
        WifiInfo info = mWiFiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null || !mTargetSSID.equals(info.getSSID().replace("\"", ""))) {
            return;
        }
        mHandler.removeCallbacks(mTimeoutRunnable);
        mHandler.removeCallbacks(mRetryRunnable);
        WiFiCapability capability = getCapability(mTargetSSID);
        mTargetSSID = null;
        if (mListener != null) {
            mListener.OnWiFiConnected(info, capability.getAuthorizationType(), capability.getEncriptionType());
        }
    }

    /**
     * Removes every saved config of ssid. With keepCurrent, which is the clean-up when setup ends,
     * the other saved networks (which connect disabled) are enabled again, so the phone goes back
     * to the network it was on before. Returns the number of configs removed, or a negative code.
     */
    @Override
    public int eraser(@NonNull String ssid, boolean keepCurrent) {
        List<WifiConfiguration> configs = mWiFiManager.getConfiguredNetworks();
        if (configs == null) {
            return ERROR_WIFI_DISABLED;
        }
        String quoted = "\"" + ssid + "\"";
        int removed = 0;
        boolean removeFailed = false;
        for (WifiConfiguration config : configs) {
            if (quoted.equals(config.SSID)) {
                if (mWiFiManager.removeNetwork(config.networkId)) {
                    removed++;
                } else if (!keepCurrent) {
                    return ERROR_REMOVE_NETWORK;
                } else {
                    removeFailed = true;
                }
            } else if (keepCurrent) {
                mWiFiManager.enableNetwork(config.networkId, false);
            }
        }
        if (keepCurrent) {
            mWiFiManager.reconnect();
        }
        if(DEBUG) Log.d(TAG, "eraser (" + ssid + ") removed " + removed);
        return removeFailed ? ERROR_REMOVE_NETWORK : removed;
    }

    @Override
    public void setRetryTimeAndInterval(int retryTime, int intervalMS) {
        mRetryTime = retryTime;
        mRetryInterval = intervalMS;
    }

    /**
     * The broadcast address of the Wi-Fi network the phone is on (its own address with the host
     * bits set, from the DHCP info), which the setup talk is sent to. "" without a Wi-Fi address.
     */
    @Override
    public String getWiFiIpAddress() {
        DhcpInfo dhcp = mWiFiManager.getDhcpInfo();
        if (dhcp == null || dhcp.ipAddress == 0) {
            return "";
        }
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        // DhcpInfo keeps the first octet in the lowest byte.
        return String.format(Locale.US, "%d.%d.%d.%d", broadcast & 0xff, (broadcast >> 8) & 0xff,
                (broadcast >> 16) & 0xff, (broadcast >> 24) & 0xff);
    }

    /**
     * The receiver registered here is removed by stopListening, which may be called more than once.
     */
    @Override
    public void startListening(Activity activity, Listener listener) {
        mContext = activity;
        mListener = listener;

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        mContext.registerReceiver(mWiFiSetuperReceiver, filter);
        mIsListening = true;
    }

    /**
     * Also drops a pending connect, so no Listener call follows.
     */
    @Override
    public void stopListening() {
        mHandler.removeCallbacks(mTimeoutRunnable);
        mHandler.removeCallbacks(mRetryRunnable);
        mTargetSSID = null;
        if (mIsListening) {
            mIsListening = false;
            mContext.unregisterReceiver(mWiFiSetuperReceiver);
        }
    }

    private final BroadcastReceiver mWiFiSetuperReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(DEBUG) Log.d(TAG, "receive action (" + action + ")");
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // Same values as WiFiScanner.WIFI_STATE
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, Integer.MIN_VALUE);
                if (mListener == null) {
                    return;
                }
                if (WifiManager.WIFI_STATE_ENABLING == wifiState) {
                    mListener.OnWiFiStateChange(WiFiScanner.WIFI_STATE.WIFI_ENABLING);
                } else if (WifiManager.WIFI_STATE_ENABLED == wifiState) {
                    mListener.OnWiFiStateChange(WiFiScanner.WIFI_STATE.WIFI_ENABLED);
                } else if (WifiManager.WIFI_STATE_DISABLING == wifiState) {
                    mListener.OnWiFiStateChange(WiFiScanner.WIFI_STATE.WIFI_DISABLING);
                } else if (WifiManager.WIFI_STATE_DISABLED == wifiState) {
                    mListener.OnWiFiStateChange(WiFiScanner.WIFI_STATE.WIFI_DISABLED);
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info == null) {
                    info = mConnectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                }
                if (info != null && info.isConnected()) {
                    checkConnected();
                }
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
                    attemptFailed(ERROR_AUTHENTICATING);
                }
            }
        }
    };
}
