/*
 * Resolves user-facing error strings from app resources through the application context stored by
 * MainApplication, so every method here works only after MainApplication.onCreate has run.
 */
package com.norvevia.app;

import android.content.Context;

import com.govideo.govideo.R;

/**
 * AppStrings for our application usage.
 */
public class AppStrings {

    private static Context getContext() {
        return MainApplication.getInstance();
    }

    /**
     * Error text containing the given code.
     */
    public static String error(int errorCode) {
        // The code is passed as the single format argument of the ErrorWithCode resource, so
        // error(-5) fills that string's placeholder with -5.
        return getContext().getString(R.string.ErrorWithCode, errorCode);
    }

    public static String error_setCameraSettingsFailure() {
        return getContext().getString(R.string.error_set_camera_settings_failure);
    }

    public static String error_queryCameraSettingsFailure() {
        return getContext().getString(R.string.error_query_camera_settings_failure);
    }
}
