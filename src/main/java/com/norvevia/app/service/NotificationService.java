/*
 * Shows, re-posts and removes one status-bar notification per camera offering a firmware upgrade,
 * and starts the upgrade when the user picks that action. Callers use notifyCameraFirmwareUpgrade,
 * which packs an Action and the firmware info into an Intent; onHandleIntent unpacks it on the
 * service's worker thread and dispatches to handleNotify, handleCancel or handleUpgrade. Each
 * handler builds a fresh CameraFirmwareUpgradeNotification from the parcelled info, so the only
 * state shared between requests is the per-camera preferences file recording whether the
 * notification is showing. That file and the notification tag are both keyed by the camera's peer
 * id. The notification's buttons and delete intent send CANCEL or UPGRADE Intents back to this
 * same service.
 */
package com.norvevia.app.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.govideo.govideo.R;
import com.norvevia.app.data.CameraFirmwareInfo;

import junit.framework.Assert;

public class NotificationService extends IntentService {

    private final static String TAG = NotificationService.class.getSimpleName();
    private final static boolean DEBUG = true;
    private final static String BUNDLE_ACTION = "Action";
    private final static String BUNDLE_FIRMWARE_INFO = "FirmwareInfo";

    /**
     * Used together with the peer id as the tag, so each camera gets its own notification while
     * every camera uses this one id.
     */
    private final static int NOTIFICATION_ID = 100;

    /**
     * Serialized into the Intent extras under BUNDLE_ACTION; onHandleIntent asserts it is present
     * and switches on it.
     */
    private enum Action {
        NOTIFY, CANCEL, UPGRADE,
    }

