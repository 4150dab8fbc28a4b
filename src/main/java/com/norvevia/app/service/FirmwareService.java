/*
 * An IntentService that runs firmware work for one camera on its worker thread. Static helpers
 * build an Intent carrying an Action, a CameraInfo and, for upgrades, a DeviceInfo and an OTAInfo;
 * onHandleIntent unpacks them and dispatches. CHECK_VERSION runs CheckFirmwareUpgradeTask. On
 * success it posts an upgrade notification, then stores the device capability in the camera config
 * and broadcasts UPDATE_ACTION. FIRMWARE_UPGRADE fetches a download URL from the OTA handle, packs
 * it with version, vendor, model, MD5 and size into a FirmwareUpgrade, and sends it through
 * C2CFirmwareUpgradeCommandTask, showing a toast with the outcome. When a static TaskCallback is
 * set, each task's pre and post events are forwarded to it.
 */
package com.norvevia.app.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.Log;
import android.widget.Toast;

import com.norvevia.app.MainApplication;
import com.norvevia.app.data.CameraConfig;
import com.norvevia.app.data.CameraFirmwareInfo;
import com.norvevia.app.data.CameraInfo;
import com.norvevia.app.task.CheckFirmwareUpgradeTask;
import com.norvevia.c2c.extension.data.DeviceInfo;
import com.norvevia.c2c.extension.data.DeviceSupport;
import com.norvevia.c2c.extension.data.FirmwareUpgrade;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.c2c.extension.task.C2CFirmwareUpgradeCommandTask;
import com.norvevia.task.Task;
import com.norvevia.task.TaskCallback;
import com.norvevia.web.OTAData;
import com.norvevia.web.OTAInfo;

import junit.framework.Assert;

public class FirmwareService extends IntentService {

    private final String TAG = FirmwareService.class.getSimpleName();
    private final boolean DEBUG = true;

    /**
     * Extra keys shared by packageServiceIntent, which writes them, and onHandleIntent, which
     * reads them. Both sides must use the same key.
     */
    public final static String BUNDLE_ACTION = "Action";
    public final static String CAMERA_INFO_TAG = "CAMERA_INFO";
    public final static String DEVICE_INFO_TAG = "DEVICE_INFO";
    public final static String OTA_INFO_TAG = "OTA_INFO";

    /**
     * Broadcast by notifyDeviceSupport once a version-check result has been handled, whether the
     * check succeeded or failed.
     */
    public final static String UPDATE_ACTION = "UPDATE_ACTION";

    /**
     * Static, so it outlives the service instance that IntentService creates and destroys per
     * batch of work. Set through setTaskCallBack; while it is null, task events are not forwarded.
     */
    private static TaskCallback mTaskCallback = null;
    /**
     * When true, showToast skips posting the upgrade notification.
     */
    private static boolean mIsTest = false;

    // User Tasks
    private CheckFirmwareUpgradeTask mCheckFirmwareUpgradeTask = null;
    private C2CFirmwareUpgradeCommandTask mC2CFirmwareUpgradeCommandTask = null;

    /**
     * Enum constants are Serializable, which lets the action travel as a Bundle extra.
     */
    enum Action {
        CHECK_VERSION,
        FIRMWARE_UPGRADE
    }

    /**
     * IntentService requires a name for its worker thread; the simple class name is used.
     */
    public FirmwareService() {
        super(FirmwareService.class.getSimpleName());
    }

