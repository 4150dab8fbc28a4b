/*
 * Checks asynchronously whether a camera's firmware version differs from the one offered by an OTA
 * server. performWork queries the camera's device info. On success the task fetches the "ota"
 * service entry for the account, points the IOTAHandle at its host and port, and requests the
 * version info; each step starts from the previous step's callback. Branches end in
 * postPostExecute: success with 200 when the versions differ, otherwise failure with a sub-task's
 * reason, an OTA state or one of this class's constants. The device, service and OTA info gathered
 * along the way remain readable through the getters.
 */
package com.norvevia.app.task;

import android.text.TextUtils;
import android.util.Log;

import com.norvevia.app.data.CameraInfo;
import com.norvevia.c2c.extension.IViewer;
import com.norvevia.c2c.extension.data.DeviceInfo;
import com.norvevia.c2c.extension.data.ServiceInfo;
import com.norvevia.c2c.extension.data.ServiceInfoProtocol;
import com.norvevia.c2c.extension.task.C2CDeviceInfoCommandTask;
import com.norvevia.c2c.extension.task.C2CFetchServiceInfoTask;
import com.norvevia.task.Task;
import com.norvevia.task.TaskCallback;
import com.norvevia.web.IOTAHandle;
import com.norvevia.web.OTAData;
import com.norvevia.web.OTAInfo;

public class CheckFirmwareUpgradeTask extends Task {

    private boolean DEBUG = true;
    private String TAG = CheckFirmwareUpgradeTask.class.getSimpleName();

    private final IViewer mIViewer;
    private final CameraInfo mCameraInfo;
    private final IOTAHandle mOTAHandle;

    private ServiceInfo mServiceInfo;
    private DeviceInfo mDeviceInfo;
    private OTAInfo mOTAInfo;
    private final String mC2CAccount;

    /**
     * NO_NEED_UPGRADE reports equal versions, and GET_OTA_FAIL reports a null reply from the OTA
     * handle.
     */
    public static final int NO_RESULT_DATA = 201;
    public static final int NO_NEED_UPGRADE = 198;
    public static final int GET_OTA_FAIL = 199;

    /**
     * deviceInfo is the starting value handed to the device info query; that query's result
     * replaces it on success.
     */
    public CheckFirmwareUpgradeTask(IViewer iViewer, CameraInfo cameraInfo, DeviceInfo deviceInfo, String c2CAccount, IOTAHandle otaHandle) {
        mIViewer = iViewer;
        mCameraInfo = cameraInfo;
        mDeviceInfo = deviceInfo;
        mC2CAccount = c2CAccount;
        mOTAHandle = otaHandle;
    }

    @Override
    protected void performWork() {
        // Only the first step starts here; the rest of the chain continues in sub-task callbacks
        // rather than in this method.
        postPreExecute();

        executeQueryDeviceInfoTask();

    }

    private void executeQueryDeviceInfoTask() {
        final C2CDeviceInfoCommandTask c2cDeviceInfoCommandTask = new C2CDeviceInfoCommandTask(mIViewer, mCameraInfo, mDeviceInfo);
        c2cDeviceInfoCommandTask.execute(new TaskCallback() {
            @Override
            public void onPostExecute(Task task, boolean success) {
                if (success) {
                    onQueryDeviceInfoSuccess(c2cDeviceInfoCommandTask);
                } else {
                    onQueryDeviceInfoFail(c2cDeviceInfoCommandTask);
                }
            }
        });
    }

    private void onQueryDeviceInfoSuccess(C2CDeviceInfoCommandTask c2cDeviceInfoCommandTask) {
        mDeviceInfo = c2cDeviceInfoCommandTask.getDeviceInfo();
        if (DEBUG) {
            Log.d(TAG, "onQueryDeviceInfoSuccess >> mDeviceInfo:\n" + mDeviceInfo.toString());
        }
        executeFetchServiceInfoTask();
    }

    private void onQueryDeviceInfoFail(C2CDeviceInfoCommandTask c2cDeviceInfoCommandTask) {
        postPostExecute(false, c2cDeviceInfoCommandTask.getReason());
    }