    /**
     * IntentService requires a no-argument constructor; the name passed up labels the worker
     * thread that runs onHandleIntent.
     */
    public NotificationService() {
        super(NotificationService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (DEBUG) Log.d(TAG, "onHandleIntent >> intent=" + intent);
        // A null Intent is ignored rather than dispatched.
        if (intent != null) {
            final Bundle b = intent.getExtras();
            final Action action = (Action) b.getSerializable(BUNDLE_ACTION);
            if (DEBUG) Log.d(TAG, "onHandleIntent >> action=" + action);
            // An Intent without the action extra fails here with junit's AssertionFailedError
            // instead of reaching the switch.
            Assert.assertNotNull(action);
            switch (action) {
                case NOTIFY:
                    handleNotify(b);
                    break;
                case CANCEL:
                    handleCancel(b);
                    break;
                case UPGRADE:
                    handleUpgrade(b);
                    break;
                default:
                    throw new RuntimeException("onHandleIntent unknown action=" + action);
            }
        }
    }

    /**
     * Builds an explicit Intent to this service carrying the action and the firmware info as a
     * Parcelable. The notification's PendingIntents are built from it too, so button presses
     * arrive back in onHandleIntent.
     */
    private static Intent packageIntent(Context context, Action action, CameraFirmwareInfo firmwareInfo) {
        final Bundle b = new Bundle();
        b.putSerializable(BUNDLE_ACTION, action);
        b.putParcelable(BUNDLE_FIRMWARE_INFO, firmwareInfo);
        final Intent intent = new Intent(context, NotificationService.class);
        intent.putExtras(b);
        return intent;
    }

    /**
     * Queues a NOTIFY request, which posts the notification as heads-up and posts it again without
     * heads-up 5000 ms later.
     */
    public static void notifyCameraFirmwareUpgrade(Context context, CameraFirmwareInfo firmwareInfo) {
        context.startService(packageIntent(context, Action.NOTIFY, firmwareInfo));
    }

    /**
     * Reads back the info stored by packageIntent; a missing value fails the assertion instead of
     * returning null.
     */
    private CameraFirmwareInfo getFirmwareInfo(Bundle bundle) {
        final CameraFirmwareInfo result = bundle.getParcelable(BUNDLE_FIRMWARE_INFO);
        Assert.assertNotNull(result);
        return result;
    }

    /**
     * A new wrapper for each request; whether the notification is showing is read from the
     * preferences file, not kept in this object.
     */
    private CameraFirmwareUpgradeNotification getCameraFirmwareUpgradeNotification(Bundle bundle) {
        final CameraFirmwareInfo firmwareInfo = getFirmwareInfo(bundle);
        return new CameraFirmwareUpgradeNotification(this, firmwareInfo);
    }


    /**
     * The Runnable runs on the main looper after this worker call has returned, so it checks the
     * preferences flag. If the user cancelled or upgraded within the 5000 ms, cancel() has cleared
     * the file, isShowing returns false and the second post is skipped.
     */
    private void handleNotify(Bundle b) {
        if (DEBUG) Log.d(TAG, "handleNotify bundle=" + b);
        final CameraFirmwareUpgradeNotification notification = getCameraFirmwareUpgradeNotification(b);
        notification.notify(true);

        // re-post the notification without heads-up once the heads-up phase is over
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DEBUG) Log.d(TAG, "handleNotify runnable >> isShowing=" + notification.isShowing());
                if (notification.isShowing()) {
                    notification.notify(false);
                }
            }
        }, 5000);
    }

    /**
     * Reached from the Cancel button and from dismissing the notification, since
     * cancelPendingIntent serves as both. It removes the notification and clears its preferences
     * file.
     */
    private void handleCancel(Bundle b) {
        if (DEBUG) Log.d(TAG, "handleCancel bundle=" + b);
        final CameraFirmwareUpgradeNotification notification = getCameraFirmwareUpgradeNotification(b);
        notification.cancel();
    }

    /**
     * Passes the camera, device and OTA info to FirmwareService, then cancels. That also clears
     * the showing flag, so a re-post still pending from handleNotify does nothing.
     */
    private void handleUpgrade(Bundle b) {
        if (DEBUG) Log.d(TAG, "handleUpgrade bundle=" + b);
        final CameraFirmwareUpgradeNotification notification = getCameraFirmwareUpgradeNotification(b);
        FirmwareService.performUpgradeFirmware(this, notification.getFirmwareInfo().getCameraInfo(), notification.getFirmwareInfo().getDeviceInfo(), notification.getFirmwareInfo().getOTAInfo());
        notification.cancel();
    }

    /**
     * this pending intent is used to expand the notification to a heads-up notification
     */
    public static PendingIntent nullPendingIntent(Context context) {
        Intent intent = new Intent();
        return PendingIntent.getService(context, 0, intent, 0);
    }

    /**
     * Wraps one camera's notification: it builds the notification, posts or cancels it under the
     * peer id as tag, and mirrors its showing state in a private preferences file named after that
     * peer id.
     */
    private static class CameraFirmwareUpgradeNotification {

        private final static String PREFS_NAME_PREFIX = "CameraFirmwareUpgradeNotification.";

        private final static String KEY_IS_SHOWING = "IsShowing";

        private final Context mContext;
        private final NotificationManagerCompat manager;
        private final CameraFirmwareInfo mFirmwareInfo;
        private final SharedPreferences mPrefs;
        private final String mPrefsName;

        public CameraFirmwareUpgradeNotification(Context context, CameraFirmwareInfo firmwareInfo) {
            // Only the application context is stored; it is used later to build the notification,
            // its strings and its PendingIntents.
            mContext = context.getApplicationContext();
            mFirmwareInfo = firmwareInfo;
            manager = NotificationManagerCompat.from(context);
            mPrefsName = createPrefsName(firmwareInfo);
            mPrefs = context.getSharedPreferences(mPrefsName, Context.MODE_PRIVATE);
        }


        public CameraFirmwareInfo getFirmwareInfo() {
            return mFirmwareInfo;
        }

        /**
         * For example, the peer id "abc@xyz" gives the file name
         * "CameraFirmwareUpgradeNotification.abc@xyz".
         */
        private String createPrefsName(CameraFirmwareInfo firmwareInfo) {
            String fileName = PREFS_NAME_PREFIX + firmwareInfo.getCameraInfo().getPeerId();
            if (DEBUG) Log.d(TAG, "createPrefsName >> fileName=" + fileName);
            return fileName;

        }


        /**
         * With headUp true, a full-screen intent flagged high priority is added, which asks the
         * system to show a heads-up. With false, the same content is posted without it. Posting
         * with the same tag and id replaces the current notification rather than adding a second
         * one.
         */
        public void notify(boolean headUp) {
            if (DEBUG) Log.d(TAG, "notify >> headUp=" + headUp);
            if (DEBUG)
                Log.d(TAG, "notify >> camera name=" + mFirmwareInfo.getCameraInfo().getCameraName());
            if (DEBUG)
                Log.d(TAG, "notify >> new firmware version=" + mFirmwareInfo.getOTAInfo().getVersion());

            //Create the notification's data
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);

            String version = mFirmwareInfo.getOTAInfo().getVersion();
            // This variable holds the camera name here, used as the title; it is reassigned to the
            // actual peer id further down.
            String peerId = mFirmwareInfo.getCameraInfo().getCameraName();
            builder.setContentTitle(peerId)
                    .setContentText(mContext.getString(R.string.notification_firmware_upgrade_text))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setDeleteIntent(cancelPendingIntent())
                    .addAction(actionFirmwareUpgrade())
                    .addAction(actionFirmwareUpgradeCancel());
            if (headUp) {
                builder.setFullScreenIntent(nullPendingIntent(mContext), true);
            }

            // The peer id becomes the notification tag, so cancel() removes exactly this camera's
            // entry.
            peerId = mFirmwareInfo.getCameraInfo().getPeerId();
            if (DEBUG)
                Log.d(TAG, "notify >> peerId=" + peerId + " NotificationID=" + NOTIFICATION_ID);

            // Trigger the notification
            manager.notify(peerId, NOTIFICATION_ID, builder.build());


            if (DEBUG)
                Log.d(TAG, "notify >> record notification '" + mPrefsName + "' state to preferences");
            // apply() writes to disk asynchronously, but isShowing sees the new value in memory at
            // once.
            mPrefs.edit().putBoolean(KEY_IS_SHOWING, true).apply();

        }

        public void cancel() {
            String peerId = mFirmwareInfo.getCameraInfo().getPeerId();
            if (DEBUG)
                Log.d(TAG, "cancel >> peerId=" + peerId + " NotificationID=" + NOTIFICATION_ID);
            manager.cancel(peerId, NOTIFICATION_ID);

            if (DEBUG) Log.d(TAG, "cancel >> clear prefs '" + mPrefsName + "'");
            // Clearing removes KEY_IS_SHOWING, so isShowing returns false from then on.
            mPrefs.edit().clear().apply();

        }

        /**
         * This counter is shared by all instances so every PendingIntent gets its own request
         * code. Intents to this service carry the peer id as data, so intents for different cameras
         * never match. For one camera, equal request codes would match an existing PendingIntent,
         * whose extras are then replaced with the current ones. The counter restarts at 0 with
         * the process.
         */
        private static int mRequestCodeCounter = 0;

        /**
         * The data Uri has the form "peer:<peerId>", which makes Intents for different cameras
         * unequal under Intent.filterEquals. FLAG_ONE_SHOT lets each PendingIntent fire only once.
         * The class lock keeps the counter increment atomic when notify runs on the worker thread
         * and on the main-looper Runnable.
         */
        private PendingIntent createPendingIntent(Intent intent) {
            intent.setData(Uri.fromParts("peer", mFirmwareInfo.getCameraInfo().getPeerId(), null));
            synchronized (CameraFirmwareUpgradeNotification.class) {
                return PendingIntent.getService(mContext, mRequestCodeCounter++, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }

        /**
         * Every call takes a new request code, so the delete intent and the Cancel button get
         * separate PendingIntents.
         */
        private PendingIntent cancelPendingIntent() {
            final Intent intent = packageIntent(mContext, Action.CANCEL, mFirmwareInfo);
            return createPendingIntent(intent);
        }

        private NotificationCompat.Action actionFirmwareUpgrade() {
            final Intent intent = packageIntent(mContext, Action.UPGRADE, mFirmwareInfo);
            final PendingIntent pendingIntent = createPendingIntent(intent);
            NotificationCompat.Action.Builder builder = new NotificationCompat.Action.Builder(
                    R.drawable.ic_notification_ok,
                    mContext.getString(R.string.notification_action_upgrade),
                    pendingIntent);
            return builder.build();
        }

        private NotificationCompat.Action actionFirmwareUpgradeCancel() {
            NotificationCompat.Action.Builder builder = new NotificationCompat.Action.Builder(
                    R.drawable.ic_notification_cancel,
                    mContext.getString(R.string.cancel),
                    cancelPendingIntent());
            return builder.build();
        }

        /**
         * Returns false when the file has no entry, for example after cancel() has cleared it.
         */
        public boolean isShowing() {
            return mPrefs.getBoolean(KEY_IS_SHOWING, false);
        }
    }
}