    /**
     * Handles one queued intent at a time. getExtras returns null for an intent with no extras,
     * and the next line would then throw, so intents should come from packageServiceIntent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        logD("onHandleIntent");
        Bundle extras = intent.getExtras();
        Action action = (Action) (extras.getSerializable(BUNDLE_ACTION));
        CameraInfo cameraInfo = extras.getParcelable(CAMERA_INFO_TAG);

        // These two values are read straight from the intent, but packageServiceIntent put them in
        // the same extras bundle, so they resolve the same way. For CHECK_VERSION both are null.
        DeviceInfo deviceInfo = intent.getParcelableExtra(DEVICE_INFO_TAG);
        OTAInfo otaInfo = (OTAInfo) (intent.getSerializableExtra(OTA_INFO_TAG));

        logD("onHandleIntent action=" + action + " cameraInfo=" + cameraInfo);
        // junit Assert throws AssertionFailedError on null, which aborts handling of this intent.
        Assert.assertNotNull(action);
        Assert.assertNotNull(cameraInfo);

        switch (action) {
            case CHECK_VERSION:
                executeCheckFirmwareUpgrade(cameraInfo);
                break;
            case FIRMWARE_UPGRADE:
                Assert.assertNotNull(deviceInfo);
                Assert.assertNotNull(otaInfo);
                executeFirmwareUpgrade(cameraInfo, deviceInfo, otaInfo);
                break;
            default:
                throw new RuntimeException("onHandleIntent unknown action=" + action);
        }

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    /**
     * The task gets a new empty DeviceInfo and the account from the C2C registration info stored
     * in app preferences; loadC2CRegInfo must return a value, or the getAccount call throws.
     */
    private void executeCheckFirmwareUpgrade(final CameraInfo cameraInfo) {
        mCheckFirmwareUpgradeTask = new CheckFirmwareUpgradeTask(MainApplication.getViewer(),
                cameraInfo, new DeviceInfo(), MainApplication.getAppPreferences().loadC2CRegInfo().getAccount(), MainApplication.getOTAHandle());
        mCheckFirmwareUpgradeTask.execute(new TaskCallback() {
            @Override
            public void onPreExecute(Task task) {
                if (mTaskCallback != null) {
                    mTaskCallback.onPreExecute(task);
                }
            }

            @Override
            public void onPostExecute(Task task, boolean success) {
                // The result is handled unless the task was canceled.
                if (!mCheckFirmwareUpgradeTask.isCanceled()) {
                    onQueryDeviceInfoResult(cameraInfo, mCheckFirmwareUpgradeTask, success);
                }
                // The external callback is told about completion even when the task was canceled,
                // and only after the result handling above.
                if (mTaskCallback != null) {
                    mTaskCallback.onPostExecute(task, success);
                }
            }
        });
    }

    /**
     * On success, builds a CameraFirmwareInfo from the task's DeviceInfo and OTAInfo and posts it;
     * on failure, only logs the reason. Both branches then save the capability and broadcast, so
     * listeners refresh after a failed check too.
     */
    private void onQueryDeviceInfoResult(CameraInfo cameraInfo, Task task, boolean success) {
        CheckFirmwareUpgradeTask t = (CheckFirmwareUpgradeTask) task;
        if (success) {
            CameraFirmwareInfo cameraFirmwareInfo = new CameraFirmwareInfo(cameraInfo, t.getDeviceInfo(), t.getOTAInfo());
            showToast(cameraFirmwareInfo);
        } else {
            logD("Failed reason = " + task.getReason());
        }
        saveCameraConfig(cameraInfo, t.getDeviceInfo());

        // Notify cameraInfo view updates.
        notifyDeviceSupport();
    }

    /**
     * Loads the stored config by peer id, copies in the capability from DeviceSupport and writes
     * it back. If the DeviceInfo has no DeviceSupport, the stored config is left unchanged.
     */
    private void saveCameraConfig(CameraInfo cameraInfo, DeviceInfo deviceInfo) {
        CameraConfig cameraConfig = MainApplication.getCameraPreferences().loadCameraConfig(cameraInfo.getPeerId());
        DeviceSupport deviceSupport = deviceInfo.getDeviceSupport();
        if (deviceSupport == null) {
            Log.d(TAG, "saveCameraConfig deviceSupport is null. abort.");
        } else {
            cameraConfig.setCapability(deviceSupport.getCapability());
            Log.d(TAG, "saveCameraConfig deviceSupport=" + deviceSupport + " capability=" + deviceSupport.getCapability());
            MainApplication.getCameraPreferences().saveCameraConfig(cameraConfig);
        }
    }

    /**
     * The broadcast carries only the action and no extras; receivers must reload whatever state
     * they need.
     */
    private void notifyDeviceSupport() {
        Intent intent = new Intent();
        intent.setAction(UPDATE_ACTION);
        sendBroadcast(intent);
    }

