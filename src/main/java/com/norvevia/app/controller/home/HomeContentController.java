/*
 * Runs the home screen: a retained fragment that owns four tab fragments (cameras, clips, profile,
 * info), shows one at a time, and feeds the two list tabs a camera list it downloads itself. The
 * download fills an ARList and a list of server-side camera names, and getCameraInfo merges them
 * with locally stored names into mCameraInfoList. That merged list is pushed to the cameras and
 * clips controllers. Item clicks from those controllers come back through their Listener
 * interfaces and lead to a C2C connection, a clips detail screen or a dialog. Broadcasts trigger a
 * reload, and choosing logout runs a server logout before returning to the login screen.
 */
package com.norvevia.app.controller.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.govideo.govideo.R;
import com.norvevia.app.AppStrings;
import com.norvevia.app.MainApplication;
import com.norvevia.app.activity.ClipsDetailActivity;
import com.norvevia.app.activity.LoginActivity;
import com.norvevia.app.activity.SessionActivity;
import com.norvevia.app.activity.camsetting.EditCameraActivity;
import com.norvevia.app.activity.camsetting.SetupActivity;
import com.norvevia.app.config.AppConfig;
import com.norvevia.app.data.ARList;
import com.norvevia.app.data.AppRegInfo;
import com.norvevia.app.data.CameraConfig;
import com.norvevia.app.data.CameraInfo;
import com.norvevia.app.data.CameraNameInfo;
import com.norvevia.app.data.ViewerSpace;
import com.norvevia.app.fragments.home.HomeContentFragment;
import com.norvevia.app.service.MainService;
import com.norvevia.app.task.EACCameraInfoTask;
import com.norvevia.app.task.EACLogOutTask;
import com.norvevia.app.task.ProgressDialogTask;
import com.norvevia.app.task.WebErrorDialogTask;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.c2c.extension.task.C2CConnectTask;
import com.norvevia.task.Task;
import com.norvevia.task.TaskCallback;
import com.norvevia.ui.CustomDialog;
import com.norvevia.web.EACData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Child controllers call back into this class through CamerasController.Listener and
 * ClipsController.Listener. The host activity must implement the nested Listener interface.
 */
public class HomeContentController extends HomeContentFragment implements CamerasController.Listener, ClipsController.Listener{
    private static final String TAG = HomeContentController.class.getSimpleName();
    private static final boolean DEBUG = true;
    /**
     * Static, so one observer is shared by every instance and outlives any one of them. Each task
     * started here forwards its pre, progress and post events to it when it is set.
     */
    private static TaskCallback mTaskCallback = null;
    /**
     * Time of the last camera-list click in milliseconds, used by isDoubleClick. It starts at 0,
     * so the first click is never treated as a double click.
     */
    private long mLastClickTime = 0;

    private Listener mListener = null;
    private AppRegInfo mAppRegInfo = null;
    private CamerasController mCamerasController = null;
    private ClipsController mClipsController = null;
    private ProfileController mProfileController = null;
    private InfoController mInfoController = null;

    /**
     * Indexed by mTabIndex in onActivityCreated, so the order filled in onCreate must match the
     * tab indexes that switchContent stores.
     */
    private Fragment[] mTabFragments = new Fragment[4];

    public final static String JSON_STRING_TAG = "json_string";
    public final static String CAMERA_NAME_LIST_TAG = "camera_name_list";
    public final static String TAB_INDEX_TAG = "tab_index_list";
    /**
     * Set when a viewer-space name list has just been parsed. The next getCameraInfo call consumes
     * and clears it.
     */
    private boolean isNeedToUpdateAllCameraName = false;

    private ARList mARList = null;
    /**
     * Camera names taken from the viewer-space download, saved and restored with the instance
     * state.
     */
    private ArrayList<CameraNameInfo> mCameraNameList = new ArrayList<>();
    private ArrayList<CameraInfo> mCameraInfoList = new ArrayList<> ();

