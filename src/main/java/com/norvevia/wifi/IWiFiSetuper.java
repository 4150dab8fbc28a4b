/*
 * Declares the operations of a Wi-Fi connector: connecting to an SSID with or without a password
 * and optionally erasing its old configuration, erasing a saved SSID, retry settings, reading the
 * Wi-Fi IP address and handling permissions. A nested listener receives connection outcomes.
 */
package com.norvevia.wifi;

import android.app.Activity;
import android.net.wifi.WifiInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface IWiFiSetuper {

    boolean isWiFiEnable();

    boolean isAndroid60();

    boolean isHasRequestPermission();

    void setPermissionRequestCode(int requestCode);

    /**
     * SmartEZSetupTask treats a negative return from connect or eraser as a failure.
     */
    int connect(@NonNull String ssid);

    int connect(@NonNull String ssid, boolean eraseOldConfig);

    int connect(@NonNull String ssid, @Nullable String password);

    int connect(@NonNull String ssid, @Nullable String password, boolean eraseOldConfig);

    int eraser(@NonNull String ssid, boolean keepCurrent);

    void setRetryTimeAndInterval(int retryTime, int intervalMS);

    String getWiFiIpAddress();

    void startListening(Activity activity, Listener listener);

    void stopListening();

    void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    interface Listener {

        void OnWiFiStateChange(int state);

        void OnWiFiConnected(WifiInfo wifiInfo, int authority, int encryption);

        void OnWiFiConnectFailed(int error_code);

        void OnNoPermission();
    }
}
