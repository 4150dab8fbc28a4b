/*
 * Reports whether the device has an active network that is connected or still connecting, using
 * the ConnectivityManager of the context given at construction.
 */
package com.norvevia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils implements INetworkUtils {
    private Context mContext = null;

    public NetworkUtils(Context context) {
        mContext = context;
    }

    @Override
    public boolean hasNetwork() {
        ConnectivityManager connectivityMngr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityMngr.getActiveNetworkInfo();
        // No active network gives false instead of a null dereference.
        return (activeNetInfo == null) ? false : activeNetInfo.isConnectedOrConnecting();
    }
}
