/*
 * Shows a camera's name and ID and, after an on-demand check, its firmware model, version and
 * vendor, and lets the user start a firmware upgrade. A fragment button calls
 * onCameraInfoFragment_onClickFirmwareUpgrade, which runs a firmware check task inside progress
 * and web-error dialog tasks. onQueryDeviceInfoResult then fills the firmware list and, when an
 * upgrade is offered, opens a confirmation dialog. Confirming builds the upgrade parameters from
 * mDeviceInfo and mOTAInfo and sends the upgrade command to the camera. Those fields, mServiceInfo
 * and the dialog flag are saved with the instance state and restored in getBundleExtra, so
 * onResume can rebuild the firmware rows and reopen the dialog after recreation.
 */
package com.norvevia.app.activity.camsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.govideo.govideo.R;
import com.norvevia.app.AppStrings;
import com.norvevia.app.AppUtils;
import com.norvevia.app.MainApplication;
import com.norvevia.app.data.CameraInfo;
import com.norvevia.app.fragments.camsetting.CameraInfoFragment;
import com.norvevia.app.task.CheckFirmwareUpgradeTask;
import com.norvevia.app.task.ProgressDialogTask;
import com.norvevia.app.task.StepTasksExecutor;
import com.norvevia.app.task.WebErrorDialogTask;
import com.norvevia.c2c.extension.data.DeviceInfo;
import com.norvevia.c2c.extension.data.FirmwareUpgrade;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.c2c.extension.data.ServiceInfo;
import com.norvevia.c2c.extension.task.C2CFirmwareUpgradeCommandTask;
import com.norvevia.task.Task;
import com.norvevia.task.TaskCallback;
import com.norvevia.ui.CameraInfoListAdapter;
import com.norvevia.ui.CustomDialog;
import com.norvevia.web.OTAData;
import com.norvevia.web.OTAInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

public class CameraInfoActivity extends SetupBaseActivity implements CameraInfoFragment.Listener{
    private static final String TAG = CameraInfoActivity.class.getSimpleName();
    /**
     * A constant true, so every Log.d guarded by it runs.
     */
    private final boolean DEBUG = true;

    /**
     * These keys are shared by the launch intent extras and the saved instance state;
     * getBundleExtra reads both through them.
     */
    public static final String CAMERA_INFO_TAG = "camera_info";
    public static final String DEVICE_INFO_TAG = "device_info";
    public static final String OTA_INFO_TAG = "ota_info";
    public static final String SERVICE_INFO_TAG = "service_info";
    public static final String SHOW_UPGRADE_TAG="show_upgrade";
    private static StepTasksExecutor.Callback mQueryDeviceInfoTaskCallback = null;

    /**
     * Set only through setTaskCallback and shared by all instances; when non-null it is told of
     * pre and post execution of both the check task and the upgrade task, after this activity's
     * own handling.
     */
    private static TaskCallback mTaskCallback = null;

    /**
     * Each row in the two lists is a map holding exactly one of these keys with its value.
     */
    private final String CAMERA_NAME_TAG = "Camera Name";
    private final String CAMERA_ID_TAG = "Camera ID";
    private final String FIRMWARE_MODEL_TAG = "Model";
    private final String FIRMWARE_VERSION_TAG = "Version";
    private final String FIRMWARE_VENDOR_TAG = "Vendor";

    private CameraInfoListAdapter mCameraInfoListAdapter;
    /**
     * Filled with two rows in onCreate and handed to the adapter, which keeps this same list.
     */
    private ArrayList<Map<String,String>> mCameraInfoList = new ArrayList<>();
    private CameraInfoListAdapter mFirmwareInfoListAdapter;
    /**
     * Rebuilt from scratch on every loadFirmwareInfoData call, so repeated checks replace rows
     * rather than append.
     */
    private ArrayList<Map<String,String>> mFirmwareInfoList = new ArrayList<>();

    private CameraInfoFragment mCameraInfoFragment = null;
    private CameraInfo mCameraInfo = null;
    private CheckFirmwareUpgradeTask mCheckFirmwareUpgradeTask = null;
    private C2CFirmwareUpgradeCommandTask mC2CFirmwareUpgradeCommandTask = null;
    private ServiceInfo mServiceInfo = null;
    private DeviceInfo mDeviceInfo = null;
    private OTAInfo mOTAInfo = null;
    /**
     * Non-null only when the activity was recreated; onResume uses it to tell recreation from a
     * normal resume.
     */
    private Bundle mSavedInstance = null;
    private CustomDialog mCustomDialog =null;
    /**
     * True while the upgrade confirmation dialog is meant to be open; it is saved with the
     * instance so the dialog can be shown again.
     */
    private boolean mIsShowing =false;

