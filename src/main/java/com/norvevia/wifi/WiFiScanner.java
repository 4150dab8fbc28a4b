/*
 * Scans for nearby Wi-Fi networks for an Activity and reports the chosen SSIDs through a Listener.
 * startListening must run first: it fetches the system managers and registers the receiver whose
 * callbacks drive everything else. A scan-results broadcast leads to a location-permission check,
 * then checkScanResult keeps results inside the frequency window that contain a filter mark and no
 * exclude mark. The kept results fill mSSIDList and mScanResults in matching order. mIsScaning is
 * set by startScan calls and cleared when results arrive; it decides whether Wi-Fi turning off is
 * reported as a failed scan.
 */
package com.norvevia.wifi;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class WiFiScanner implements IWiFiScanner
{
    // debug
    private static final boolean DEBUG = true;

    private static final String TAG = WiFiScanner.class.getSimpleName();

    /**
     * The activity is used for system services, runtime permission checks, the denial toast,
     * finishing and posting results to the UI thread.
     */
    private Activity mContext = null;

    // listener
    private Listener mListener = null;
    /**
     * Most callbacks arrive on the receiver's thread, but OnScanResult is posted through
     * runOnUiThread.
     */
    public interface Listener {
        void OnWiFiStateChange(int state);
        void OnStartScan();
        void OnScanResult( ArrayList<String> ssidList, String currentSSID);
        void OnScanFail();
        void OnNoPermission();
    }

    // wifi manager
    private WifiManager mWiFiManager = null;

    // connectivity manager
    private  ConnectivityManager mConnectManager = null;

    /**
     * Must match the code the activity later passes to requestPermissionsResult, or the grant is
     * ignored.
     */
    private int mPermissionRequestCode = 0;

    // scan result
    private List<ScanResult> mScanResults = new ArrayList<ScanResult>();

    // filter & exclude marks
    private String mFilterMarks[];
    /**
     * A null or empty array disables that filter.
     */
    private String mExcludeMarks[];

    // frquency
    private int mMaxFrequency = 2500;
    /**
     * Both bounds are exclusive, so with 2400 and 2500 a 2412 MHz result is kept while 2400 or
     * 5180 is dropped.
     */
    private int mMinFrequency = 2400;

    /**
     * Entries stay in the same order as mScanResults, so an index from this list works with
     * isSSIDNeedAuth.
     */
    private ArrayList<String> mSSIDList = new ArrayList<String>();

    /**
     * True from a successful startScan until the next results broadcast.
     */
    private boolean mIsScaning = false;

    /**
     * Must be called before any other method, because the managers and listener stay null until
     * here.
     */
    @Override
    public void startListening(Activity context , Listener listener) {
        // record context & result handler
        mContext = context;
        // get wifi manager & start listen wifi receiver
        mWiFiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mConnectManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        mListener = listener;

        // register wifi receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // The same receiver handles both actions; stopListening unregisters it and must only
        // follow this call.
        mContext.registerReceiver(mWiFiScannerReceiver, filter);
    }

    @Override
    public void stopListening() {
        // unregister wifi receiver
        mContext.unregisterReceiver(mWiFiScannerReceiver);
    }

    @Override
    public void setPermissionRequestCode(int code) {
        if(DEBUG) Log.e(TAG, "setPermissionRequestCode (" + code+ ")");
        mPermissionRequestCode = code;
    }

    @Override
    public void setFrequencyLimit(int frequencyMin, int frequencyMax) {
        if(DEBUG) Log.d(TAG, "setFrequencyLimit (" + frequencyMin + " ~ " + frequencyMax + ")");
        mMinFrequency = frequencyMin;
        mMaxFrequency = frequencyMax;
    }


    /**
     * check if the operation system is Android 6.0 or later.
     *
     * @return return true if the operation system is Android 6.0 or later.
     */
    @Override
    public boolean isAndroid60() {
        // Also decides whether a runtime location grant is needed before scan results are read.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Returns true and processes the latest scan results at once when the permission is held, or
     * always below Android 6.0. Otherwise it asks the user and returns false, and the answer
     * arrives through requestPermissionsResult.
     */
    private boolean requestLocationPermission() {
        boolean ret = false;
        if(DEBUG) Log.d(TAG, "requestLocationPermission()");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ret =false;
                if(DEBUG) Log.e(TAG, "requestLocationPermission fail!!");
                // The results are then read by requestPermissionsResult once the activity passes
                // the answer to it.
                mContext.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, mPermissionRequestCode);
            }
            else {
                ret = true;
                if(DEBUG) Log.e(TAG, "requestLocationPermission success!!");
                checkScanResult(mWiFiManager.getScanResults());
            }
        }
        else {
            ret = true;
            if(DEBUG) Log.e(TAG, "requestLocationPermission success!!");
            checkScanResult(mWiFiManager.getScanResults());
        }
        return ret;
    }

    @Override
    public void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A cancelled request gives an empty grantResults array, so nothing happens and no result
        // or failure is reported.
        if(requestCode == mPermissionRequestCode) {
            if(grantResults.length > 0) {
                // If request is cancelled, the result arrays are empty.
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkScanResult(mWiFiManager.getScanResults());
                }
                else if(grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // Denial ends the host activity, since scanning cannot continue without the
                    // permission.
                    Toast.makeText(mContext, "WiFi Scan Permission Denied", Toast.LENGTH_SHORT).show();
                    mContext.finish();
                }
            }
        }
    }

    @Override
    public boolean isWiFiConnected() {
        boolean isConnect = false;
        if(isWiFiEnable())
        {
            // Only a connected active network of WiFi type counts once WiFi is enabled.
            NetworkInfo info = mConnectManager.getActiveNetworkInfo();
            if(info != null)
            {
                isConnect = info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
            }
        }
        return isConnect;
    }

    @Override
    public boolean isWiFiEnable() {
        return mWiFiManager.isWifiEnabled();
    }

    @Override
    public boolean isHasRequestPermission() {
        // Below Android 6.0 the permission is granted at install, so this is true there.
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
            }
        }
        return hasPermission;
    }

    @Override
    public boolean startWiFiScan() {
        boolean isScan = false;
        // Without permission it returns false and does not ask for it; asking happens only when
        // results arrive.
        if(!isHasRequestPermission()) {
            isScan = false;
        }
        else {
            // OnStartScan fires before startScan, even if startScan then returns false.
            mListener.OnStartScan();
            mIsScaning = mWiFiManager.startScan();
            isScan = mIsScaning;
        }
        return isScan;
    }

    @Override
    public void setWiFiEnable(boolean isWiFiEnable) {
        if(DEBUG) Log.d(TAG, "setWiFiEnable (" + isWiFiEnable + ")");
        mWiFiManager.setWifiEnabled(isWiFiEnable);
    }

    @Override
    public void setFilterMarks(String[] marks) {
        // Only logs each mark; the array itself is stored as given, null included.
        if(marks != null) {
            for(int i = 0 ; i < marks.length ; i++) {
                if(DEBUG) Log.d(TAG, "setFilterMarks (" + marks[i] + ")");
            }
        }
        mFilterMarks = marks;
    }

    @Override
    public void setExcludeMarks(String[] marks) {
        if(DEBUG) Log.d(TAG, "setExcludeMarks (" + marks + ")");
        mExcludeMarks = marks;
    }

    @Override
    public List<ScanResult> getScanResults() {
        // Returns the live list, which is cleared and refilled by each non-empty scan.
        return mScanResults;
    }



    /**
     * This interface would get the wifi state actions
     */
    BroadcastReceiver mWiFiScannerReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Runs for the two actions registered in startListening and translates platform states
            // into WIFI_STATE codes for the listener.
            String action = intent.getAction();
            Log.e(TAG, "receive action (" + action + ")");
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action))
            {
                // Integer.MIN_VALUE matches no state, so an intent without the extra is ignored.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, Integer.MIN_VALUE);
                if(DEBUG) Log.d(TAG, "get wifi state = " + wifiState);
                if(WifiManager.WIFI_STATE_ENABLING == wifiState)
                {
                    mListener.OnWiFiStateChange(WIFI_STATE.WIFI_ENABLING);
                }
                else if(WifiManager.WIFI_STATE_ENABLED == wifiState)
                {
                    // Turning Wi-Fi on starts a scan automatically, so callers need not call
                    // startWiFiScan afterwards.
                    mListener.OnWiFiStateChange(WIFI_STATE.WIFI_ENABLED);
                    mListener.OnStartScan();
                    mIsScaning =  mWiFiManager.startScan();
                }
                else if(WifiManager.WIFI_STATE_DISABLING == wifiState)
                {
                    mListener.OnWiFiStateChange(WIFI_STATE.WIFI_DISABLING);
                    // A failure is reported only if a scan was in flight when Wi-Fi went down.
                    if(mIsScaning) {
                        mListener.OnScanFail();
                    }
                }
                else if(WifiManager.WIFI_STATE_DISABLED == wifiState)
                {
                    mListener.OnWiFiStateChange(WIFI_STATE.WIFI_DISABLED);
                    if(mIsScaning) {
                        mListener.OnScanFail();
                    }
                }
            }
            else if(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action))
            {
                // Cleared before processing so a later disable does not report this finished scan
                // as failed.
                mIsScaning = false;
                // False means a permission dialog was shown; OnNoPermission tells the listener to
                // wait for requestPermissionsResult.
                if(!requestLocationPermission()) {
                    mListener.OnNoPermission();
                }
            }
        }

    };


    /**
     * An empty result list reports OnScanFail and leaves the previous lists untouched. A non-empty
     * one clears both lists first, even if no result survives the filters.
     */
    private void checkScanResult(List<ScanResult> results) {
        if(DEBUG) Log.d(TAG, "getScanResults (" + results.size() + ")");
        // clear old data and add new results 
        if(results.size() > 0) {
            mSSIDList.clear();
            mScanResults.clear();
            for(ScanResult result : results)
            {
                // Strict comparisons: a result exactly on either bound is dropped.
                if(result.frequency < mMaxFrequency && result.frequency > mMinFrequency) {
                    String ssid = result.SSID;
                    if(DEBUG) Log.d(TAG, "ssid (" +ssid+ ")");

                    // check filter & exclude marks
                    if(checkFilterMarks(ssid) && !checkExcludeMarks(ssid)) {
                        // matched filter marks and no exclude mark, add it as result
                        mSSIDList.add(ssid);
                        mScanResults.add(result);
                    }
                }
            }
            // get current connect wi-fi
            final String now = mWiFiManager.getConnectionInfo().getSSID().replace("\"", "");
            if(DEBUG) Log.d(TAG, "now WiFi SSID is (" +now + ")");

            // rule :
            // 1. if no filter mark , return all results with current connect wi-fi.
            // 2. if filter mark isn't empty , return first match wifi ssid.
            if(isFilterMarksEmpty()) {
                try {
                    // The one-second pause blocks whichever thread called this method before the
                    // result is posted.
                    Thread.sleep(1000);
                    mContext.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The listener receives mSSIDList itself, so the next scan clears and
                            // refills the same object.
                            mListener.OnScanResult(mSSIDList, now);
                        }
                    });
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            else if(!isFilterMarksEmpty() && mSSIDList.size() > 0) {
                try {
                    Thread.sleep(1000);
                    mContext.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The first kept SSID, in platform result order, stands in for the
                            // current connection.
                            mListener.OnScanResult(mSSIDList, mSSIDList.get(0));
                        }
                    });
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            else {
                mListener.OnScanFail();
            }
        }
        else mListener.OnScanFail();
    }

    /**
     * check if ssid is met to SSID naming rule that the ssid should containt at least one filter mark.
     *
     * @param ssid ssid wants to be checked
     * @return return true if find at lease one filter mark in it.
     */
    private boolean checkFilterMarks(String ssid) {
        if(DEBUG) Log.d(TAG, "checkFilterMarks ssid = " + ssid);
        // Also true when the marks are null or empty, so no filter keeps every SSID; with marks
        // {"Cam"}, "Cam_01" passes and "Home" does not.
        boolean isContains = false;
        // check if filter mark is empty ,return true.
        if(mFilterMarks == null) isContains = true;
        else if(!isFilterMarksEmpty()) {
            for(int i = 0; i < mFilterMarks.length ; i++) {
                if(DEBUG) Log.d(TAG, "checkFilterMarks mFilterMarks = " + mFilterMarks[i]);
                if(ssid.contains(mFilterMarks[i])) {
                    isContains = true;
                    break;
                }
            }
        }
        else isContains = true;
        return isContains; 
    }

    /**
     * check if ssid is met to SSID naming rule that it shouldn't included exclude marks.
     *
     * @param ssid ssid wants to be checked.
     * @return return true if find at lease one exclude mark in it.
     */
    private boolean checkExcludeMarks(String ssid) {
        // Matching is a case-sensitive substring test, so with {"Guest"} the SSID "Office-Guest"
        // is excluded but "office-guest" is kept.
        boolean isContains = false;
        // check if exclude mark is empty ,return false

        if(!isExcludeMarksEmpty()) {
            for(int i = 0; i < mExcludeMarks.length ; i++) {
                if(ssid.contains(mExcludeMarks[i])) {
                    isContains = true;
                    break;
                }
            }
        }
        else isContains = false;
        return isContains; 
    }

    /**
     * check if filter list is empty.
     *
     * @return return true if filter mark list is null or an empty array. 
     */
    private boolean isFilterMarksEmpty() {
        // A zero-length array counts as empty, the same as null.
        if(mFilterMarks == null || mFilterMarks.length <= 0) return true;
        return false;
    }

    /**
     * check if exclude list is empty.
     *
     * @return return true if exclude mark list is null or an empty array. 
     */
    private boolean isExcludeMarksEmpty() {
        if(mExcludeMarks == null || mExcludeMarks.length <= 0) return true;
        return false;
    }

    @Override
    public boolean isSSIDNeedAuth(int index) {
        // The index refers to mScanResults, which lines up with the list passed to OnScanResult.
        // An empty list gives false, while an out-of-range index on a non-empty list throws
        // IndexOutOfBoundsException.
        boolean isNeedPass = false;
        if(mScanResults != null && mScanResults.size() != 0)
            isNeedPass = WiFiCapability.parseWiFiCapabilities(mScanResults.get(index).capabilities).isNeedAuthorization();
        return isNeedPass;
    }

    /**
     * Codes passed to OnWiFiStateChange, independent of the platform's own state values.
     */
    public interface WIFI_STATE {
        public static final int WIFI_ENABLING = 0;
        public static final int WIFI_ENABLED = 1;
        public static final int WIFI_DISABLING = 2;
        public static final int WIFI_DISABLED = 3;
    }
}
