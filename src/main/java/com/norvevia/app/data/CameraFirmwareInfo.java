/*
 * Bundles a camera record, a device record and an OTA record into one immutable Parcelable, so the
 * three can be passed together and read back through the getters. Nothing is checked or derived;
 * each field holds whatever the constructor or parcel supplied.
 */
package com.norvevia.app.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvevia.c2c.extension.data.DeviceInfo;
import com.norvevia.web.OTAInfo;

public class CameraFirmwareInfo implements Parcelable {
    private final CameraInfo mCameraInfo;
    private final OTAInfo mOTAInfo;
    private final DeviceInfo mDeviceInfo;

    public CameraFirmwareInfo(CameraInfo camInfo, DeviceInfo devInfo, OTAInfo otaInfo) {
        mCameraInfo = camInfo;
        mDeviceInfo = devInfo;
        mOTAInfo = otaInfo;
    }

    /**
     * Reads in exactly the order writeToParcel writes: device, camera, then OTA info. Swapping any
     * step would hand the wrong bytes to each reader.
     */
    protected CameraFirmwareInfo(Parcel in) {
        mDeviceInfo = in.readParcelable(DeviceInfo.class.getClassLoader());
        mCameraInfo = in.readParcelable(CameraInfo.class.getClassLoader());
        mOTAInfo = (OTAInfo) in.readSerializable();
    }

    public static final Creator<CameraFirmwareInfo> CREATOR = new Creator<CameraFirmwareInfo>() {
        @Override
        public CameraFirmwareInfo createFromParcel(Parcel in) {
            return new CameraFirmwareInfo(in);
        }

        @Override
        public CameraFirmwareInfo[] newArray(int size) {
            return new CameraFirmwareInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mDeviceInfo, flags);
        dest.writeParcelable(mCameraInfo, flags);
        // OTA info goes through Java serialization rather than Parcelable, so the Parcel
        // constructor must read it back with readSerializable and a cast.
        dest.writeSerializable(mOTAInfo);
    }

    public CameraInfo getCameraInfo() {
        return mCameraInfo;
    }

    public OTAInfo getOTAInfo() {
        return mOTAInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }
}
