/*
 * Shows a screen that can appear over the lock screen, telling the user they were forcibly logged
 * out, with a one-button CustomDialog and a matching status-bar notification. The static
 * showDialog(Activity) starts it in a new task. Every onResume rebuilds the dialog and reposts the
 * notification, and onDestroy cancels that notification. Pressing the dialog's button sends the
 * logout command through MainService, clears and saves the login flag in AppRegInfo, opens
 * LoginActivity and finishes. Back is ignored, so that button is the only way out of this screen.
 */
package com.norvevia.app.activity.dialog;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.govideo.govideo.R;
import com.norvevia.app.MainApplication;
import com.norvevia.app.activity.LoginActivity;
import com.norvevia.app.data.AppRegInfo;
import com.norvevia.app.service.MainService;
import com.norvevia.ui.CustomDialog;

public class ForceLogOutActivity extends AppCompatActivity {
    private static final boolean DEBUG = true;
    private static final String TAG = ForceLogOutActivity.class.getSimpleName();
    private static final int NOTIFICATION_LOGOUT_ID = 0;

    private CustomDialog mCustomDialog = null;
    private Activity mActivity = null;
    private AppRegInfo mAppRegInfo = null;
    private NotificationManager mNotificationManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before any content is added to the window, so it runs ahead
        // of anything that could inflate a view. The three flags let this screen appear over the
        // lock screen, wake the display and drop the keyguard.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // ---如果用Notification---
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 準備共用的資料與參數
        mActivity = this;
        // Re-read on every resume, so the button handler below edits and saves whatever AppRegInfo
        // MainApplication returns at that point.
        mAppRegInfo = MainApplication.getAppRegInfo();

        // 秀出dialog
        showDialog();

        // 产生Notification
        showNotification();
    }

    //---------------------------------------
    // 產生dialog
    //---------------------------------------
    private void showDialog() {
        //修復警告表示，如果正在顯示時則key掉
        if (mCustomDialog != null && mCustomDialog.getDialog().isShowing()) {
            mCustomDialog.dismiss();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Only the positive text is given; the negative text is an empty string and its handler
        // below does nothing.
        mCustomDialog = CustomDialog.newInstance(this, getResources().getString(R.string.force_logout_tips), getResources().getString(R.string.ok), "");
        mCustomDialog.setDialogObserver(new CustomDialog.DialogObserver() {
            @Override
            public void onPositiveButtonClick() {
                // 傳送登出信令
                MainService.sendCommand(mActivity, MainService.Command.C2C_LOGOUT);

                // 清除登入旗標
                mAppRegInfo.setHasLogin(false);
                // Saved through the app preferences so the cleared flag is stored, not just
                // changed on the in-memory object.
                MainApplication.getAppPreferences().saveAppRegInfo(mAppRegInfo);

                // 切到login activity
                Intent intent = new Intent(mActivity, LoginActivity.class);
                LoginActivity.startActivity(mActivity, false, intent);
                finish();
            }

            @Override
            public void onNegativeButtonClick() {

            }
        });
        mCustomDialog.show(fragmentManager, "customDialog");
        if (DEBUG) Log.d(TAG, "customDialog.show()");
    }

    //---------------------------------------
    // 產生Notification
    //---------------------------------------
    private void showNotification() {
        if (DEBUG) Log.d(TAG, "showNotification");

        Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext());
        Intent wakeupApplicationIntent = new Intent(getApplicationContext(), ForceLogOutActivity.class);
        // REORDER_TO_FRONT brings the shown notice forward instead of stacking a second one.
        wakeupApplicationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Uses request code 0 with no flags. The notification id is fixed at 0 as well, so posting
        // again on a later resume replaces the earlier notice instead of adding a second one.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, wakeupApplicationIntent, 0);
        notificationBuilder.setContentIntent(contentIntent)
                .setSmallIcon(android.R.drawable.ic_dialog_alert)
                .setContentTitle("Notification")
                .setContentText(getString(R.string.force_logout_tips))
                .setAutoCancel(true);
        mNotificationManager.notify(NOTIFICATION_LOGOUT_ID, notificationBuilder.build());

        if (DEBUG) Log.d(TAG, "showNotification >> Notification Show");
    }

    private void closeNotification() {
        // Cancels by the same fixed id used in showNotification, removing the notice once this
        // screen is destroyed.
        mNotificationManager.cancel(NOTIFICATION_LOGOUT_ID);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (DEBUG) Log.d(TAG, "onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCustomDialog = null;
        closeNotification();
        if (DEBUG) Log.d(TAG, "onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 封鎖返回鈕
        if (KeyEvent.KEYCODE_BACK == keyCode) return false;

        // Only Back is swallowed. Returning false without the superclass call keeps Back from
        // finishing this screen, so the user has to answer the dialog; every other key keeps its
        // default handling.
        return super.onKeyDown(keyCode, event);
    }

    //---------------------------------------
    // 秀出dialog
    //---------------------------------------
    public static void showDialog(Activity activity) {
        Intent intent = new Intent(activity, ForceLogOutActivity.class);// New activity
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
