package com.norvevia.app.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norvevia.app.data.ARList;
import com.norvevia.app.data.CameraConfig;
import com.norvevia.c2c.extension.data.DeviceInfo;

/**
 * In CameraPreferences the load methods return a new, unsaved object when nothing is stored for a
 * peerId, and clear() keeps camera configs. resetNotification sets every listed camera's
 * register-done flag to false.
 */
public interface ICameraPreferences
{
    /**
     * 保存AR列表.
     *
     * @param arList AR列表
     */
    void saveARList(@NonNull ARList arList);

    /**
     * 加载AR列表
     *
     * @return AR 列表
     */
    @Nullable
    ARList loadARList();

    /**
     * 从本地文件中加载带有指定peerId的CameraConfig，若不存在，自动创建.
     *
     * @param peerId Camera名称
     * @return CameraConfig
     */
    @NonNull
    CameraConfig loadCameraConfig(@NonNull String peerId);

    /**
     * 保存CameraConfig.
     * 相机配置信息.
     *
     * @param config 相机配置信息类
     */
    void saveCameraConfig(@NonNull CameraConfig config);

    /**
     * 更新Camera是否已经注册GCM Token.
     *
     * @param peerId           peerId of Camera
     * @param registerDone     whether the GCM token has been registered.
     */
    void updateNotificationRegisterDone(@NonNull String peerId, boolean registerDone);

    /**
     * 更新Camera推送开关状态.
     *
     * @param notificationOn boolean
     */
    void updateNotificationStatus(@NonNull String peerId, boolean notificationOn);

    /**
     * 加载相机设备信息类
     *
     * @param peerId Camera名称
     * @return 相机设备信息类
     */
    @NonNull
    DeviceInfo loadDeviceInfo(@NonNull String peerId);

    /**
     * 保存相机设备信息类
     *
     * @param deviceInfo 相机设备信息类
     */
    void saveDeviceInfo(@NonNull DeviceInfo deviceInfo);

    /**
     * 将Camera列表的GCM注册状态重置为未注册.
     *
     * @param arList 添加AR帐号列表.
     */
    void resetNotification(ARList arList, boolean registerDone);

    /**
     * 更新Camera硬件信息是否获取完毕.
     *
     * @param peerId     peerId of Camera
     * @param hasQueryDone whether device information has been queried.
     */
    void updateDeviceInfoQueryDone(@NonNull String peerId, boolean hasQueryDone);

    /**
     * 清除AR列表和设备信息数据.
     */
    void clear();
}