    /**
     * Kept in a field so onPause can cancel a connection that is still pending.
     */
    private Task c2cTask = null;
    private Task mLogOutTask = null;
    /**
     * The latest camera-list download. It is cancelled when a new download starts and in onDetach.
     */
    private EACCameraInfoTask mDownloadCameraListAndCamSpaceTask = null;

    /**
     * Index of the visible tab. switchContent never stores the logout index here, so it can always
     * index mTabFragments.
     */
    private int mTabIndex = 0;

    /**
     * Replaces the shared observer for every task started afterwards by any instance. Passing null
     * stops the forwarding.
     */
    public static void setTaskCallback(TaskCallback taskCallback) {
        mTaskCallback = taskCallback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement Listener.
        mListener = (Listener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) Log.d(TAG, "onCreate savedInstanceState=" + savedInstanceState);
        // Keeps this instance, with its lists and tasks, alive across activity recreation instead
        // of rebuilding it.
        setRetainInstance(true);

        mAppRegInfo = MainApplication.getAppRegInfo();
        // Each getter first looks for an existing fragment by class-name tag. After recreation
        // this reuses the fragments already in the manager instead of adding duplicates.
        mTabFragments[0] = getCamerasController();
        mTabFragments[1] = getClipsController();
        mTabFragments[2] = getProfileController();
        mTabFragments[3] = getInfoController();

        getBundleExtra(savedInstanceState);

        // The same receiver is registered for two actions on the application context. onDestroy
        // unregisters it once, which removes both filters.
        getActivity().getApplicationContext().registerReceiver(mReceiver,
                new IntentFilter(MainService.ACTION_UPDATE_CAMERA_LIST));

        getActivity().getApplicationContext().registerReceiver(mReceiver,
                new IntentFilter(EditCameraActivity.ACTION_UPDATE_CAMERA_NAME));
    }

