/*
 * Holds one service endpoint, its domain and port, along with the access token and expiry value
 * that came with it. It passes between Android components as a Parcelable. The Parcel constructor
 * reads the fields in the exact order writeToParcel writes them: domain, port, token, then expiry.
 */
package com.norvevia.c2c.extension.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvevia.c2c.csbc.CSBCHandle;

public class ServiceInfo  implements Parcelable {

    /**
     * The read order must stay in step with writeToParcel; reordering either side would put values
     * into the wrong fields.
     */
    protected ServiceInfo(Parcel in) {
        mDomain = in.readString();
        mPort = in.readInt();
        mToken = in.readString();
        mExpiresIn = in.readLong();
    }

    /**
     * Android uses this static factory to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<ServiceInfo> CREATOR = new Creator<ServiceInfo>() {
        @Override
        public ServiceInfo createFromParcel(Parcel in) {
            return new ServiceInfo(in);
        }

        @Override
        public ServiceInfo[] newArray(int size) {
            return new ServiceInfo[size];
        }
    };

    private String mDomain = null;
    private int mPort = -1;
    private String mToken = null;
    private long mExpiresIn = -1;

    /**
     * Copies the address and port out of the handle's address object when the instance is built.
     */
    public ServiceInfo(String token, long expiresIn, CSBCHandle.ServiceAddress address){

        mToken = token;
        mExpiresIn = expiresIn;

        mDomain = address.getAddress();
        mPort = address.getPort();
    }

    public ServiceInfo(String token, long expiresIn, String domain, int port){

        mToken = token;
        mExpiresIn = expiresIn;
        mDomain = domain;
        mPort = port;

    }

    public String getDomain() {
        return mDomain;
    }

    public int getPort() {
        return mPort;
    }

    /**
     * Omits the token and expiry, so this text shows only where the service lives.
     */
    public String toString(){

        String msg = "domain="+ mDomain;
        msg += "\nport="+ mPort;

        return msg;
    }

    public String getToken() {
        return mToken;
    }

    public long getExpiresIn() {
        return mExpiresIn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDomain);
        dest.writeInt(mPort);
        dest.writeString(mToken);
        dest.writeLong(mExpiresIn);
    }
}