    /**
     * Runs on the worker thread. The download URL is requested from the OTA handle before the
     * upgrade task is built, because the task's parameters need it.
     */
    private void executeFirmwareUpgrade(final CameraInfo cameraInfo, DeviceInfo deviceInfo, OTAInfo otaInfo) {

        // get dl_url
        OTAData otaData = OTAData.forGetDownloadBinFileCode(cameraInfo.getPeerId().split("@")[1],
                cameraInfo.getSimplePeerId(),
                deviceInfo.getDeviceModel(),
                otaInfo.getVersion());
        // getData on the returned response is the URL string handed to the device as its download
        // location.
        String dl_url = MainApplication.getOTAHandle().getDownloadBinFileCode(otaData).getData();
        Log.d(TAG, "executeFirmwareUpgrade >> dl_url=\n" + dl_url);

        FirmwareUpgrade firmwareUpgrade = new FirmwareUpgrade();

        String fw_ver = otaInfo.getVersion();
        Log.d(TAG, "executeFirmwareUpgrade >> fw_ver=\n" + fw_ver);

        String vendor = deviceInfo.getFirmwareVendor();
        Log.d(TAG, "executeFirmwareUpgrade >> vendor=\n" + vendor);

        String model = deviceInfo.getDeviceModel();
        Log.d(TAG, "executeFirmwareUpgrade >> model=\n" + model);

        String md5 = otaInfo.getMD5();
        Log.d(TAG, "executeFirmwareUpgrade >> md5=\n" + md5);

        String fw_size = otaInfo.getSize();
        Log.d(TAG, "executeFirmwareUpgrade >> fw_size=\n" + fw_size);

        // Argument order is version, URL, vendor, model, MD5, size.
        firmwareUpgrade.setFirmwareUpgradeParam(fw_ver, dl_url, vendor, model, md5, fw_size);
        mC2CFirmwareUpgradeCommandTask = new C2CFirmwareUpgradeCommandTask(MainApplication.getViewer(), cameraInfo, firmwareUpgrade, 0);
        mC2CFirmwareUpgradeCommandTask.execute(new TaskCallback() {
            @Override
            public void onPreExecute(Task task) {
                logD("upgrade onPreExecute");

                if (mTaskCallback != null) {
                    mTaskCallback.onPreExecute(task);
                }
            }

            @Override
            public void onPostExecute(Task task, boolean success) {
                // On failure, a toast names the peer only when the task produced a result
                // PeerInfo; otherwise the failure is only logged.
                if (success) {
                    logD("start upgrading.");
                    Toast.makeText(MainApplication.getInstance(), "Device is start upgrading...", Toast.LENGTH_SHORT).show();
                } else {
                    logD("upgrade failed.");
                    PeerInfo resultPeerInfo = mC2CFirmwareUpgradeCommandTask.getResultPeerInfo();
                    if (resultPeerInfo != null) {
                        Toast.makeText(MainApplication.getInstance(), "Upgrading device '" + resultPeerInfo.getPeerId() + "' failed.", Toast.LENGTH_SHORT).show();
                    }
                }

                if (mTaskCallback != null) {
                    mTaskCallback.onPostExecute(task, success);
                }
            }
        });
    }

    /**
     * Posts a notification through NotificationService rather than a toast. Nothing is posted
     * while test mode is enabled.
     */
    private void showToast(CameraFirmwareInfo cameraFirmwareInfo) {
        logD("showToast peerId=" + cameraFirmwareInfo.getCameraInfo().getPeerId());
        if (!mIsTest) {
            NotificationService.notifyCameraFirmwareUpgrade(this, cameraFirmwareInfo);
        }
    }

    private void logD(String str) {
        if (DEBUG) {
            Log.d(TAG, str);
        }
    }

    /**
     * Static and shared by every service instance. Passing null stops forwarding.
     */
    @VisibleForTesting
    public static void setTaskCallBack(TaskCallback taskCallBack) {
        mTaskCallback = taskCallBack;
    }

    /**
     * Puts all four values into one Bundle and targets FirmwareService explicitly. Null deviceInfo
     * and otaInfo are stored as null entries, and they read back as null.
     */
    @VisibleForTesting
    public static Intent packageServiceIntent(Context context, Action action, CameraInfo cameraInfo, DeviceInfo deviceInfo, OTAInfo otaInfo) {
        Bundle extras = new Bundle();
        extras.putSerializable(BUNDLE_ACTION, action);
        extras.putParcelable(CAMERA_INFO_TAG, cameraInfo);
        extras.putParcelable(DEVICE_INFO_TAG, deviceInfo);
        extras.putSerializable(OTA_INFO_TAG, otaInfo);
        Intent intent = new Intent(context, FirmwareService.class);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Sets the static flag that showToast checks before notifying.
     */
    @VisibleForTesting
    public static void enableTest(boolean enable) {
        mIsTest = enable;
    }

    private static Intent intentToCheckVersion(Context context, Action action, CameraInfo cameraInfo) {
        return packageServiceIntent(context, action, cameraInfo, null, null);
    }

    private static Intent intentToUpgradeFirmware(Context context, Action action, CameraInfo cameraInfo, DeviceInfo deviceInfo, OTAInfo otaInfo) {
        return packageServiceIntent(context, action, cameraInfo, deviceInfo, otaInfo);
    }

    /**
     * Entry point for a version check: startService queues the intent for onHandleIntent, creating
     * the service if needed.
     */
    public static void performCheckVersion(Context context, CameraInfo cameraInfo) {
        context.startService(intentToCheckVersion(context, Action.CHECK_VERSION, cameraInfo));
    }

    /**
     * deviceInfo and otaInfo must be non-null, or the FIRMWARE_UPGRADE assertions in
     * onHandleIntent fail.
     */
    public static void performUpgradeFirmware(Context context, CameraInfo cameraInfo, DeviceInfo deviceInfo, OTAInfo otaInfo) {
        context.startService(intentToUpgradeFirmware(context, Action.FIRMWARE_UPGRADE, cameraInfo, deviceInfo, otaInfo));
    }
}
