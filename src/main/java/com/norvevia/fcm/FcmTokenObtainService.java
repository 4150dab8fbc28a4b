package com.norvevia.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.norvevia.app.MainApplication;

import standin.StandInPush;

/**
 * Gets this install's push token and saves it in the app preferences, where the notification
 * registration reads it. Started by HomeActivity until a token is saved.
 */
public class FcmTokenObtainService extends IntentService {
    private static final String TAG = FcmTokenObtainService.class.getSimpleName();

    public FcmTokenObtainService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = StandInPush.getToken(this);
        Log.d(TAG, "onHandleIntent token=" + token);
        if (token != null) {
            MainApplication.getAppPreferences().saveGCMTokens(new String[]{token});
        }
    }
}
