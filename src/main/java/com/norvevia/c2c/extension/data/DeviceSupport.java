/*
 * Turns a capability value, given as a number or as a hex string, into feature flags, each read
 * from one fixed bit of the stored value. getClipsType combines three of those bits into a single
 * clip source, preferring cloud clips over SD card clips.
 */
package com.norvevia.c2c.extension.data;

import android.text.TextUtils;

public class DeviceSupport {
    private final String TAG = DeviceSupport.class.getSimpleName();
    private final boolean DEBUG = false;

    private long mCapability = -1L;

    public enum ClipsType {
        CloudClips, SDCardClips, NoClips
    }

    public DeviceSupport(long capability) {
        mCapability = capability;
    }

    /**
     * A string containing "0x" goes through Long.decode and any other string is read as bare hex,
     * so "22" and "0x22" both give 34. A null or empty string leaves mCapability at -1L, which has
     * every bit set, so every flag then reads true.
     */
    public DeviceSupport(String capability) {
        if(!TextUtils.isEmpty(capability)) {
            if (capability.contains("0x"))
                mCapability = Long.decode(capability); // 0x22 hex
            else
                mCapability = Long.parseLong(capability, 16); // hex digits without prefix
        }
    }

    /**
     * Masks with 2^offset, then shifts the kept bit down to position 0. For capability 0x22 (34),
     * offset 1 gives 34 & 2 = 2, shifted to 1, so true; offset 0 gives 34 & 1 = 0, so false.
     */
    private boolean getBit(int offset) {
        return ((mCapability & twoPow(offset)) >> offset) != 0;
    }

    private int twoPow(int n) {
        return (int)Math.pow(2, (double) n);
    }

    public boolean hasVideoSensor() {
        return getBit(0);
    }

    public boolean hasMIC() {
        return getBit(1);
    }

    public boolean hasSpeaker() {
        return getBit(2);
    }

    public boolean hasPIRSensor() {
        return getBit(3);
    }

    /**
     * Bit 6 wins on its own, while SD card clips need both bit 4 and bit 5. For example, 0x70
     * gives CloudClips, 0x30 gives SDCardClips, and 0x10 gives NoClips.
     */
    public ClipsType getClipsType() {
        if (hasCVR())
            return ClipsType.CloudClips;
        if(hasSDCard() && hasSDCardPlayback())
            return ClipsType.SDCardClips;
        return ClipsType.NoClips;
    }

    private boolean hasSDCard() {
        return getBit(4);
    }

    private boolean hasSDCardPlayback() {
        return getBit(5);
    }

    private boolean hasCVR() {
        return getBit(6);
    }

    public boolean hasEight() {
        return getBit(7);
    }

    public long getCapability() { return mCapability; }

    @Override
    public String toString() {
        return  "DeviceSupport{" +
                "hasVideoSensor=" + hasVideoSensor() +
                ", hasMIC=" + hasMIC() +
                ", hasSpeaker=" + hasSpeaker() +
                ", hasPIRSensor=" + hasPIRSensor() +
                ", hasSDCard=" + hasSDCard() +
                ", hasSDCardPlayback=" + hasSDCardPlayback() +
                ", hasCVR=" + hasCVR() +
                ", hasEight=" + hasEight() +
                '}';
    }
}
