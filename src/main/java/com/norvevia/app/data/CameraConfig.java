/*
 * Keeps per-camera settings keyed by peer id: notification and battery-saving display switches, a
 * registration-done flag, a device type, and a capability value turned into a DeviceSupport on
 * demand.
 */
package com.norvevia.app.data;

import com.norvevia.c2c.extension.data.DeviceSupport;

public class CameraConfig {
    private static final String TAG = CameraConfig.class.getSimpleName();
    private static final boolean DEBUG = false;
    private String mPeerId = null;
    private String name = null;
    private boolean mIsNotificationOn = true;
    private boolean mIsRegisterNotificationDone = false;
    private boolean mIsSavingBatteryShowingOn = true;
    private int mDeviceType = 0;
    /**
     * -1 means no capability has been set yet.
     */
    private long mCapability = -1;


    public CameraConfig() {

    }
    public CameraConfig(String peerId) {
        mPeerId = peerId;
    }

    public boolean isNotificationOn() {
        return mIsNotificationOn;
    }

    public void setPeerId(String peerId) {
        mPeerId = peerId;
    }

    public void setNotificationOn(boolean isOn) {
        mIsNotificationOn = isOn;
    }

    public String getPeerId() {
        return mPeerId;
    }

    public boolean isRegisterNotificationDone() {
        return mIsRegisterNotificationDone;
    }

    public void setRegisterNotificationDone(boolean isRegisterNotificationDone) {
        mIsRegisterNotificationDone = isRegisterNotificationDone;
    }

    public boolean isSavingBatteryShowingOn() {
        return mIsSavingBatteryShowingOn;
    }

    public void setSavingBatteryShowingOn(boolean isSavingBatteryOn) {
        mIsSavingBatteryShowingOn = isSavingBatteryOn;
    }

    public int getDeviceType(){
        return mDeviceType;
    }

    public void setDeviceType(int deviceType){
        // Only 0, 1 and 2 are accepted; any other value is ignored and the previous type,
        // initially 0, is kept.
        if (deviceType==2
                || deviceType==1
                || deviceType==0){
            mDeviceType = deviceType;
        }
    }

    public void setCapability(long capability){
        mCapability = capability;
    }

    public boolean hasDeviceSupport(){
        // False only while the capability is still the -1 default.
        if (mCapability==-1){
            return false;
        }else {
            return true;
        }
    }

    public DeviceSupport getDeviceSupport(){
        // A new DeviceSupport is built on each call, even when hasDeviceSupport is false.
        return new DeviceSupport(mCapability);
    }

    public void setName(String name) { this.name = name;    }

    public String getName() { return name;  }
}
