/*
 * Process-wide holder that builds the camera viewer, web handles, preferences, network helper,
 * media manager, bitmap cache, job manager and lifecycle manager when the application starts. Each
 * one is kept in a static field that the rest of the app reads through static getters, and setters
 * can replace any of them after startup. Startup ends by binding the main service, sending login
 * and register commands if the stored account is logged in, and filling the time zone lookup.
 * Until onCreate has run the getters return null, and getAppRegInfo, hasNetwork and getGcmToken
 * throw NullPointerException.
 */
package com.norvevia.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.evernote.android.job.JobManager;
import com.govideo.govideo.R;
import com.norvevia.app.config.AppConfig;
import com.norvevia.app.data.AppRegInfo;
import com.norvevia.app.job.RegisterJobCreator;
import com.norvevia.app.manager.ActivityLifecycleManager;
import com.norvevia.app.manager.AppPreferences;
import com.norvevia.app.manager.CameraPreferences;
import com.norvevia.app.manager.IAppPreferences;
import com.norvevia.app.manager.ICameraPreferences;
import com.norvevia.app.manager.ILocalMediaManager;
import com.norvevia.app.manager.LocalMediaManager;
import com.norvevia.app.service.MainService;
import com.norvevia.c2c.extension.C2CContext;
import com.norvevia.c2c.extension.C2CViewer;
import com.norvevia.c2c.extension.IViewer;
import com.norvevia.utils.INetworkUtils;
import com.norvevia.utils.LruCacheUtils;
import com.norvevia.utils.NetworkUtils;
import com.norvevia.web.EACHandle;
import com.norvevia.web.IEACHandle;
import com.norvevia.web.IOTAHandle;
import com.norvevia.web.IStreamListHandle;
import com.norvevia.web.OTAHandle;
import com.norvevia.web.StreamListHandle;

import java.util.TimeZone;

/**
 * MainApplication sets up the C2C viewer, OTA, EAC and stream list handles
 * and the shared preferences and managers.
 */
public class MainApplication extends Application {
    private static final String TAG = MainApplication.class.getSimpleName();

    private static final boolean DEBUG = true;

    /**
     * Set to the application itself in onCreate; AppStrings and ErrorText read it through
     * getInstance.
     */
    private static Context mContext = null;

    private static IViewer mViewer = null;

    private static IOTAHandle mOTAHandle = null;

    private static IEACHandle mEACHandle = null;

    private static IStreamListHandle mStreamListHandle = null;

    private static IAppPreferences mAppPreferences = null;

    private static INetworkUtils mNetworkUtils = null;

    private static ILocalMediaManager mLocalMediaManager = null;

    private static LruCache<String, Bitmap> mBitmapCache = null;

    private static ICameraPreferences mCameraPreferences = null;

    private static JobManager mJobManager = null;

    private static ActivityLifecycleManager mActivityLifecycleManager = null;

    /**
     * Keyed by a time zone abbreviation, with the value taken from the entry at the same index of
     * the timezone_value_array resource; filled once at the end of onCreate.
     */
    private static ArrayMap<String, String> timeZoneArrayList;

    public static Context getInstance() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (DEBUG) Log.d(TAG, "onCreate");
        Log.i(TAG, "GoVideo app version: " + AppUtils.getAppVersion(this));

        dumpBuildInformation();

        // Assigned before any handle is built, because OTAHandle and EACHandle below take
        // mContext; moving this line later would pass them null.
        mContext = this;

        // dependencies
        mViewer = new C2CViewer(C2CContext.getInstance()); // C2CViewer depends on C2CContext
        mViewer.setDebugOn(false);

        mOTAHandle = new OTAHandle(mContext, AppConfig.getAppNameForWeb());
        mOTAHandle.setDebugOn(false);

        mEACHandle = new EACHandle(mContext, AppConfig.getAppNameForWeb(), AppConfig.getEacHost(), AppConfig.getEacPort());
        mEACHandle.setDebugOn(false);

        // Built with an empty host string and port 0, whereas the EAC handle takes its host and
        // port from AppConfig.
        mStreamListHandle = new StreamListHandle(this, AppConfig.getAppNameForWeb(), "", 0);
        mStreamListHandle.setDebugOn(false);

