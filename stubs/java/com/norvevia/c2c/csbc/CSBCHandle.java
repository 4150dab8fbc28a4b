/*
 * Answers requests on a private daemon thread. initialize first tears down any earlier setup
 * through stop, then builds a single-thread scheduler, reads the services table and registers the
 * notice listener. getServiceInfo only checks its arguments, returning -1 before initialize and -2
 * for an empty service name, and otherwise queues an InfoCB to run 30 ms later. Each queued answer
 * reads mCallback when it runs, so a setInfoCallback or deInitialize before then changes or drops
 * its delivery, and shutdownNow discards answers still waiting. A known service with a non-empty
 * user gets event 1, response 200, a token made of two random longs in hex, and the entry's host
 * and port. Anything else gets event 0 with error 2 and response 404.
 */
package com.norvevia.c2c.csbc;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import standin.StandInData;
import standin.StandInNotices;

/**
 * Stand-in for the camera connection SDK's service broker client (CSBC, native). It answers
 * service-info requests from the "services" entry of stubs/data/standin-data.json (the "ota" and
 * "streamlist" stand-ins on this machine) with a fresh token, and passes on the notices the
 * account server stand-in posts through {@link StandInNotices} (513 viewer space)
 * for the registered account. Answers come on the stand-in's own thread, after the request returned.
 */
public class CSBCHandle {
    private static final String TAG = "CSBCHandle(stand-in)";
    private static final long LATENCY_MS = 30;
    private static final long TOKEN_SECONDS = 3600;
    private static final int EVENT_ERROR = 0;
    private static final int EVENT_DONE = 1;
    private static final int EVENT_NOTICE = 2;
    private static final int ERROR_NOT_FOUND = 2;

    public interface InfoCallback {
        void onInfoCallback(InfoCB infoCB);
    }

    public static class ServiceAddress {
        private final String mAddress;
        private final int mPort;

        public ServiceAddress(String address, int port) {
            mAddress = address;
            mPort = port;
        }

        public String getAddress() {
            return mAddress;
        }

        public int getPort() {
            return mPort;
        }
    }

    public static class ServiceAddressGroup {
        private final List<ServiceAddress> mAddresses;

        public ServiceAddressGroup(List<ServiceAddress> addresses) {
            mAddresses = addresses;
        }

        public int getAddressNumber() {
            return mAddresses.size();
        }

        public ServiceAddress getServiceAddress(int index) {
            return mAddresses.get(index);
        }
    }

    /** One answer or notice: callback event 0 error, 1 request done, 2 notice. */
    public static class InfoCB {
        private final int mCallbackEvent;
        private final int mNoticeEvent;
        private final int mErrorCode;
        private final int mResponseCode;
        private final String mServiceName;
        private final String mUserId;
        private final String mExtraMessage;
        private final String mToken;
        private final long mExpiresIn;
        private final ServiceAddressGroup mAddress;

        public InfoCB(int callbackEvent, int noticeEvent, int errorCode, int responseCode, String serviceName,
                      String userId, String extraMessage, String token, long expiresIn, ServiceAddressGroup address) {
            mCallbackEvent = callbackEvent;
            mNoticeEvent = noticeEvent;
            mErrorCode = errorCode;
            mResponseCode = responseCode;
            mServiceName = serviceName;
            mUserId = userId;
            mExtraMessage = extraMessage;
            mToken = token;
            mExpiresIn = expiresIn;
            mAddress = address;
        }

        public int getCallbackEvent() {
            return mCallbackEvent;
        }

        public int getNoticeEvent() {
            return mNoticeEvent;
        }

        public int getErrorCode() {
            return mErrorCode;
        }

        public int getResponseCode() {
            return mResponseCode;
        }

        public String getServiceName() {
            return mServiceName;
        }

        public String getUserId() {
            return mUserId;
        }

        public String getExtraMessage() {
            return mExtraMessage;
        }

        public String getToken() {
            return mToken;
        }

        public long getExpiresIn() {
            return mExpiresIn;
        }

        public ServiceAddressGroup getAddress() {
            return mAddress;
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder("callbackEvent=" + mCallbackEvent + " noticeEvent=" + mNoticeEvent
                    + " errorCode=" + mErrorCode + " responseCode=" + mResponseCode + " service=" + mServiceName
                    + " user=" + mUserId + " extra=" + mExtraMessage + " expiresIn=" + mExpiresIn);
            for (int i = 0; i < mAddress.getAddressNumber(); i++) {
                text.append(" address=").append(mAddress.getServiceAddress(i).getAddress()).append(':')
                        .append(mAddress.getServiceAddress(i).getPort());
            }
            return text.toString();
        }
    }

    private static CSBCHandle sInstance;

    private final SecureRandom mRandom = new SecureRandom();
    private ScheduledExecutorService mThread;
    private InfoCallback mCallback;
    private JSONObject mServices;

    private final StandInNotices.Listener mNoticeListener = new StandInNotices.Listener() {
        @Override
        public void onNotice(int noticeEvent) {
            later(new InfoCB(EVENT_NOTICE, noticeEvent, 0, 0, "", "", "", null, 0, none()));
        }
    };

    public static synchronized CSBCHandle getInstance() {
        if (sInstance == null) sInstance = new CSBCHandle();
        return sInstance;
    }

    public synchronized int initialize(InfoCallback callback) {
        stop();
        mThread = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "CSBC stand-in");
                thread.setDaemon(true);
                return thread;
            }
        });
        mCallback = callback;
        mServices = StandInData.load().optJSONObject("services");
        StandInNotices.setListener(mNoticeListener);
        return 0;
    }

    public synchronized int deInitialize() {
        stop();
        return 0;
    }

    private void stop() {
        if (mThread != null) mThread.shutdownNow();
        mThread = null;
        mCallback = null;
        StandInNotices.setListener(null);
    }

    public synchronized void setInfoCallback(InfoCallback callback) {
        mCallback = callback;
    }

    /** The address of a service for a user; an unknown service, or no user, is "not found". */
    public synchronized int getServiceInfo(String service, String user, String extra1, String extra2) {
        if (mThread == null) return -1;
        if (TextUtils.isEmpty(service)) return -2;
        JSONObject entry = mServices == null ? null : mServices.optJSONObject(service);
        if (entry == null || TextUtils.isEmpty(user)) {
            later(new InfoCB(EVENT_ERROR, 0, ERROR_NOT_FOUND, 404, service, user, extra2, null, 0, none()));
        } else {
            ServiceAddress address = new ServiceAddress(entry.optString("host"), entry.optInt("port"));
            later(new InfoCB(EVENT_DONE, 0, 0, 200, service, user, extra2,
                    Long.toHexString(mRandom.nextLong()) + Long.toHexString(mRandom.nextLong()), TOKEN_SECONDS,
                    new ServiceAddressGroup(Collections.singletonList(address))));
        }
        return 0;
    }

    public int getServiceInfo(String region, String deviceId) {
        return getServiceInfo(region, deviceId, "null", "null");
    }

    private static ServiceAddressGroup none() {
        return new ServiceAddressGroup(new ArrayList<ServiceAddress>());
    }

    private synchronized void later(final InfoCB info) {
        if (mThread == null) return;
        mThread.schedule(new Runnable() {
            @Override
            public void run() {
                InfoCallback callback;
                synchronized (CSBCHandle.this) {
                    callback = mCallback;
                }
                if (callback == null) return;
                try {
                    callback.onInfoCallback(info);
                } catch (RuntimeException e) {
                    Log.e(TAG, "onInfoCallback threw", e);
                }
            }
        }, LATENCY_MS, TimeUnit.MILLISECONDS);
    }
}
