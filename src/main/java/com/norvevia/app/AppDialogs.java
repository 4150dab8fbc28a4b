/*
 * Builds and shows a retry/cancel error dialog for a slow network connection. The retry tap is
 * passed back to the caller through a one-method listener interface. The dialog is returned after
 * it has been shown, so the caller can keep a reference to it.
 */
package com.norvevia.app;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import com.govideo.govideo.R;
import com.norvevia.ui.CustomDialog;

/**
 * AppDialogs for our application usage.
 */
public class AppDialogs {

    /**
     * Retry on Slow network connection.
     */
    public static CustomDialog showError_slowNetworkConnection(Activity activity, final OnRetryListener retry) {
        // The cast means the method needs an AppCompatActivity, because showing the dialog uses
        // the support fragment manager; any other Activity throws ClassCastException here.
        AppCompatActivity appActivity = (AppCompatActivity)activity;
        CustomDialog.Builder builder = new CustomDialog.Builder(appActivity);
        builder.setContent(R.string.error_slow_network_connection);
        builder.setPositiveButtonName(R.string.retry);
        builder.setNegativeButtonName(R.string.cancel);
        CustomDialog dialog = builder.build();
        dialog.setDialogObserver(new CustomDialog.DialogObserver() {
            @Override
            public void onPositiveButtonClick() {
                // The listener is captured from the parameter, so a null listener does not fail
                // when the dialog is built, only when the user taps retry.
                retry.onRetry();
            }

            @Override
            public void onNegativeButtonClick() {

            }
        });
        dialog.show(appActivity.getSupportFragmentManager(), "dialog");
        return dialog;
    }

    public interface OnRetryListener {
        public void onRetry();
    }
}