        mAppPreferences = new AppPreferences(mContext);

        mCameraPreferences = new CameraPreferences(this);

        mNetworkUtils = new NetworkUtils(this);

        mLocalMediaManager = new LocalMediaManager();

        mBitmapCache = LruCacheUtils.createBitmapCache();

        mJobManager = JobManager.create(this);
        // The register job creator is added right after the JobManager is created, so jobs
        // scheduled later can be created by this creator.
        mJobManager.addJobCreator(new RegisterJobCreator());

        mActivityLifecycleManager = new ActivityLifecycleManager(this);

        MainService.bindService(this);
        // autoLogin reads mAppPreferences through getAppRegInfo, so it has to stay after
        // mAppPreferences is created above.
        autoLogin();

        // initialize time zone map
        setTimeZoneMap();
    }

    /**
     * Sends EAC_LOGIN and then C2C_REGISTER to MainService only when the current account has
     * stored registration info that reports a login. With no info, or no login, it only logs.
     */
    private void autoLogin() {
        if (DEBUG) Log.d(TAG, "autoLogin");
        AppRegInfo appRegInfo = getAppRegInfo();
        if (appRegInfo == null) {
            if (DEBUG) Log.d(TAG, "autoLogin >> AppRegInfo is null. do nothing.");
        } else {
            if (!appRegInfo.hasLogin()) {
                if (DEBUG) Log.d(TAG, "autoLogin >> AppRegInfo has not logined. do nothing.");
            } else {
                if (DEBUG) Log.d(TAG, "autoLogin >> start EACLogin and C2CRegister");
                MainService.sendCommand(this, MainService.Command.EAC_LOGIN);
                MainService.sendCommand(this, MainService.Command.C2C_REGISTER);
            }
        }
    }

    /**
     * Logs the device build fields and the default device name at debug level; with DEBUG set to
     * true, every line is written.
     */
    private void dumpBuildInformation() {
        if (DEBUG) Log.d(TAG, "============= dumpBuildInformation ============");

        if (DEBUG) Log.d(TAG, "BOARD=" + Build.BOARD);
        if (DEBUG) Log.d(TAG, "BOOTLOADER=" + Build.BOOTLOADER);
        if (DEBUG) Log.d(TAG, "BRAND=" + Build.BRAND);
        if (DEBUG) Log.d(TAG, "DEVICE=" + Build.DEVICE);
        if (DEBUG) Log.d(TAG, "DISPLAY=" + Build.DISPLAY);
        if (DEBUG) Log.d(TAG, "FINGERPRINT=" + Build.FINGERPRINT);
        if (DEBUG) Log.d(TAG, "getRadioVersion=" + Build.getRadioVersion());
        if (DEBUG) Log.d(TAG, "HARDWARE=" + Build.HARDWARE);
        if (DEBUG) Log.d(TAG, "HOST=" + Build.HOST);
        if (DEBUG) Log.d(TAG, "ID=" + Build.ID);
        if (DEBUG) Log.d(TAG, "MANUFACTURER=" + Build.MANUFACTURER);
        if (DEBUG) Log.d(TAG, "MODEL=" + Build.MODEL);
        if (DEBUG) Log.d(TAG, "PRODUCT=" + Build.PRODUCT);
        if (DEBUG) Log.d(TAG, "SERIAL=" + Build.SERIAL);
        if (DEBUG) Log.d(TAG, "TAGS=" + Build.TAGS);
        if (DEBUG) Log.d(TAG, "TYPE=" + Build.TYPE);
        if (DEBUG) Log.d(TAG, "UNKNOWN=" + Build.UNKNOWN);
        if (DEBUG) Log.d(TAG, "USER=" + Build.USER);

        if (DEBUG) Log.d(TAG, "============= dumpBuildInformation ============");
        if (DEBUG) Log.d(TAG, "Final Name=" + AppUtils.getDefaultDeviceName());
    }

    /**
     * Replaces the viewer built in onCreate; every later getViewer call returns the new one.
     */
    public static void setViewer(IViewer viewer) {
        if (DEBUG) Log.d(TAG, "setViewer");
        mViewer = viewer;
    }

    public static IViewer getViewer() {
        return mViewer;
    }

    public static void setOTAHandle(IOTAHandle otaHandle) {
        if (DEBUG) Log.d(TAG, "setOTAHandle");
        mOTAHandle = otaHandle;
    }

    public static IOTAHandle getOTAHandle() {
        return mOTAHandle;
    }

    public static void setEACHandle(IEACHandle eacHandle) {
        if (DEBUG) Log.d(TAG, "setViewer");
        mEACHandle = eacHandle;
    }

    public static IEACHandle getEACHandle() {
        return mEACHandle;
    }

    public static void setStreamListHandle(IStreamListHandle streamListHandle) {
        if(DEBUG) Log.d(TAG, "setViewer");
        mStreamListHandle = streamListHandle;
    }

    public static IStreamListHandle getStreamListHandle() {
        return mStreamListHandle;
    }

    public static void setAppPreferences(IAppPreferences appPreferences) {
        mAppPreferences = appPreferences;
    }

    public static IAppPreferences getAppPreferences() {
        return mAppPreferences;
    }

    public static void setCameraPreferences(ICameraPreferences cameraPreferences) {
        mCameraPreferences = cameraPreferences;
    }

    public static ICameraPreferences getCameraPreferences() {
        return mCameraPreferences;
    }

    /**
     * Reads the current account name and loads that account's registration info; the result can be
     * null, a case that autoLogin checks for.
     */
    public static AppRegInfo getAppRegInfo() {
        String acc = mAppPreferences.getCurrentAccount();
        return mAppPreferences.loadAppRegInfo(acc);
    }

    public static void setNetworkUtils(INetworkUtils networkUtils) {
        mNetworkUtils = networkUtils;
    }

    public static boolean hasNetwork() {
        return mNetworkUtils.hasNetwork();
    }

    public static void setLocalMediaManager(ILocalMediaManager localMediaManager) {
        mLocalMediaManager = localMediaManager;
    }

    public static ILocalMediaManager getLocalMediaManager() {
        return mLocalMediaManager;
    }

    public static LruCache<String, Bitmap> getBitmapCache() {
        return mBitmapCache;
    }

    /**
     * Returns the first stored token only when preferences report that tokens are saved, and
     * otherwise returns null. A saved but empty array would throw ArrayIndexOutOfBoundsException
     * at tokens[0].
     */
    @Nullable
    public static String getGcmToken() {
        if(mAppPreferences.isGcmTokensSaved()) {
            String[] tokens = mAppPreferences.readGcmTokens();
            return tokens[0];
        }
        return null;
    }

    public static ActivityLifecycleManager getActivityLifecycleManager() {
        return mActivityLifecycleManager;
    }

    private void setTimeZoneMap() {
        // Map time zone abbreviations to the entries of timezone_value_array.
        timeZoneArrayList = new ArrayMap<>();
        // The two arrays are paired by index. The timezone_value_array resource therefore needs at
        // least eight entries in this order; fewer entries throw ArrayIndexOutOfBoundsException,
        // and extra ones are ignored. For example, "PST" maps to entry 2.
        String[] timezoneArray = new String[]{"HAST", "AKST", "PST", "MST", "US-AZ", "CST", "CA-SK", "EST"};
        String[] timezoneIntegerArray = getResources().getStringArray(R.array.timezone_value_array);
        for (int i = 0; i < timezoneArray.length; i++) {
            timeZoneArrayList.put(timezoneArray[i], timezoneIntegerArray[i]);
        }
    }

    /**
     * Returns null for any key that is not one of the eight abbreviations.
     */
    public static String getTimeZone(String key) {
        return timeZoneArrayList.get(key);
    }

    public static TimeZone getDefaultTimeZone(){
        // The value stored for "CST" is used as a TimeZone ID; TimeZone.getTimeZone returns GMT
        // when it does not recognise the ID.
        return TimeZone.getTimeZone(timeZoneArrayList.get("CST"));
    }
}
