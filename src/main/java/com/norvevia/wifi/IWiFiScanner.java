/*
 * Declares the operations of a Wi-Fi scanner: switching Wi-Fi on and off, filtering and excluding
 * scan results by marks, permission checks and request codes, scan frequency limits, and reading
 * results. A nested listener receives state changes, SSID lists with a filter mark, scan failures
 * and missing-permission notices.
 */
package com.norvevia.wifi;

import android.app.Activity;
import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.List;

public interface IWiFiScanner {

    boolean isWiFiEnable();

    void setWiFiEnable(boolean enable);

    boolean isWiFiConnected();

    void setFilterMarks(String[] marks);

    void setExcludeMarks(String[] marks);

    boolean startWiFiScan();

    boolean isAndroid60();

    boolean isHasRequestPermission();

    void setPermissionRequestCode(int requestCode);

    boolean isSSIDNeedAuth(int authority);

    void setFrequencyLimit(int scanLimit, int scanTimeoutSeconds);

    List<ScanResult> getScanResults();

    void startListening(Activity activity, WiFiScanner.Listener listener);

    void stopListening();

    void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    interface Listener {

        void OnWiFiStateChange(int state);

        void OnScanResult(ArrayList<String> ssid_list, String filter_mark);

        void OnScanFail();

        void OnNoPermission();
    }
}