    @VisibleForTesting
    protected static void setQueryDeviceInfoTaskCallback(StepTasksExecutor.Callback taskCallback) {
        mQueryDeviceInfoTaskCallback = taskCallback;
    }

    @VisibleForTesting
    protected static void setTaskCallback(TaskCallback taskCallback) {
        mTaskCallback = taskCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstance=savedInstanceState;

        // Must run before the title is set below, because it is what assigns mCameraInfo.
        getBundleExtra(savedInstanceState);
        enableTitleEditButton(true);
        setCameraText(mCameraInfo.getCameraName());
        setTitleText(getResources().getString(R.string.setup_content_title1));
        // The edit button passes the current camera info to EditCameraActivity under that
        // activity's own key.
        mEditBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putParcelable(EditCameraActivity.CAMERA_INFO_TAG, mCameraInfo);
                Intent intent = new Intent();
                intent.setClass(mContext, EditCameraActivity.class);
                intent.putExtras(args);
                EditCameraActivity.startActivity(mContext, true, intent);
            }
        });

        // getCameraInfoFragment also caches the fragment in mCameraInfoFragment, which resetView
        // relies on in onStart.
        setFragment(getCameraInfoFragment(), CameraInfoFragment.class.getName());

        // Each call appends two rows, so it runs only here, once per creation.
        loadCameraInfoData();

        // layout type 0: camera info list
        mCameraInfoListAdapter = new CameraInfoListAdapter(mContext, mCameraInfoList, 0);

        // layout type 1: firmware info list
        mFirmwareInfoListAdapter = new CameraInfoListAdapter(mContext, mFirmwareInfoList, 1);
    }

    /**
     * Looks the fragment up by its class-name tag first, so an instance restored by the fragment
     * manager after recreation is reused. A new one is made only when none exists, and the result
     * is cached for later calls.
     */
    private CameraInfoFragment getCameraInfoFragment() {
        if (mCameraInfoFragment == null) {
            mCameraInfoFragment = (CameraInfoFragment) getSupportFragmentManager().findFragmentByTag(CameraInfoFragment.class.getName());

            if (mCameraInfoFragment == null) {
                mCameraInfoFragment = CameraInfoFragment.newInstance();
            }
        }

        return mCameraInfoFragment;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The dialog is dismissed before saving, but mIsShowing stays true and is saved, so
        // onResume shows a fresh dialog after recreation.
        if(mCustomDialog!=null&&mCustomDialog.isVisible()){
            mCustomDialog.dismiss();
        }
        outState.putParcelable(CAMERA_INFO_TAG, mCameraInfo);
        outState.putParcelable(DEVICE_INFO_TAG, mDeviceInfo);
        outState.putSerializable(OTA_INFO_TAG,mOTAInfo);
        outState.putParcelable(SERVICE_INFO_TAG, mServiceInfo);
        outState.putBoolean(SHOW_UPGRADE_TAG, mIsShowing);
        super.onSaveInstanceState(outState);
    }

    /**
     * On first launch only the intent extras are present. On recreation the saved bundle replaces
     * them and also restores the firmware fields and dialog flag. Camera info must come from one
     * of the two; otherwise assertNotNull throws AssertionFailedError.
     */
    private void getBundleExtra(Bundle savedInstanceState) {
        Bundle b = getIntent().getExtras();//first onCreate can get this
        if (savedInstanceState!=null) {
            b=savedInstanceState;
            mDeviceInfo = b.getParcelable(DEVICE_INFO_TAG);
            mOTAInfo  = (OTAInfo) b.getSerializable(OTA_INFO_TAG);
            mIsShowing = b.getBoolean(SHOW_UPGRADE_TAG);
            mServiceInfo = b.getParcelable(SERVICE_INFO_TAG);
        }

        mCameraInfo = b.getParcelable(CAMERA_INFO_TAG);
        Assert.assertNotNull(mCameraInfo);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Adapters are reattached on every start, using the fragment cached during onCreate.
        resetView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After recreation with known device info, the firmware section is re-enabled and its rows
        // rebuilt, and the dialog reopens if it was open. Otherwise a dialog that is flagged as
        // showing but not attached is shown again.
        if (mSavedInstance!=null&&mDeviceInfo!=null) {
            if(mIsShowing) {
                showCheckFirmwareUpgradeDialog();
            }
            getCameraInfoFragment().enableFirmwareInfo(true);
            loadFirmwareInfoData(mDeviceInfo);
        } else if (mIsShowing && mCustomDialog != null && !mCustomDialog.isAdded()) {
            showCheckFirmwareUpgradeDialog();
        }
    }

    /**
     * Both adapters must already exist; onCreate creates them before onStart can call this.
     */
    private void resetView() {
        mCameraInfoFragment.getCamInfoList().setAdapter(mCameraInfoListAdapter);
        mCameraInfoFragment.getFirmwareInfoList().setAdapter(mFirmwareInfoListAdapter);
    }

    private void loadCameraInfoData() {
        Map<String,String> camerainfo = new HashMap<>();
        camerainfo.put(CAMERA_NAME_TAG, mCameraInfo.getCameraName());
        mCameraInfoList.add(camerainfo);

        camerainfo = new HashMap<>();
        camerainfo.put(CAMERA_ID_TAG, mCameraInfo.getSimplePeerId());
        mCameraInfoList.add(camerainfo);
    }

    /**
     * Also stores the device info, which executeFirmwareUpgradeTask later reads for model and
     * vendor. notifyDataSetChanged makes the adapter redraw the rebuilt list.
     */
    private void loadFirmwareInfoData(DeviceInfo deviceInfo) {
        mFirmwareInfoList.clear();
        mDeviceInfo = deviceInfo;

        HashMap<String,String> firmwareinfo = new HashMap<>();
        firmwareinfo.put(FIRMWARE_MODEL_TAG, mDeviceInfo.getDeviceModel());
        mFirmwareInfoList.add(firmwareinfo);

        firmwareinfo = new HashMap<>();
        firmwareinfo.put(FIRMWARE_VERSION_TAG, mDeviceInfo.getFirmwareVersion());
        mFirmwareInfoList.add(firmwareinfo);

        firmwareinfo = new HashMap<>();
        firmwareinfo.put(FIRMWARE_VENDOR_TAG, mDeviceInfo.getFirmwareVendor());
        mFirmwareInfoList.add(firmwareinfo);
        mFirmwareInfoListAdapter.notifyDataSetChanged();
    }

    private void executeCheckFirmwareUpgrade() {
        // The button stays disabled until onPostExecute re-enables it, so a second check cannot
        // start while one is running.
        getCameraInfoFragment().enableFirmwareInfoButton(false);
        // The task wraps are nested: the web error dialog task runs the progress dialog task,
        // which runs the check task.
        mCheckFirmwareUpgradeTask = new CheckFirmwareUpgradeTask(MainApplication.getViewer(), mCameraInfo, new DeviceInfo(),
                                                                MainApplication.getAppPreferences().loadC2CRegInfo().getAccount(),
                                                                MainApplication.getOTAHandle());

        ProgressDialogTask progressDialogTask = new ProgressDialogTask(mContext, mCheckFirmwareUpgradeTask, R.string.query_dot3);
        // reasons handled here instead of by the web error dialog
        WebErrorDialogTask webErrorDialogTask = new WebErrorDialogTask((AppCompatActivity) mContext, progressDialogTask, true,
                new int[] {199, 201, 198});
        webErrorDialogTask.execute(new TaskCallback() {
            @Override
            public void onPreExecute(Task task) {
                if (mTaskCallback != null) {
                    mTaskCallback.onPreExecute(task);
                }
            }

            @Override
            public void onPostExecute(Task task, boolean result) {
                // onDestroy cancels the task, and a canceled result is not applied, but the button
                // and the test callback are still updated.
                if (!mCheckFirmwareUpgradeTask.isCanceled()) {
                    onQueryDeviceInfoResult(mCheckFirmwareUpgradeTask, result);
                }

                getCameraInfoFragment().enableFirmwareInfoButton(true);

                if (mTaskCallback != null) {
                    mTaskCallback.onPostExecute(task, result);
                }
            }

        });

    }

    /**
     * A true result means an upgrade is available: OTA and service info are kept, firmware rows
     * shown and confirmation asked. On failure only reasons from 198 to 1000 are handled here. For
     * example, 198 shows the up-to-date dialog, 500 reaches the default branch and toasts the OTA
     * state, and 50 or 1001 produce nothing from this method.
     */
    private void onQueryDeviceInfoResult(CheckFirmwareUpgradeTask checkFirmwareUpgradeTask, boolean result) {
        if (result) {
            mOTAInfo = checkFirmwareUpgradeTask.getOTAInfo();
            mServiceInfo = checkFirmwareUpgradeTask.getServiceInfo();
            getCameraInfoFragment().enableFirmwareInfo(true);
            loadFirmwareInfoData(checkFirmwareUpgradeTask.getDeviceInfo());

            showCheckFirmwareUpgradeDialog();
        } else {
            if (DEBUG) Log.d(TAG, "checkFirmwareUpgradeTask.getReason() = " + checkFirmwareUpgradeTask.getReason());

            if (checkFirmwareUpgradeTask.getReason() <= 1000 &&
                    checkFirmwareUpgradeTask.getReason() >= 198) {

                switch (checkFirmwareUpgradeTask.getReason()) {
                    case 198:
                        /* Note: not a failure, the firmware is up to date */
                        getCameraInfoFragment().enableFirmwareInfo(true);
                        loadFirmwareInfoData(checkFirmwareUpgradeTask.getDeviceInfo());
                        if (DEBUG) Log.d(TAG, "No need to upgrade.");
                        showC2CFirmwareCommandResultDialog(getString(R.string.camera_firmware_is_up_to_date));
                        break;
                    case 199:
                        if (DEBUG) Log.d(TAG, "OTA server is no response.");
                        Toast.makeText(mContext, "OTA server is no response", Toast.LENGTH_SHORT).show();
                        break;
                    case 201:
                        /* Note: not a failure, treated as up to date */
                        getCameraInfoFragment().enableFirmwareInfo(true);
                        loadFirmwareInfoData(checkFirmwareUpgradeTask.getDeviceInfo());
                        showC2CFirmwareCommandResultDialog(getString(R.string.camera_firmware_is_up_to_date));
                        break;
                    default:
                        // The default branch reads the OTA info from the task so its state can be
                        // shown in the log and toast.
                        mOTAInfo = checkFirmwareUpgradeTask.getOTAInfo();
                        if (DEBUG) Log.d(TAG, "OTA server response error code = " + mOTAInfo.getState());
                        Toast.makeText(mContext, "OTA server response error code = " + mOTAInfo.getState(), Toast.LENGTH_SHORT).show();
                        break;
                }

            }
        }

    }



    /**
     * mIsShowing is set before showing so a state save while the dialog is up records it; either
     * button clears it. The same "customDialog" tag is used by the result dialog.
     */
    private void showCheckFirmwareUpgradeDialog() {
        mIsShowing=true;
        String string=getResources().getString(R.string.Sure_Upgrade);
        FragmentManager fragmentManager = getSupportFragmentManager();
        mCustomDialog = CustomDialog.newInstance(mContext, string+"", getResources().getString(R.string.ok),getResources().getString(R.string.cancel));
        mCustomDialog.setDialogObserver(new CustomDialog.DialogObserver() {
            @Override
            public void onPositiveButtonClick() {
                mIsShowing=false;
                executeFirmwareUpgradeTask();
            }

            @Override
            public void onNegativeButtonClick() {
                mIsShowing=false;
            }
        });
        mCustomDialog.show(fragmentManager, "customDialog");
    }

    private void executeFirmwareUpgradeTask() {
        // The first argument is the part of the peer ID after the first "@", e.g. "cam@host" gives
        // "host". mDeviceInfo and mOTAInfo must come from a successful check or restored state.
        OTAData otaData = OTAData.forGetDownloadBinFileCode(mCameraInfo.getPeerId().split("@")[1],
                mCameraInfo.getSimplePeerId(), mDeviceInfo.getDeviceModel(), mOTAInfo.getVersion());
        // The download code returned by the OTA handle becomes the download URL inside the upgrade
        // parameters.
        String dl_url = MainApplication.getOTAHandle().getDownloadBinFileCode(otaData).getData();
        if (DEBUG) Log.d(TAG, "executeFirmwareUpgradeTask >> dl_url=\n" + dl_url);

        FirmwareUpgrade firmwareUpgrade = new FirmwareUpgrade();

        String fw_ver = mOTAInfo.getVersion();
        if (DEBUG) Log.d(TAG, "executeFirmwareUpgradeTask >> fw_ver=\n" + fw_ver);

        String vendor = mDeviceInfo.getFirmwareVendor();
        if (DEBUG) Log.d(TAG, "executeFirmwareUpgradeTask >> vendor=\n" + vendor);

        String model = mDeviceInfo.getDeviceModel();
        if (DEBUG) Log.d(TAG, "executeFirmwareUpgradeTask >> model=\n" + model);

        String md5 = mOTAInfo.getMD5();
        if (DEBUG) Log.d(TAG, "executeFirmwareUpgradeTask >> md5=\n" + md5);

        String fw_size = mOTAInfo.getSize();
        if (DEBUG) Log.d(TAG, "executeFirmwareUpgradeTask >> fw_size=\n" + fw_size);

        if (DEBUG) Log.d(TAG, "executeFirmwareUpgradeTask >> mOTAInfo.toString()=\n" + mOTAInfo.toString());

        // The order is version, URL, vendor, model, MD5, size; it must match
        // setFirmwareUpgradeParam's parameter order.
        firmwareUpgrade.setFirmwareUpgradeParam(fw_ver, dl_url, vendor, model, md5, fw_size);

        mC2CFirmwareUpgradeCommandTask = new C2CFirmwareUpgradeCommandTask(MainApplication.getViewer(), mCameraInfo, firmwareUpgrade, 0);
        ProgressDialogTask progressDialogTask = new ProgressDialogTask(mContext, mC2CFirmwareUpgradeCommandTask, R.string.upgrade_dot3);

        progressDialogTask.execute(new TaskCallback() {
            @Override
            public void onPreExecute(Task task) {
                if (mTaskCallback != null) {
                    mTaskCallback.onPreExecute(task);
                }
            }

            @Override
            public void onPostExecute(Task task, boolean result) {
                // Success only toasts. A failure shows a dialog only when the command returned
                // peer info; without it nothing is shown here.
                if (result) {
                    Toast.makeText(mContext, "Device is start upgrading...", Toast.LENGTH_SHORT).show();
                } else {
                    PeerInfo resultPeerInfo = mC2CFirmwareUpgradeCommandTask.getResultPeerInfo();
                    if (resultPeerInfo != null) {
                        showC2CFirmwareCommandResultDialog(makeErrorMessage(task.getReason(), resultPeerInfo));
                    }
                }

                if (mTaskCallback != null) {
                    mTaskCallback.onPostExecute(task, result);
                }
            }
        });
    }

    /**
     * Builds the text for a failed upgrade command. For -101, the unconnected text is followed by
     * the peer's sub event code. For reasons 1 to 7, the upgrade-fail text is followed by the
     * reason, e.g. reason 3 appends "3". Any other reason uses AppStrings.error.
     */
    private String makeErrorMessage(int taskReason, PeerInfo peerInfo) {
        StringBuilder errorMsg = new StringBuilder();
        switch (taskReason)
        {
            case -101:
                // device offline: append the sub event code
                int errCode = peerInfo.getReason().getSubEvent();
                errorMsg.append( getString(R.string.Camera_unconnected) );
                errorMsg.append(errCode);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // firmware upgrade failures reported by the device
                errorMsg.append( getString(R.string.Camera_upgrade_fail) );
                errorMsg.append(taskReason);
                break;
            default:
                errorMsg.append( AppStrings.error(taskReason) );
                break;
        }
        return errorMsg.toString();
    }

    /**
     * The empty negative label gives a dialog with only an OK button; the observer does nothing on
     * either click.
     */
    private void showC2CFirmwareCommandResultDialog(String msg) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        CustomDialog customDialog = CustomDialog.newInstance(this, msg, getResources().getString(R.string.ok), "");
        customDialog.setDialogObserver(new CustomDialog.DialogObserver() {
            @Override
            public void onPositiveButtonClick() { }
            @Override
            public void onNegativeButtonClick() { }
        });
        customDialog.show(fragmentManager, "customDialog");
    }

    @Override
    public void backAction() {
        AppUtils.finishActivityWithAnime(mContext);
    }

    /**
     * The PeerInfo goes under CAMERA_INFO_TAG, the key getBundleExtra reads back into mCameraInfo.
     */
    public static void startActivity(Activity context, PeerInfo peerInfo) {
        Intent intent=packageIntent(peerInfo);
        intent.setClass(context, CameraInfoActivity.class);
        startActivity(context, true, intent);
    }

    @VisibleForTesting
    protected static Intent packageIntent(PeerInfo peerInfo) {
        Bundle b = new Bundle();
        b.putParcelable(CAMERA_INFO_TAG, peerInfo);
        Intent intent = new Intent();
        intent.putExtras(b);
        return intent;
    }

    @Override
    public void onCameraInfoFragment_onClickFirmwareUpgrade() {
        executeCheckFirmwareUpgrade();
    }

    /**
     * Pending tasks are canceled so their results are not applied to a destroyed activity; the
     * check task's callback tests isCanceled for this.
     */
    @Override
    protected void onDestroy() {
        if(mCheckFirmwareUpgradeTask!=null){
            mCheckFirmwareUpgradeTask.cancel();
        }
        if(mC2CFirmwareUpgradeCommandTask!=null){
            mC2CFirmwareUpgradeCommandTask.cancel();
        }


        super.onDestroy();
    }
}
