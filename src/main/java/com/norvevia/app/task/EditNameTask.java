/*
 * Renames a camera in two places: on the device through C2C camera-parameter commands, and in a
 * camera-name list kept in the account's viewer space on the EAC service. performWork starts a
 * chain of asynchronous tasks, and each callback starts the next step: download the viewer space,
 * run a camera command, run it again carrying the new nickname, rewrite the name list, then upload
 * it. The parsed list and the camera parameters sit in fields shared by these callbacks. A failure
 * at any step ends the chain with postPostExecute(false, reason).
 */
package com.norvevia.app.task;

import android.text.TextUtils;
import android.util.Log;

import com.norvevia.app.MainApplication;
import com.norvevia.app.data.AppRegInfo;
import com.norvevia.app.data.CameraInfo;
import com.norvevia.c2c.extension.data.CameraParam;
import com.norvevia.c2c.extension.task.C2CCameraParamCommandTask;
import com.norvevia.task.Task;
import com.norvevia.task.TaskCallback;
import com.norvevia.web.EACData;
import com.norvevia.web.IEACHandle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditNameTask extends Task {
    /**
     * Reason codes this task adds beside the sub-tasks' own: a viewer space that is not JSON, a
     * failed camera command or list build, and an unchanged name.
     */
    public static final int PARSE_JSON_FAIL = 197;
    public static final int UPLOAD_FAIL = 198;
    public static final int NO_NEED_UPLOAD = 199;

    private final IEACHandle mIEACHandle;
    private final AppRegInfo mAppRegInfo;
    private final CameraInfo mCameraInfo;
    private final String mOldCameraName;
    private final String mNewCameraName;

    private CameraParam mCameraParam;
    /**
     * Holds the parsed download response, then is replaced by the {"cam_name_list": [...]} object
     * that gets uploaded.
     */
    private JSONObject mJSONCameraNameList;

    private boolean DEBUG = true;
    private String TAG = EditNameTask.class.getSimpleName();

    public EditNameTask(IEACHandle ieacHandle, AppRegInfo newAppRegInfo, CameraInfo cameraInfo, String oldCameraName, String newCameraName) {
        mIEACHandle = ieacHandle;
        mAppRegInfo = newAppRegInfo;
        mCameraInfo = cameraInfo;
        mOldCameraName = oldCameraName;
        mNewCameraName = newCameraName;
        if(DEBUG) Log.d(TAG,"EditNameTask -> mOldCameraName : " + mOldCameraName);
        if(DEBUG) Log.d(TAG,"EditNameTask -> mNewCameraName : " + mNewCameraName);
    }

    @Override
    protected void performWork() {
        postPreExecute();
        executeDownloadViewerSpace();
    }

    private void executeDownloadViewerSpace() {
        final EACViewerSpaceDownloadTask eacViewerSpaceDownloadTask =
                new EACViewerSpaceDownloadTask(mIEACHandle, EACData.forViewerSpaceDownload(mAppRegInfo.getDomain(), mAppRegInfo.getAccount()));

        eacViewerSpaceDownloadTask.execute(new TaskCallback() {
            @Override
            public void onPostExecute(Task task, boolean isSuccess) {
                if (isSuccess) {
                    onDownloadViewerSpaceSuccess(eacViewerSpaceDownloadTask);
                } else {
                    onDownloadViewerSpaceFail(eacViewerSpaceDownloadTask);
                }
            }
        });
    }

    /**
     * The boolean passed on records whether there is a downloaded list to merge into (true) or a
     * new one must be built (false). It is carried through both camera commands to
     * updateCameraNameList. An empty body counts as no list. A body that is not JSON stops the
     * chain with PARSE_JSON_FAIL before the camera is touched.
     */
    private void onDownloadViewerSpaceSuccess(EACViewerSpaceDownloadTask eacViewerSpaceDownloadTask) {
        String dataStr = eacViewerSpaceDownloadTask.getResult().getData();
        if (!TextUtils.isEmpty(dataStr)) {
            try {
                mJSONCameraNameList = new JSONObject(dataStr);
                if(DEBUG) Log.d(TAG,"executeDownloadViewerSpace -> jsonCameraNameList : " + mJSONCameraNameList.toString(3));
                executeGetCameraParamTask(true);
            } catch (JSONException e) {
                postPostExecute(false, PARSE_JSON_FAIL);
                if(DEBUG) Log.d(TAG,"executeDownloadViewerSpace -> JSONException : " + e.getMessage());
            }
        } else {
            executeGetCameraParamTask(false);
        }
    }

    /**
     * A 404 is treated like an empty viewer space, so the rename still goes ahead with a fresh
     * list. Any other failure reason is passed through as this task's reason.
     */
    private void onDownloadViewerSpaceFail(EACViewerSpaceDownloadTask eacViewerSpaceDownloadTask) {
        // no viewer space stored yet: build a new camera name list
        if (eacViewerSpaceDownloadTask.getReason() == 404) {
            executeGetCameraParamTask(false);
        } else {
            postPostExecute(false, eacViewerSpaceDownloadTask.getReason());
        }
    }

    /**
     * Runs only after the camera has accepted the new nickname. So an unchanged name still reaches
     * the device but skips the upload, ending with false and NO_NEED_UPLOAD. TextUtils.equals
     * counts two nulls as equal.
     */
    private void updateCameraNameList(boolean isParser) {
        if(DEBUG) Log.d(TAG,"updateCameraNameList");

        if (TextUtils.equals(mNewCameraName, mOldCameraName)) {
            postPostExecute(false, NO_NEED_UPLOAD);
            return;
        }

        if(isParser){
            parserJSONCameraNameList();
        }else{
            makeJSONCameraNameList();
        }

        executeUploadViewerSpace();
    }

    /**
     * A new CameraParam is made for each run and kept in mCameraParam. The second command in
     * executeSettingCameraParamTask sends this same object after changing only its nickname. The
     * last constructor argument is 0 here and 1 there.
     */
    private void executeGetCameraParamTask(final boolean isParser) {
        mCameraParam = new CameraParam();
        if(DEBUG) Log.d(TAG,"executeGetCameraParamTask -> mCameraParam : " + mCameraParam.toString());
        C2CCameraParamCommandTask cameraParamTask = new C2CCameraParamCommandTask(MainApplication.getViewer(), mCameraInfo, mCameraParam, 0);
        cameraParamTask.execute(new TaskCallback() {
            @Override
            public void onPostExecute(Task task, boolean isSuccess) {
                if (isSuccess) {
                    onGetCameraParamSuccess(isParser);
                } else {
                    onGetCameraParamFail();
                }
            }
        });
    }

    private void onGetCameraParamSuccess(boolean isParser) {
        executeSettingCameraParamTask(isParser);
    }

    private void onGetCameraParamFail() {
        if(DEBUG) Log.d(TAG,"onGetCameraParamFail");
        postPostExecute(false, UPLOAD_FAIL);
    }

    private void executeSettingCameraParamTask(final boolean isParser) {
        mCameraParam.setDeviceNickName(mNewCameraName);
        C2CCameraParamCommandTask cameraParamTask = new C2CCameraParamCommandTask(MainApplication.getViewer(), mCameraInfo, mCameraParam, 1);
        cameraParamTask.execute(new TaskCallback() {
            @Override
            public void onPostExecute(Task task, boolean isSuccess) {
                if (isSuccess) {
                    onSettingCameraParamSuccess(isParser);
                } else {
                    onSettingCameraParamFail();
                }
            }
        });
    }

    private void onSettingCameraParamSuccess(boolean isParser) {
        updateCameraNameList(isParser);
    }

    private void onSettingCameraParamFail() {
        if(DEBUG) Log.d(TAG,"onGetCameraParamFail");
        postPostExecute(false, UPLOAD_FAIL);
    }

    /**
     * The downloaded "viewer_space" value is a string holding JSON, so it is parsed a second time.
     * Example: peer id "A", new name "Porch", and viewer_space
     * {"cam_name_list":[{"cam_account":"A","cam_name":"Old"},{"cam_account":"B","cam_name":"Yard"}]}.
     * The loop edits the first entry in place, giving
     * {"cam_name_list":[{"cam_account":"A","cam_name":"Porch"},{"cam_account":"B","cam_name":"Yard"}]}.
     * Other keys inside viewer_space are not carried over.
     */
    private void parserJSONCameraNameList() {
        JSONObject editJSON = new JSONObject();
        try {

            JSONObject jsonCameraNameList = new JSONObject(mJSONCameraNameList.getString("viewer_space"));
            // update JSONArray "cam_name_list" node value
            JSONArray cam_name_list = jsonCameraNameList.getJSONArray("cam_name_list");
            // Only the first entry whose cam_account equals the peer id is renamed; later entries
            // with the same account are left unchanged.
            for (int i = 0; i < cam_name_list.length(); i++) {
                JSONObject editItem = cam_name_list.getJSONObject(i);
                if (editItem.getString("cam_account").equals(mCameraInfo.getPeerId())) {
                    editItem.put("cam_name", mNewCameraName);
                    editJSON.put("cam_name_list", cam_name_list);
                    if(DEBUG) Log.d(TAG,"updateCameraNameList -> editItem : " + editItem.toString(3));
                    mJSONCameraNameList = editJSON;
                    if(DEBUG) Log.d(TAG,"updateCameraNameList -> jsonCameraNameList : " + mJSONCameraNameList.toString(3));
                    break;
                }
            }

            // don't find account on cam_name_list, add new account to cam_name_list
            if (editJSON.length() == 0) {
                // Reached only when no entry matched, because editJSON gets a key only in the
                // loop's matching branch. The camera is then appended: peer id "C" adds
                // {"cam_account":"C","cam_name":"Porch"} after the existing entries.
                JSONObject newNameJSON = new JSONObject();
                newNameJSON.put("cam_account", mCameraInfo.getPeerId());
                newNameJSON.put("cam_name", mNewCameraName);
                cam_name_list.put(newNameJSON);
                editJSON.put("cam_name_list", cam_name_list);
                mJSONCameraNameList = editJSON;
            }
        } catch (JSONException e) {
            // A missing viewer_space or cam_name_list key, or content that is not JSON, falls back
            // to a new list holding only this camera. Any other entries are dropped.
            if(DEBUG) Log.d(TAG,"updateCameraNameList -> JSONException : " + e.getMessage());
            makeJSONCameraNameList();
        }
    }

    /**
     * Builds a list whose only entry is this camera, e.g.
     * {"cam_name_list":[{"cam_account":"A","cam_name":"Porch"}]}. It is used when nothing was
     * downloaded, and as the fallback from parserJSONCameraNameList.
     */
    private void makeJSONCameraNameList() {
        JSONObject editJSON = new JSONObject();
        JSONArray cam_name_list = new JSONArray();
        JSONObject newNameJSON = new JSONObject();
        try {
            newNameJSON.put("cam_account", mCameraInfo.getPeerId());
            newNameJSON.put("cam_name", mNewCameraName);
            cam_name_list.put(newNameJSON);
            editJSON.put("cam_name_list", cam_name_list);
            mJSONCameraNameList = editJSON;
        } catch (JSONException e) {
            postPostExecute(false, UPLOAD_FAIL);
            e.printStackTrace();
            if(DEBUG) Log.d(TAG,"makeJSONCameraNameList -> JSONException : " + e.getMessage());
        }
        if(DEBUG) Log.d(TAG,"makeJSONCameraNameList -> mJSONCameraNameList : " + mJSONCameraNameList);
    }

    /**
     * Uploads the whole rewritten list as one JSON string. Success is reported with reason 200; a
     * failure passes the upload task's reason through.
     */
    private void executeUploadViewerSpace() {
        final EACViewerSpaceUploadTask eacViewerSpaceUploadTask =
                new EACViewerSpaceUploadTask(mIEACHandle, EACData.forViewerSpaceUpload(mAppRegInfo.getDomain(), mAppRegInfo.getAccount(), mJSONCameraNameList.toString()));
        eacViewerSpaceUploadTask.execute(new TaskCallback() {
            @Override
            public void onPostExecute(Task task, boolean isSuccess) {
                if (isSuccess) {
                    postPostExecute(true, 200);
                } else {
                    if(DEBUG) Log.d(TAG,"eacViewerSpaceUploadTask -> task.getReason() : " + task.getReason());
                    postPostExecute(false, task.getReason());
                }
            }
        });
    }
}