    /**
     * Restores state only when a bundle exists. The ARList comes back from its JSON form, and the
     * camera list is then rebuilt from it with names applied, through getCameraList.
     */
    private void getBundleExtra(Bundle savedInstance) {
        if (savedInstance != null) {
            mCameraNameList = savedInstance.getParcelableArrayList(CAMERA_NAME_LIST_TAG);

            String jsonString = savedInstance.getString(JSON_STRING_TAG);
            Log.e("Test", "jsonString = " + jsonString);
            if (jsonString != null) {
                mARList = ARList.fromJson(jsonString);
                mCameraInfoList.addAll(getCameraList());
            }

            mTabIndex = savedInstance.getInt(TAB_INDEX_TAG);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(CAMERA_NAME_LIST_TAG, mCameraNameList);
        // The ARList is stored only once a download has produced one. getBundleExtra checks the
        // string for null to match.
        if (mARList != null) {
            outState.putString(JSON_STRING_TAG, mARList.toJson());
        }
        outState.putInt(TAB_INDEX_TAG, mTabIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (DEBUG) Log.d(TAG, "onViewCreated savedInstanceState=" + savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (DEBUG) Log.d(TAG, "onActivityCreated savedInstanceState=" + savedInstanceState);

        // On a restore, switchContent also resets the title text for the saved tab. A fresh start
        // relies on the default title and shows tab 0.
        if (savedInstanceState != null) {
            switchContent(mTabIndex);
        }

        switchContentFragment(mTabFragments[mTabIndex]);

        if (DEBUG) Log.d(TAG, "onActivityCreated mCameraInfoList.size()=" + mCameraInfoList.size());
        if (DEBUG) Log.d(TAG, "onActivityCreated mCameraNameList.size()=" + mCameraNameList.size());
        // Downloads only on a fresh creation, and only when either list is empty. A restored
        // instance keeps the data it brought back.
        if ( savedInstanceState == null && (mCameraInfoList.size() == 0 || mCameraNameList.size() == 0)) {
            executeDownloadCameraListAndViewerSpace(true);
        }
    }

    @Override
    public void onStart() {
        if (DEBUG) Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        if (DEBUG) Log.d(TAG, "onResume");
        super.onResume();

        // Pushes the current list on every resume, so both tabs show data that arrived while
        // paused.
        getCamerasController().updateListData(mCameraInfoList);
        getClipsController().updateListData(mCameraInfoList);
    }

    @Override
    public void onPause() {
        if (DEBUG) Log.d(TAG, "onPause");
        super.onPause();

        // Cancelling here stops a pending connection from opening a session after leaving the
        // screen. The cancelled task's onPostExecute then skips the failure dialog because
        // isCanceled is true.
        if (c2cTask != null) {
            c2cTask.cancel();
        }
    }

    @Override
    public void onStop() {
        if (DEBUG) Log.d(TAG, "onStop");
        super.onStop();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the download and logout callbacks from touching an activity this fragment is no
        // longer attached to.
        if (mDownloadCameraListAndCamSpaceTask != null) {
            mDownloadCameraListAndCamSpaceTask.cancel();
        }

        if (mLogOutTask != null) {
            mLogOutTask.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Reads the last saved ARList from preferences rather than mARList, so the reset uses the
        // persisted list.
        ARList arList = MainApplication.getCameraPreferences().loadARList();
        Log.d(TAG, "onDestroy　>>>　ARList = " + arList);
        MainApplication.getCameraPreferences().resetNotification(arList, false);
        getActivity().getApplicationContext().unregisterReceiver(mReceiver);
    }

    /**
     * Shows the chosen fragment if it is already added, or adds it under its class-name tag, which
     * is the tag the get...Controller lookups search for. Every other added tab is hidden in the
     * same transaction, so only one tab is visible after the commit.
     */
    private void switchContentFragment(Fragment selectedFragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (selectedFragment.isAdded()) {
            if (DEBUG) Log.d(TAG, "switchContent add new fragment");
            transaction.show(selectedFragment);
        }else {
            transaction.add(getContainerId(), selectedFragment, selectedFragment.getClass().getName());
        }

        for (Fragment f : mTabFragments) {
            if (f != selectedFragment && f.isAdded()) {
                transaction.hide(f);
            }
        }
        transaction.commit();
    }

    @Override
    protected void onTitleClick() {
        mListener.onHomeContentController_onTitleClick();
    }

    //主選單的index從 0 開始，0~3 是主功能選單的index，4 是登出
    public void switchContent(int index) {
        if (DEBUG) Log.d(TAG, "onMenuSelected itemIndex=" + index);
        // The logout choice leaves mTabIndex untouched, so the saved tab stays a valid content
        // index.
        if (index != HomeMenuController.MenuIndex.LOGOUT) {
            mTabIndex = index;
        }
        switch (index) {
            case HomeMenuController.MenuIndex.CAMERA_LIST:
                getTitleTextView().setText(R.string.menu_bell_title);
                switchContentFragment(getCamerasController());
                break;

            case HomeMenuController.MenuIndex.CLIPS:
                onSelectClips();
                break;

            case HomeMenuController.MenuIndex.PROFILE:
                onSelectProfile();
                break;

            case HomeMenuController.MenuIndex.INFO:
                getTitleTextView().setText(R.string.menu_info_title);
                switchContentFragment(getInfoController());
                break;

            case HomeMenuController.MenuIndex.LOGOUT:
                // The service is told to log out of C2C before the server logout task starts.
                MainService.sendCommand(getActivity(), MainService.Command.C2C_LOGOUT);
                executeLogOutTask();
                break;

            default:
                // Any index outside the five menu cases throws, so callers must pass a value from
                // HomeMenuController.MenuIndex.
                throw new RuntimeException("switchContent >> unknowun index=" + index);
        }
    }

    private void onSelectProfile() {
        getTitleTextView().setText(R.string.menu_profile_title);
        switchContentFragment(getProfileController());
    }

    private ProfileController getProfileController() {
        if (mProfileController == null) {
            mProfileController = (ProfileController) getActivity().getSupportFragmentManager()
                    .findFragmentByTag(ProfileController.class.getName());

            if (mProfileController == null ) {
                mProfileController = new ProfileController();
            }
        }
        return mProfileController;
    }

    private InfoController getInfoController() {
        if (mInfoController == null) {
            mInfoController = (InfoController) getActivity().getSupportFragmentManager()
                    .findFragmentByTag(InfoController.class.getName());

            if (mInfoController == null) {
                mInfoController = new InfoController();
            }
        }
        return mInfoController;
    }

    private void onSelectClips() {
        getTitleTextView().setText(R.string.menu_clips_title);
        switchContentFragment(getClipsController());
    }

    private ClipsController getClipsController() {
        if (mClipsController == null) {
            mClipsController = (ClipsController) getActivity().getSupportFragmentManager()
                    .findFragmentByTag(ClipsController.class.getName());

            if (mClipsController == null) {
                mClipsController = new ClipsController();
                // Registers this fragment as the target, with request code 300, only for a newly
                // created controller. A controller found by tag keeps whatever target it already
                // had.
                mClipsController.setTargetFragment(this, 300);
            }
        }
        return mClipsController;
    }

    @Override
    public void ClipsController_onItemClick(CameraInfo cameraInfo) {
        Log.d(TAG, "mOnClipsCameraFragmentListener >> onEnterDetail position=" + cameraInfo);
        enterClipsDetail(cameraInfo);
    }

    private CamerasController getCamerasController() {
        if (mCamerasController == null) {
            mCamerasController = (CamerasController) getActivity().getSupportFragmentManager()
                    .findFragmentByTag(CamerasController.class.getName());

            if (mCamerasController == null) {
                mCamerasController = new CamerasController();
                // Same pattern as the clips controller, with request code 100.
                mCamerasController.setTargetFragment(this, 100);
            }
        }
        return mCamerasController;
    }

    private void enterClipsDetail(CameraInfo cameraInfo) {
        Log.d(TAG, "enterClipsDetail");
        // Only a camera with status 1 opens its clips. Any other status shows the suspended-camera
        // dialog with the dealer's name and phone.
        if (cameraInfo.getStatus() == 1) {
            ClipsDetailActivity.startActivity(getActivity(), cameraInfo);
        } else {
            showConnectDisableCameraListFailureDialog(cameraInfo);
        }
    }

    @Override
    public void onCamerasController_onItemClick(CameraInfo cameraInfo) {
        // The double-click check runs before the status check, so a rapid second tap is ignored
        // even for a suspended camera.
        if (!isDoubleClick()) {
            if (cameraInfo.getStatus() == 1) {
                executeC2CConnectTask(cameraInfo);
            } else {
                showConnectDisableCameraListFailureDialog(cameraInfo);
            }
        }
    }

    @Override
    public void onCamerasController_onEmptyViewClick() {
        Log.d(TAG, "onCamerasController_onEmptyViewClick.");
        // A tap on the empty view retries the download with a progress dialog.
        executeDownloadCameraListAndViewerSpace(true);
    }

    @Override
    public void onCamerasController_onClickSetting(CameraInfo cameraInfo) {
        if (DEBUG) Log.d(TAG, "onCamerasController_onClickSetting");
        SetupActivity.startActivity(getActivity(), cameraInfo);
    }


    /**
     * Returns true when less than 500 ms have passed since the previous call, and it records the
     * time on every call, even a rejected one. For example, clicks at 1000, 1400 and 1800 ms give
     * false, true, true, because each gap is 400 ms measured from the click before it.
     */
    public boolean isDoubleClick() {
        boolean result = true;
        long time = System.currentTimeMillis();
        if (time - mLastClickTime > 500) {
            result = false;
        }
        mLastClickTime = time;
        return result;
    }


    //The dialog shown for a suspended camera, with the dealer's contact
    private void showConnectDisableCameraListFailureDialog(CameraInfo cameraInfo) {
        FragmentManager fragmentManager = getFragmentManager();
        // The negative-button text is empty and both observer callbacks do nothing, so the dialog
        // only informs and is closed with OK.
        CustomDialog customDialog = CustomDialog.newInstance(getActivity(),
                getString(R.string.Camera_Suspended, cameraInfo.getDealerName(), cameraInfo.getDealerPhone()),
                getString(R.string.ok), "");
        customDialog.setDialogObserver(new CustomDialog.DialogObserver() {
            @Override
            public void onPositiveButtonClick() {
            }

            @Override
            public void onNegativeButtonClick() {
            }
        });
        customDialog.show(fragmentManager, "customDialog");
    }

    /**
     * Same single-OK dialog as the suspended-camera one, but it shows a message built by
     * makeErrorMessage.
     */
    private void showC2CConnectFailureDialog(String message) {
        FragmentManager fragmentManager = getFragmentManager();
        CustomDialog customDialog = CustomDialog.newInstance(getActivity(), message, getString(R.string.ok), "");
        customDialog.setDialogObserver(new CustomDialog.DialogObserver() {
            @Override
            public void onPositiveButtonClick() {
            }

            @Override
            public void onNegativeButtonClick() {
            }
        });
        customDialog.show(fragmentManager, "customDialog");
    }

    //download the camera list and the viewer space (camera names)
    private void executeDownloadCameraListAndViewerSpace(boolean showProgressDialog) {
        // Empty views are hidden while loading and shown again in onPostExecute whether or not the
        // download succeeded. This keeps an empty list from looking final during a fetch.
        getCamerasController().showEmptyView(false);
        getClipsController().showEmptyView(false);

        EACData mEACData = new EACData();
        mEACData.Domain = AppConfig.getC2CHost();
        mEACData.Account = mAppRegInfo.getAccount();
        // Requests page 1 with a limit of 5 entries.
        mEACData.Page = 1;
        mEACData.Limit = 5;

        // Cancelling the previous download before replacing the field leaves only the newest
        // request able to update the lists.
        if (mDownloadCameraListAndCamSpaceTask != null) {
            mDownloadCameraListAndCamSpaceTask.cancel();
        }

        final EACCameraInfoTask eacDownloadCameraListTask = new EACCameraInfoTask(MainApplication.getEACHandle(), mEACData);
        mDownloadCameraListAndCamSpaceTask = eacDownloadCameraListTask;

        // The task is layered: EACCameraInfoTask does the work, ProgressDialogTask shows progress
        // when showProgressDialog is true, and WebErrorDialogTask wraps both. Broadcast reloads
        // pass false, so they run without a dialog.
        final ProgressDialogTask progressDialogTask = new ProgressDialogTask(getActivity(), eacDownloadCameraListTask, R.string.DownloadCameraList_dot3, showProgressDialog);

        TaskCallback taskCallback = new TaskCallback() {

            @Override
            public void onPreExecute(Task task) {
                if (mTaskCallback != null) {
                    mTaskCallback.onPreExecute(task);
                }
            }

            @Override
            public void onPostExecute(Task task, boolean result) {
                // On success the steps run in this order on purpose: parse and persist the ARList,
                // then parse the names, which sets the flag, then rebuild the list. getCameraList
                // reads both mARList and the flag, so it must run last.
                if (result) {
                    String json = eacDownloadCameraListTask.getResultOfCamListDownload().getData();
                    mARList = ARList.parse(json);
                    saveARList(mARList);

                    setCameraNameList(eacDownloadCameraListTask);

                    // The list object is cleared and refilled rather than replaced, so the same
                    // instance that the controllers were given stays current.
                    mCameraInfoList.clear();
                    mCameraInfoList.addAll(getCameraList());
                    getCamerasController().updateListData(mCameraInfoList);
                    getClipsController().updateListData(mCameraInfoList);

                    if (mCameraInfoList.size() == 0) {
                        Toast.makeText(getActivity(), R.string.NoCameras , Toast.LENGTH_SHORT).show();
                    }
                }
                getCamerasController().showEmptyView(true);
                getClipsController().showEmptyView(true);

                if (mTaskCallback != null) {
                    mTaskCallback.onPostExecute(task, result);
                }
            }

            private void setCameraNameList (EACCameraInfoTask eacCameraInfoTask) {
                // Runs only if the viewer-space part succeeded. The response must be a JSON object
                // whose "viewer_space" field is a string holding another JSON object. On a parse
                // error the flag is reset and mCameraNameList keeps its previous contents, because
                // clear() is never reached.
                if (eacCameraInfoTask.getResultOfViewerSpaceDownload().isSucceed()) {
                    try {
                        isNeedToUpdateAllCameraName = true;
                        JSONObject json = new JSONObject(eacCameraInfoTask.getResultOfViewerSpaceDownload().getData());
                        ViewerSpace viewerSpace = new ViewerSpace(new JSONObject(json.getString("viewer_space")));
                        mCameraNameList.clear();
                        mCameraNameList.addAll(viewerSpace.getCameraNameList());
                    }catch (JSONException e) {
                        isNeedToUpdateAllCameraName = false;
                        Log.d(TAG, "setCameraNameList -> parse cameraNameList error");
                    }
                }
            }

            @Override
            public void onUpdateExecute(Task task, int progress) {
                if (mTaskCallback != null) {
                    mTaskCallback.onUpdateExecute(task, progress);
                }
            }
        };

        WebErrorDialogTask webErrorDialogTask = new WebErrorDialogTask((AppCompatActivity) getActivity(), progressDialogTask);
        webErrorDialogTask.execute(taskCallback);
    }

    //connect to the camera over C2C and open the session on success
    private void executeC2CConnectTask(final CameraInfo cameraInfo) {
        Log.d(TAG, "executeC2CConnectTask >> " + cameraInfo.toString());
        // The CameraInfo is handed to the task. On success its peer id selects the stored
        // CameraConfig for the session.
        c2cTask = new C2CConnectTask(MainApplication.getViewer(), cameraInfo);

        ProgressDialogTask progressDialogTask = new ProgressDialogTask(getActivity(), c2cTask, R.string.connecting_dot3);
        progressDialogTask.addConcernedKey(4);

        progressDialogTask.execute(new TaskCallback() {

            @Override
            public void onPreExecute(Task task) {
                if (mTaskCallback != null) {
                    mTaskCallback.onPreExecute(task);
                }
            }

            @Override
            public void onPostExecute(Task task, boolean result) {
                if (result) {
                    CameraConfig cameraConfig = MainApplication.getCameraPreferences().loadCameraConfig(cameraInfo.getPeerId());
                    // The session receives the stored battery-saving flag for this camera.
                    SessionActivity.startActivity(getActivity(), cameraInfo, cameraConfig.isSavingBatteryShowingOn());
                } else {
                    PeerInfo resultPeerInfo = ((C2CConnectTask) c2cTask).getResultPeerInfo();
                    // A failure dialog is shown only for a task that was not cancelled and that
                    // produced peer info. makeErrorMessage reads the reason from that peer info.
                    if (!task.isCanceled() && (resultPeerInfo != null)) {
                        showC2CConnectFailureDialog(makeErrorMessage(task.getReason(), resultPeerInfo, cameraInfo));
                    }
                }
                if (mTaskCallback != null) {
                    mTaskCallback.onPostExecute(task, result);
                }
            }
        });
    }

    //將C2CConnectTask的回傳值代碼轉為錯誤訊息
    private String makeErrorMessage(int excpetion, PeerInfo resultPeerInfo, CameraInfo cameraInfo) {
        // The peer info's message code picks the text, and the sub-event is used in two places.
        // Code 6 with sub-event 2 gives the authentication-failed text with the dealer contact.
        // Codes 6, 15, 16 or 31 otherwise give the unconnected text with the sub-event number
        // appended, so 15 with sub-event 3 yields that text followed by "3". Codes 12, 13, 14 and
        // 17 each map to one fixed string, and any other code falls back to AppStrings.error on
        // the task's reason code.
        int peerInfoErrorCode = resultPeerInfo.getReason().getMessage();
        int peerInfoSubEventErrorCode = resultPeerInfo.getReason().getSubEvent();
        StringBuilder messageStringBuilder = new StringBuilder();

        if ((peerInfoErrorCode == 6) && (peerInfoSubEventErrorCode == 2)) {
            messageStringBuilder.append(getString(R.string.Camera_authentication_failed, cameraInfo.getDealerName(), cameraInfo.getDealerPhone()));

        } else if ((peerInfoErrorCode == 6) || (peerInfoErrorCode == 15)
                || (peerInfoErrorCode == 16) || (peerInfoErrorCode == 31)) {
            messageStringBuilder.append(getString(R.string.Camera_unconnected));
            messageStringBuilder.append(peerInfoSubEventErrorCode);

        } else if (peerInfoErrorCode == 12) {
            messageStringBuilder.append(getString(R.string.Camera_offline));

        } else if (peerInfoErrorCode == 13) {
            messageStringBuilder.append(getString(R.string.Camera_maximum_number_reached));

        } else if (peerInfoErrorCode == 14) {
            messageStringBuilder.append(getString(R.string.Camera_no_response));

        } else if (peerInfoErrorCode == 17) {
            messageStringBuilder.append(getString(R.string.Camera_connected_timeout));

        } else {
            messageStringBuilder.append(AppStrings.error(excpetion));
        }

        return messageStringBuilder.toString();
    }

    /**
     * Persists only a list with at least one entry, so an empty response leaves the previously
     * stored ARList in preferences. Returns whether anything was saved.
     */
    private boolean saveARList(ARList arList) {
        boolean isSave = false;
        if (arList.getARCount() > 0) {
            MainApplication.getCameraPreferences().saveARList(arList);
            isSave = true;
        }
        return isSave;
    }

    /**
     * Returns a new empty list when nothing has been downloaded or restored, so callers never
     * receive null.
     */
    private List<CameraInfo> getCameraList() {
        List<CameraInfo> cameraInfoList;
        if (mARList == null) {
            Log.d(TAG, "getCameraList >>>>> mARList is null.");
            cameraInfoList = new ArrayList<>();
        } else {
                cameraInfoList = getCameraInfo();
        }

        return cameraInfoList;
    }

    /**
     * Works in two passes over the ARList's cameras. The first names each camera from its stored
     * config, or from its simple peer id when the stored name is empty. The second runs only once
     * after a viewer-space download: it overwrites matching cameras with the server name and saves
     * that name to the config. For example, peer A with no stored name first shows its simple peer
     * id. If the server lists A as "Door", it becomes "Door" and is stored, so later rebuilds pick
     * up "Door" from the config without the flag.
     */
    private List<CameraInfo> getCameraInfo() {
        List<CameraInfo> cameraInfoList = mARList.getCameraList();
        for (int i = 0; i < cameraInfoList.size(); i++) {
            CameraInfo cameraInfo = cameraInfoList.get(i);
            CameraConfig cameraConfig = MainApplication.getCameraPreferences().loadCameraConfig(cameraInfo.getPeerId());
            if (TextUtils.isEmpty(cameraConfig.getName())) {
                cameraInfo.setCameraName(cameraInfo.getSimplePeerId());
            } else {
                cameraInfo.setCameraName(cameraConfig.getName());
            }
        }

        if (isNeedToUpdateAllCameraName) {
            // The flag is cleared before the loop, so the server names are applied and saved once
            // per download.
            isNeedToUpdateAllCameraName = false;

            for (int i = 0; i < mCameraNameList.size(); i++) {
                CameraNameInfo cameraNameInfo = mCameraNameList.get(i);
                CameraConfig cameraConfig = MainApplication.getCameraPreferences().loadCameraConfig(cameraNameInfo.getPeerId());
                // Every camera with a matching peer id is updated, which costs names times cameras
                // comparisons.
                for (int j = 0; j < cameraInfoList.size(); j++) {
                    CameraInfo cameraInfo = cameraInfoList.get(j);
                    if (cameraInfo.getPeerId().equals(cameraNameInfo.getPeerId())) {
                        cameraInfo.setCameraName(cameraNameInfo.getCameraName());
                        cameraConfig.setName(cameraInfo.getCameraName());
                        MainApplication.getCameraPreferences().saveCameraConfig(cameraConfig);
                    }
                }
            }
        }

        return cameraInfoList;
    }

    /**
     * A list-update broadcast reloads from the server without a progress dialog. A name-update
     * broadcast only rebuilds the names from stored configs and pushes the result to both tabs,
     * without a network call.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(MainService.ACTION_UPDATE_CAMERA_LIST)) {
                executeDownloadCameraListAndViewerSpace(false);
            } else if (intent.getAction().equals(EditCameraActivity.ACTION_UPDATE_CAMERA_NAME)) {
                List<CameraInfo> cameraInfoList = getCameraList();
                getCamerasController().updateListData(cameraInfoList);
                getClipsController().updateListData(cameraInfoList);
            }
        }
    };

    private List<CameraInfo> fakePeerInfos() {
        List<CameraInfo> result = new ArrayList<>();
        result.add(new CameraInfo("80012@c2c.example", "root", "admin"));
        result.add(new CameraInfo("80013@peer.example", "root", "admin"));
        result.add(new CameraInfo("80001@c2c.example", "root", "admin"));
        return result;
    }

    private void executeLogOutTask() {
        Log.d(TAG, "executeLogOutTask");
        // The logout request carries the host, the account and the app branch from the
        // registration info loaded in onCreate.
        EACData eacData = EACData.forLogout(AppConfig.getC2CHost(), mAppRegInfo.getAccount(), mAppRegInfo.getAppBranch());
        EACLogOutTask logOutTask = new EACLogOutTask(MainApplication.getEACHandle(), eacData);
        // Stored in mLogOutTask so onDetach can cancel it. The progress dialog wraps the logout
        // task.
        mLogOutTask = new ProgressDialogTask(getActivity(), logOutTask, R.string.logout_dot3);
        mLogOutTask.execute(new TaskCallback() {
            @Override
            public void onPreExecute(Task task) {
                if (mTaskCallback != null) {
                    mTaskCallback.onPreExecute(task);
                }
            }

            @Override
            public void onPostExecute(Task task, boolean result) {
                Log.d(TAG, "executeLogOutTask onPostExecute result=" + task.getReason());
                // The current record's login flag is cleared and saved whatever the result, so a
                // failed server logout still ends at the login screen.
                mAppRegInfo = MainApplication.getAppRegInfo();
                mAppRegInfo.setHasLogin(false);
                MainApplication.getAppPreferences().saveAppRegInfo(mAppRegInfo);

                // Opens the login screen and finishes the host activity, so Back does not return
                // to the home screen.
                LoginActivity.startActivity(getActivity(), false, new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();

                if (mTaskCallback != null) {
                    mTaskCallback.onPostExecute(task, result);
                }
            }
        });
    }

    /**
     * Implemented by the host activity, which onAttach casts to this type, to handle taps on the
     * title.
     */
    public interface Listener {
        void onHomeContentController_onTitleClick();
    }
}
