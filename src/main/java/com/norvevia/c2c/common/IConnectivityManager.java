package com.norvevia.c2c.common;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;

/**
 * Wraps the ConnectivityManager calls used for network selection. The platform methods need API
 * 21, and bindProcessToNetwork needs API 23, so callers must check the SDK level before calling. A
 * callback passed to unregisterNetworkCallback must have been registered through this interface
 * first.
 */
public interface IConnectivityManager {

    /**
     * Requests a network matching the given {@link NetworkRequest}.
     *
     * @param request  {@link NetworkRequest} describing this request.
     * @param callback callback on getting network status.
     */
    public void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback);

    /**
     * Binds the current process to {@code network}.
     *
     * @param network The {@link Network} to bind the current process to, or {@code null} to clear
     *                the current binding.
     * @return {@code true} on success, {@code false} if the {@link Network} is no longer valid.
     */
    public boolean bindProcessToNetwork(Network network);


    /**
     * Registers to receive notifications about all networks which satisfy the given
     * {@link NetworkRequest}.
     *
     * @param request  {@link NetworkRequest} describing this request.
     * @param callback callback on getting network status.
     */
    public void registerNetworkCallback(NetworkRequest request,
                                        ConnectivityManager.NetworkCallback callback);


    /**
     * Unregisters a callback registered with
     * {@link #registerNetworkCallback(NetworkRequest, ConnectivityManager.NetworkCallback)}
     * or {@link #requestNetwork(NetworkRequest, ConnectivityManager.NetworkCallback)}.
     *
     * @param callback callback on getting network status.
     */
    public void unregisterNetworkCallback(ConnectivityManager.NetworkCallback callback);
}
