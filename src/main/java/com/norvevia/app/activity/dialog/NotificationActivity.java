/*
 * Turns a camera event (CameraInfo, message, time) into a status-bar notification titled with the
 * camera name plus a toast at the top of the screen. This happens either by launching this
 * activity, which never shows, or by calling show from any thread. startActivity packs the values
 * into a nested Bundle via packageIntent; onCreate unpacks it, posts the notification and toast,
 * and finishes at once without setting a layout. Tapping a notification brings LoginActivity
 * forward as a launcher entry.
 */
package com.norvevia.app.activity.dialog;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.VisibleForTesting;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.govideo.govideo.R;
import com.norvevia.app.activity.LoginActivity;
import com.norvevia.app.data.CameraInfo;
import com.norvevia.task.TaskCallback;
import com.norvevia.ui.CustomDialog;

import java.util.Random;

public class NotificationActivity extends AppCompatActivity {
    private static final boolean DEBUG = true;
    private static final String TAG = NotificationActivity.class.getSimpleName();
    public static final String CAMERA_INFO_TAG = "cameraInfo";
    public static final String MESSAGE_TAG = "message";
    public static final String TIME_TAG = "time";

    private static CustomDialog customDialog;
    private CameraInfo mCameraInfo = null;
    private String mMessage = null;
    private String mTime = null;
    private static TaskCallback mTaskCallback = null;

    /**
     * The values travel under the three public tag keys inside one Bundle, which onCreate reads
     * back with the same keys. The camera info must be Parcelable to fit.
     */
    private static Bundle packageBundle(CameraInfo cameraInfo, String message, String time) {
        Bundle b = new Bundle();
        b.putParcelable(CAMERA_INFO_TAG, cameraInfo);
        b.putString(MESSAGE_TAG, message);
        b.putString(TIME_TAG, time);

        return b;
    }

    @VisibleForTesting
    public static Intent packageIntent(CameraInfo cameraInfo, String message, String time) {
        Intent intent = new Intent();
        // Nested under the "bundle" key. onCreate calls getBundleExtra("bundle"), so any intent
        // built elsewhere needs the same wrapping.
        intent.putExtra("bundle", packageBundle(cameraInfo, message, time));

        return intent;
    }

    public static void startActivity(Context context, CameraInfo cameraInfo, String message, String time) {
        Intent intent = packageIntent(cameraInfo, message, time);
        intent.setClass(context, NotificationActivity.class);
        // NEW_TASK is set because the caller may pass a non-activity Context, which cannot start
        // an activity without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Precondition: the intent was built by packageIntent and carries the bundle and a camera
        // info whose name becomes the notification title.
        Bundle b = getIntent().getBundleExtra("bundle");
        mCameraInfo = b.getParcelable(CAMERA_INFO_TAG);
        mMessage = b.getString(MESSAGE_TAG);
        mTime = b.getString(TIME_TAG);
        if (DEBUG) Log.d(TAG, "onResume msg='" + mMessage + "' time='" + mTime + "'");

        showNotification(this, mCameraInfo.getCameraName(), mMessage);
        toastMessage(this, mMessage);

        // Finishing inside onCreate means this screen never appears, while the notification and
        // toast it posted remain after it is gone.
        finish();
    }

    private static void toastMessage(Context context, String message) {
        if (DEBUG) Log.d(TAG, "showNotification toastText='" + message + "'");

        // Inflated with no parent, so the custom layout's own root sets the look. The message goes
        // into its TextView, and the toast sits at the top edge for the short duration.
        View customToastView = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        TextView content = (TextView) customToastView.findViewById(R.id.custom_toast_view_textView);
        content.setText(message);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(customToastView);
        toast.show();
    }

    private static void showNotification(Context context, String title, String message) {
        if (DEBUG) Log.d(TAG, "showNotification");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        Intent wakeupApplicationIntent = new Intent(context, LoginActivity.class);

        wakeupApplicationIntent.setAction(Intent.ACTION_MAIN);
        wakeupApplicationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // MAIN plus LAUNCHER makes the tap act like opening the app from the launcher, and
        // REORDER_TO_FRONT brings an existing LoginActivity forward instead of stacking another.
        wakeupApplicationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Request code 0 and flags 0: for an equal intent each call gets back the same
        // PendingIntent, so every notification from here opens the same target.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, wakeupApplicationIntent, 0);

        notificationBuilder.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setAutoCancel(true)
        ;

        // A random id seeded with the current time gives each post its own slot, so a new event
        // does not replace an earlier notification unless two ids happen to match.
        Random random = new Random(System.currentTimeMillis());
        int notify_id = Math.abs(random.nextInt());
        notificationManager.notify(notify_id, notificationBuilder.build());

        if (DEBUG) Log.d(TAG, "showNotification >> Notification Show notify_id = " + notify_id);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (DEBUG) Log.d(TAG, "onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCameraInfo = null;
        customDialog = null;
        if (DEBUG) Log.d(TAG, "onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 封鎖返回鈕
        if (KeyEvent.KEYCODE_BACK == keyCode) return false;

        return super.onKeyDown(keyCode, event);
    }

    @VisibleForTesting
    public static void setTaskCallback(TaskCallback callback) {
        mTaskCallback = callback;
    }

    //---------------------------------------
    // 在主執行緒顯示通知與toast
    //---------------------------------------
    public static void show(final Context context, final String title, final String message) {
        // Posted to the main looper so show can be called from a worker thread, with the
        // notification and toast then built on the UI thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showNotification(context, title, message);
                toastMessage(context, message);
            }
        });
    }
}
