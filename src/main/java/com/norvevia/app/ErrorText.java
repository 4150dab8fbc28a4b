/*
 * Turns a camera command result code into message text. Two reserved codes get special text, and
 * any other code falls back to the generic coded error from AppStrings. The query and set variants
 * differ only in the default text used for code -100.
 */
package com.norvevia.app;

import android.content.Context;

import com.govideo.govideo.R;

/**
 * ErrorText for application error string usage.
 */
public class ErrorText {

    private static Context getContext() {
        return MainApplication.getInstance();
    }

    private static String c2cCommandFailure(int errorCode, int c2cError, String defaultText) {
        StringBuilder errorText = new StringBuilder();
        if (errorCode == -101) {
            // camera not connected: append the C2C sub error code
            errorText.append(getContext().getString(R.string.Camera_unconnected));
            // For example, code -101 with c2cError 7 yields the Camera_unconnected string followed
            // directly by "7", with no separator.
            errorText.append(c2cError);
        } else if (errorCode == -100) {
            errorText.append(defaultText);
        } else {
            // Every code other than -101 and -100, including 0, ends up here, so the result always
            // reads as an error.
            errorText.append(AppStrings.error(errorCode));
        }
        return errorText.toString();
    }

    public static String queryCameraParamFailure(int code, int c2cError) {
        return c2cCommandFailure(code, c2cError, AppStrings.error_queryCameraSettingsFailure());
    }

    public static String setCameraParamFailure(int code, int c2cError) {
        return c2cCommandFailure(code, c2cError, AppStrings.error_setCameraSettingsFailure());
    }
}