    private void executeFetchServiceInfoTask() {
        if (DEBUG) {
            Log.d(TAG, "executeFetchServiceInfoTask >> c2cAccount=" + mC2CAccount);
        }
        // Requests the service registered under the name "ota" for the given C2C account.
        final C2CFetchServiceInfoTask c2cFetchServiceInfoTask = new C2CFetchServiceInfoTask(mIViewer, new ServiceInfoProtocol("ota", mC2CAccount, false));
        c2cFetchServiceInfoTask.execute(new TaskCallback() {
            @Override
            public void onPostExecute(Task task, boolean success) {
                if (success) {
                    onFetchServiceInfoSuccess(c2cFetchServiceInfoTask);
                } else {
                    onFetchServiceInfoFail(c2cFetchServiceInfoTask);
                }
            }
        });
    }

    private void onFetchServiceInfoSuccess(C2CFetchServiceInfoTask c2cFetchServiceInfoTask) {
        ServiceInfoProtocol result = c2cFetchServiceInfoTask.getResult();
        if (DEBUG) {
            Log.d(TAG, "executeFetchServiceInfoTask >> result=\n" + result.toString());
        }
        // Only the first entry of the returned service array is used as the OTA host and port.
        // An empty array ends the task as a failure.
        if (result.getServiceInfoArray().length == 0) {
            onFetchServiceInfoFail(c2cFetchServiceInfoTask);
            return;
        }
        mServiceInfo = result.getServiceInfoArray()[0];
        if (DEBUG) {
            Log.d(TAG, "setHost >> host=\n" + mServiceInfo.getDomain());
        }

        if (DEBUG) {
            Log.d(TAG, "setPort >> result=\n" + mServiceInfo.getPort());
        }

        if (DEBUG) {
            Log.d(TAG, "mDeviceInfo.getDeviceModel() >> result=\n" + mDeviceInfo.getDeviceModel());
        }

        if (DEBUG) {
            Log.d(TAG, "mPeerInfo.getSimplePeerId() >> result=\n" + mCameraInfo.getSimplePeerId());
        }

        if (DEBUG) {
            // The part of the peer id after "@" is used; for example, "abc@xyz" yields "xyz". A
            // peer id without "@" throws ArrayIndexOutOfBoundsException here.
            Log.d(TAG, "mPeerInfo.getPeerId().split(\"@\")[1] >> result=\n" + mCameraInfo.getPeerId().split("@")[1]);
        }

        // The host and port are set on the handle before the request, so getVersionInfo reaches
        // the server that was just fetched.
        mOTAHandle.setHost(mServiceInfo.getDomain());
        mOTAHandle.setPort(mServiceInfo.getPort());
        final OTAData data = OTAData.forGetVersionInfo(mCameraInfo.getPeerId().split("@")[1], mCameraInfo.getSimplePeerId(), mDeviceInfo.getDeviceModel());
        mOTAInfo = mOTAHandle.getVersionInfo(data);
        // A null reply maps to GET_OTA_FAIL. Any state other than 200 is passed through as the
        // result code, so a state of 404 ends the task with 404.
        if (mOTAInfo == null) {
            onGetOTAInfoFail(GET_OTA_FAIL);
        } else if (mOTAInfo.getState() != 200) {
            onGetOTAInfoFail(mOTAInfo.getState());
        } else {
            onGetOTAInfoSuccess();

        }
    }

    private void onFetchServiceInfoFail(C2CFetchServiceInfoTask c2cFetchServiceInfoTask) {
        postPostExecute(false, c2cFetchServiceInfoTask.getReason());
    }

    private void onGetOTAInfoSuccess() {
        if (DEBUG)
            Log.d(TAG, "webVersion=" + mOTAInfo.getVersion() + " camera firmware version=" + mDeviceInfo.getFirmwareVersion());
        // TextUtils.equals treats two nulls as equal, so missing versions on both sides count as
        // no upgrade. Any difference, including exactly one null, reports success with 200.
        if (!TextUtils.equals(mOTAInfo.getVersion(), mDeviceInfo.getFirmwareVersion())) {
            postPostExecute(true, 200);

        } else {
            postPostExecute(false, NO_NEED_UPGRADE);
        }
    }

    private void onGetOTAInfoFail(int status) {
        postPostExecute(false, status);
    }

    /**
     * Before the chain reaches the matching step, this holds the constructor value, while the
     * service and OTA getters return null.
     */
    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public OTAInfo getOTAInfo() {
        return mOTAInfo;
    }

    public ServiceInfo getServiceInfo() {
        return mServiceInfo;
    }
}
