/*
 * Stores camera data in three SharedPreferences files: one ARList as JSON under a single key, one
 * Gson-serialized CameraConfig per peerId, and one DeviceInfo per peerId. Public methods lock on
 * this instance, so the read-modify-write updates cannot interleave through it. The private get
 * and store helpers take no lock and rely on their callers. Config and device-info loaders return
 * a new default object when nothing is stored, without saving it. clear wipes the AR list and
 * device info but keeps camera configs.
 */
package com.norvevia.app.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.norvevia.app.data.ARList;
import com.norvevia.app.data.CameraConfig;
import com.norvevia.app.data.CameraInfo;
import com.norvevia.c2c.extension.data.DeviceInfo;

import java.util.List;

/**
 * 相机相关属性管理类.
 */
public class CameraPreferences implements ICameraPreferences
{
    private static final String                 AR_LIST_FILENAME            = "ARList";
    private static final String                 CAMERA_CONFIG_FILENAME      = "CameraConfig";
    private static final String                 DEVICE_INFO_FILENAME        = "DeviceInfo";

    private final        SharedPreferences      mARListPrefs;
    private final        SharedPreferences      mCameraConfigPrefs;
    private final        SharedPreferences      mDeviceInfoPrefs;

    /**
     * A single Gson instance is reused for all config and device-info conversions.
     */
    private final        Gson                   mGson                       = new Gson();

    /**
     * 构造方法
     */
    public CameraPreferences(Context context)
    {
        mARListPrefs = context.getSharedPreferences(AR_LIST_FILENAME, Context.MODE_PRIVATE);
        mCameraConfigPrefs = context.getSharedPreferences(CAMERA_CONFIG_FILENAME, Context.MODE_PRIVATE);
        mDeviceInfoPrefs = context.getSharedPreferences(DEVICE_INFO_FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存AR列表.
     *
     * @param arList AR列表
     */
    @Override
    public void saveARList(@NonNull ARList arList)
    {
        synchronized (this)
        {
            // Replaces the whole stored list with the list's own JSON form.
            mARListPrefs.edit().putString("ar_list", arList.toJson()).apply();
        }
    }

    /**
     * 加载AR列表
     *
     * @return AR 列表
     */
    @Nullable
    @Override
    public ARList loadARList()
    {
        synchronized (this)
        {
            ARList arList = null;
            // A null default means nothing was stored, so loadARList returns null in that case.
            final String json = mARListPrefs.getString("ar_list", null);
            if (json != null)
            {
                arList = ARList.fromJson(json);
            }

            return arList;
        }
    }

    /**
     * 清除AR列表和设备信息数据.
     */
    @Override
    public void clear()
    {
        synchronized (this)
        {
            // The CameraConfig file is not cleared here.
            clear(mARListPrefs);
            clear(mDeviceInfoPrefs);
        }
    }

    private void clear(SharedPreferences prefs)
    {
        // apply clears asynchronously; readers in this process see the empty file at once.
        prefs.edit().clear().apply();
    }

    /**
     * 从本地文件中加载带有指定peerId的CameraConfig，若不存在，自动创建.
     *
     * @param peerId Camera名称
     * @return CameraConfig
     */
    @Override
    @NonNull
    public CameraConfig loadCameraConfig(@NonNull String peerId)
    {
        synchronized (this)
        {
            return getCameraConfig(peerId);
        }
    }

    /**
     * 保存CameraConfig.
     * 相机配置信息.
     *
     * @param config 相机配置信息类
     */
    @Override
    public void saveCameraConfig(@NonNull CameraConfig config)
    {
        synchronized (this)
        {
            storeCameraConfig(config);
        }
    }

    /**
     * Must be called while holding this instance's lock; public callers take it first.
     */
    private CameraConfig getCameraConfig(String peerId)
    {
        CameraConfig config;
        final String json = mCameraConfigPrefs.getString(peerId, null);
        if (json == null)
        {
            // The default config is not persisted until a save or update stores it.
            config = new CameraConfig(peerId);
        }
        else
        {
            config = mGson.fromJson(json, CameraConfig.class);
        }

        return config;
    }

    private void storeCameraConfig(@NonNull CameraConfig config)
    {
        // The peerId is the key, so saving replaces any earlier config for that peer.
        String key = config.getPeerId();
        String value = mGson.toJson(config);
        mCameraConfigPrefs.edit().putString(key, value).apply();
    }

    @Override
    public void updateNotificationRegisterDone(@NonNull String peerId, boolean registerDone)
    {
        synchronized (this)
        {
            // Load, change and store all happen under the lock, so two updates to one peer through
            // this instance cannot lose each other's change.
            CameraConfig config = getCameraConfig(peerId);
            config.setRegisterNotificationDone(registerDone);
            storeCameraConfig(config);
        }
    }

    @Override
    public void updateNotificationStatus(@NonNull String peerId, boolean notificationOn)
    {
        synchronized (this)
        {
            CameraConfig config = getCameraConfig(peerId);
            config.setNotificationOn(notificationOn);
            storeCameraConfig(config);
        }
    }

    @Override
    @NonNull
    public DeviceInfo loadDeviceInfo(@NonNull String peerId)
    {
        synchronized (this)
        {
            return getDeviceInfo(peerId);
        }
    }

    @Override
    public void saveDeviceInfo(@NonNull DeviceInfo deviceInfo)
    {
        synchronized (this)
        {
            storeDeviceInfo(deviceInfo);
        }
    }

    private DeviceInfo getDeviceInfo(@NonNull String peerId)
    {
        DeviceInfo config;
        final String json = mDeviceInfoPrefs.getString(peerId, null);
        if (json == null)
        {
            config = new DeviceInfo(peerId);
        }
        else
        {
            // Gson rebuilds the DeviceInfo from the JSON stored under this peerId.
            config = mGson.fromJson(json, DeviceInfo.class);
        }

        return config;
    }

    private void storeDeviceInfo(@NonNull DeviceInfo config)
    {
        String key = config.getPeerId();
        String value = mGson.toJson(config);
        mDeviceInfoPrefs.edit().putString(key, value).apply();
    }

    @Override
    public void updateDeviceInfoQueryDone(@NonNull String peerId, boolean hasQueryDone)
    {
        synchronized (this)
        {
            // Updates the device info first, then copies its device type into the camera config,
            // so both records agree after the call.
            final DeviceInfo deviceInfo = getDeviceInfo(peerId);
            deviceInfo.setHasQueryDone(hasQueryDone);
            storeDeviceInfo(deviceInfo);

            final CameraConfig cameraConfig = getCameraConfig(peerId);
            cameraConfig.setDeviceType(deviceInfo.getDeviceType());
            storeCameraConfig(cameraConfig);
        }
    }

    @Override
    public void resetNotification(ARList arList, boolean registerDone)
    {
        // A null list does nothing; otherwise each camera's register-done flag is stored as false,
        // with each update taking the lock on its own.
        if (arList != null)
        {
            final List<CameraInfo> cameraInfos = arList.getCameraList();
            for (int index = 0; index < cameraInfos.size(); index++)
            {
                updateNotificationRegisterDone(cameraInfos.get(index).getPeerId(), false);
            }
        }
    }
}
