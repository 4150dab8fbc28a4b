/*
 * Implements IConnectivityManager by forwarding each call unchanged to the ConnectivityManager
 * given at construction. The TargetApi annotations only silence lint for the API 21 methods and
 * API 23's bindProcessToNetwork and add no runtime check, so callers must check the SDK level
 * themselves before calling these on older devices.
 */
package com.norvevia.c2c.common;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;

public class RConnectivityManager implements IConnectivityManager {


    private final ConnectivityManager mConnectivityManager;

    public RConnectivityManager(ConnectivityManager cm) {
        // Stored without a null check; a null manager throws NullPointerException at the first
        // call.
        mConnectivityManager = cm;
    }


    @TargetApi(21)
    @Override
    public void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback) {
        mConnectivityManager.requestNetwork(request, callback);

    }

    @TargetApi(23)
    @Override
    public boolean bindProcessToNetwork(Network network) {
        return mConnectivityManager.bindProcessToNetwork(network);
    }


    @TargetApi(21)
    @Override
    public void registerNetworkCallback(NetworkRequest request, ConnectivityManager.NetworkCallback callback) {
        mConnectivityManager.registerNetworkCallback(request, callback);
    }

    @TargetApi(21)
    @Override
    public void unregisterNetworkCallback(ConnectivityManager.NetworkCallback callback) {
        mConnectivityManager.unregisterNetworkCallback(callback);
    }
}
