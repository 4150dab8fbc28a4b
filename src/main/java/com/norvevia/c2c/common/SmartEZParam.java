package com.norvevia.c2c.common;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Values of one SmartEZ setup talk: the address the EZSETUP request goes to, what the request
 * carries (sender UID, the camera AP SSID, the home network's SSID and key, the hour offset), and
 * the camera's peer id, account and password taken from its EZSETUP_DONE reply.
 */
public class SmartEZParam {

    private final InetAddress mAddress;

    private String mSenderUid;
    private String mPeerSsid;
    private String mWiFiSsid;
    private String mWiFiKey;
    private int mTimeZone;

    private String mRspPeerId;
    private String mRspPeerAcc;
    private String mRspPeerPwd;

    /**
     * ipAddress is the dotted address text that WiFiSetuper.getWiFiIpAddress gives, so no name
     * lookup is made.
     */
    public SmartEZParam(String ipAddress) {
        try {
            mAddress = InetAddress.getByName(ipAddress);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("bad address (" + ipAddress + ")", e);
        }
    }

    public InetAddress getAddress() {
        return mAddress;
    }

    public String getSenderUid() {
        return mSenderUid;
    }

    public void setSenderUid(String senderUid) {
        mSenderUid = senderUid;
    }

    public String getPeerSsid() {
        return mPeerSsid;
    }

    public void setPeerSsid(String peerSsid) {
        mPeerSsid = peerSsid;
    }

    public String getWiFiSsid() {
        return mWiFiSsid;
    }

    public void setWiFiSsid(String wifiSsid) {
        mWiFiSsid = wifiSsid;
    }

    public String getWiFiKey() {
        return mWiFiKey;
    }

    public void setWiFiKey(String wifiKey) {
        mWiFiKey = wifiKey;
    }

    public int getTimeZone() {
        return mTimeZone;
    }

    public void setTimeZone(int timeZone) {
        mTimeZone = timeZone;
    }

    public String getRspPeerId() {
        return mRspPeerId;
    }

    public void setRspPeerId(String rspPeerId) {
        mRspPeerId = rspPeerId;
    }

    public String getRspPeerAcc() {
        return mRspPeerAcc;
    }

    public void setRspPeerAcc(String rspPeerAcc) {
        mRspPeerAcc = rspPeerAcc;
    }

    public String getRspPeerPwd() {
        return mRspPeerPwd;
    }

    public void setRspPeerPwd(String rspPeerPwd) {
        mRspPeerPwd = rspPeerPwd;
    }
}
