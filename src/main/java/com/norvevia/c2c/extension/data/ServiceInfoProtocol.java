/*
 * Carries the result of a service lookup or notice: event and error codes, service name, user,
 * extra text, token, expiry and an array of ServiceInfo endpoints. One constructor copies all of
 * this from a CSBCHandle.InfoCB and builds one ServiceInfo per address in its group, each sharing
 * the callback's token and expiry. The other constructors start from defaults and rely on the
 * setters. toString prints every field and then each endpoint.
 */
package com.norvevia.c2c.extension.data;

import com.norvevia.c2c.csbc.CSBCHandle;

public class ServiceInfoProtocol {

    /**
     * Service names that a caller can place in the service name field.
     */
    public static final String SERVICE_OTA = "ota";
    public static final String SERVICE_SP = "sphttps";
    public static final String SERVICE_STREAM_LIST = "streamlist";

    /**
     * Numbers for the callback event and error fields. The class stores whatever number it is
     * given and does not check it against these.
     */
    public static final int CALLBACK_ERROR = 0;
    public static final int CALLBACK_REQUEST_DONE = 1;
    public static final int CALLBACK_NOTICE = 2;

    public static final int ERROR_NONE = 0;
    public static final int ERROR_TIMEOUT = 1;
    public static final int ERROR_REQUEST_NOT_FOUND = 2;

    private int mCallbackEvent = -1;
    private int mNoticeEvent = -1;
    private int mErrorCode = -1;
    private int mResponseCode = -1;
    private String mServiceName = null;
    private String mUserId = null;
    /**
     * The default extra message is the four-letter text "null", not a null reference.
     */
    private String mExtraMsg = "null";
    private int mServerCount = -1;
    private ServiceInfo[] mServices = null;

    private String mToken = null;
    private long mExpiresIn = -1;

    public ServiceInfoProtocol() {

    }

    public ServiceInfoProtocol(CSBCHandle.InfoCB infoCB) {

        mCallbackEvent = infoCB.getCallbackEvent();
        mNoticeEvent = infoCB.getNoticeEvent();
        mErrorCode = infoCB.getErrorCode();
        mResponseCode = infoCB.getResponseCode();
        mServiceName = infoCB.getServiceName();
        mUserId = infoCB.getUserId();
        mExtraMsg = infoCB.getExtraMessage();

        // Token and expiry are read before the loop below because every ServiceInfo built there
        // copies them.
        mToken = infoCB.getToken();
        mExpiresIn = infoCB.getExpiresIn();

        CSBCHandle.ServiceAddressGroup group = infoCB.getAddress();
        mServerCount = group.getAddressNumber();
        // The array is sized from the group's address count, and mServerCount holds the same
        // number here. The setters can later make them differ.
        ServiceInfo[] tmpServiceArray = new ServiceInfo[mServerCount];

        for(int i=0; i<mServerCount; i++){
            tmpServiceArray[i] = new ServiceInfo(mToken, mExpiresIn, group.getServiceAddress(i));
        }

        mServices = tmpServiceArray;
    }

    /**
     * Sets only the name and user id; every other field keeps its default until a setter changes
     * it.
     */
    public ServiceInfoProtocol(String serviceName, String userId, boolean hasExtraData) {

        mServiceName = serviceName;
        mUserId = userId;
    }

    public void setCallbackEvent(int callbackEvent) {
        mCallbackEvent = callbackEvent;
    }

    public int getCallbackEvent() {
        return mCallbackEvent;
    }

    public void setNoticeEvent(int noticeEvent) {
        mNoticeEvent = noticeEvent;
    }

    public int getNoticeEvent() {
        return mNoticeEvent;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setResponseCode(int responseCode) {
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public void setServiceName(String name) {
        mServiceName = name;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setExtraMsg(String extraMsg) {
        mExtraMsg = extraMsg;
    }

    public String getExtraMsg() {
        return mExtraMsg;
    }

    public void setServerCount(int serverCount) {
        mServerCount = serverCount;
    }

    public int getServerCount() {
        return mServerCount;
    }

    public void setServiceInfoArray(ServiceInfo[] services) {
        mServices = services;
    }

    public ServiceInfo[] getServiceInfoArray() {
        return mServices;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }

    public void setExpiresIn(long expiresIn) {
        mExpiresIn = expiresIn;
    }

    public long getExpiresIn() {
        return mExpiresIn;
    }

    public String toString() {
        StringBuilder msg = new StringBuilder();

        msg.append("callbackEvent=" + mCallbackEvent);
        msg.append("\nnoticeEvent=" + mNoticeEvent);
        msg.append("\nerrorCode=" + mErrorCode);
        msg.append("\nresponseCode=" + mResponseCode);
        msg.append("\nserviceName=" + mServiceName);
        msg.append("\nUserId=" + mUserId);
        msg.append("\nextraMsg=" + mExtraMsg);
        // mServerCount is printed as stored, while the loop below walks the array's actual length.
        msg.append("\nserviceCount=" + mServerCount);
        msg.append("\nToken=" + mToken);
        msg.append("\nExpiresIn=" + mExpiresIn);

        if (mServices != null) {
            for (int i = 0; i < mServices.length; i++) {

                ServiceInfo service = mServices[i];
                msg.append("\nservice[" + i + "]=" + service.toString());
            }
        } else {

            // With no array, this prints "mServiceArray=null".
            msg.append("\nmServiceArray=" + mServices);
        }

        return msg.toString();
    }

    /**
     * Notice numbers that callers can compare against getNoticeEvent.
     */
    public interface NoticeEvent {
        int CAMERA_SPACE_CHANGED = 512;
        int VIEWER_SPACE_CHANGED = 513;
        int CAMERA_LIST_CHANGED = 530;
    }
}
