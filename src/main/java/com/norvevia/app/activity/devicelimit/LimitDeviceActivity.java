/*
 * Shows the account's registered devices once the device limit is reached and lets the user
 * replace one of them with this device. On creation it clears and saves the login flag, then
 * downloads the branch list through a web task wrapped in a progress dialog and an error dialog.
 * setList parses the list into two index-aligned lists that back the shared adapter of the content
 * fragment. Tapping a row changes the selected user, and Continue asks for confirmation before
 * running the replace task. A successful replace, or a later download with fewer entries than the
 * first, sets and saves the login flag and returns to the login screen.
 */
package com.norvevia.app.activity.devicelimit;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.govideo.govideo.R;
import com.norvevia.app.AppStrings;
import com.norvevia.app.MainApplication;
import com.norvevia.app.activity.LoginActivity;
import com.norvevia.app.data.AppRegInfo;
import com.norvevia.app.data.BranchUser;
import com.norvevia.app.fragments.devicelimit.ContentFragment;
import com.norvevia.app.fragments.devicelimit.SingleButtonFragment;
import com.norvevia.app.fragments.devicelimit.TitleFragment;
import com.norvevia.app.task.EACBranchListDownloadTask;
import com.norvevia.app.task.EACReplaceBranchUserTask;
import com.norvevia.app.task.ProgressDialogTask;
import com.norvevia.app.task.WebErrorDialogTask;
import com.norvevia.task.Task;
import com.norvevia.task.TaskCallback;
import com.norvevia.ui.CustomDialog;
import com.norvevia.ui.SingleListAdapter;
import com.norvevia.utils.UnhandledException;
import com.norvevia.web.EACData;
import com.norvevia.web.EACInfo;
import com.norvevia.web.IEACHandle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LimitDeviceActivity extends LimitDeviceBaseActivity implements ContentFragment.Listener, SingleButtonFragment.Listener {

    /**
     * Target of the replace request. setList sets it to the first entry of each rebuilt list, and
     * item clicks set it to the tapped row. It stays null until a list has loaded, and
     * clickContinueAction and executeReplaceBranchUserTask read it.
     */
    private BranchUser mSelectedBranchUser = null;

    // Adapter
    private SingleListAdapter mAdapter;

    // Fragment
    public TitleFragment mTitleFragment;
    public ContentFragment mContentFragment;
    public SingleButtonFragment mSingleButtonFragment;

    // FragmentTransaction
    private FragmentTransaction mTranscation;

    // Tasks
    private EACBranchListDownloadTask branchListDownloadTask;
    private EACReplaceBranchUserTask eacReplaceBranchUserTask;

    // List
    private List<String> mListdata = new ArrayList<>();
    private List<BranchUser> mBranchListData = new ArrayList<>();

    private AppRegInfo mAppRegInfo = null;
    /**
     * Holds the entry count of the first successful download. The initial 4 is always overwritten
     * on that first success, before any comparison uses it.
     */
    private int mList_Limit = 4;
    /**
     * Set once, on the first parsed list. Later lists are then compared against mList_Limit
     * instead of redefining it.
     */
    private boolean isFirstSuccess = false;
    /**
     * Set only by setList when a later list is shorter than the first. The download callback reads
     * it to skip the replace step.
     */
    private boolean mDirectLogin = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        mAppRegInfo = MainApplication.getAppRegInfo();

        // The flag is cleared and persisted before anything else runs. It becomes true again only
        // through a successful replace or a shrunken list.
        mAppRegInfo.setHasLogin(false);

        MainApplication.getAppPreferences().saveAppRegInfo(mAppRegInfo);

        // setList calls mAdapter, which initialVie creates on the next line. The download callback
        // must therefore not run before initialView has returned.
        downloadBranchListData();
        initialView(savedInstanceState);
    }

    private void downloadBranchListData() {
        mListdata.clear();
        mBranchListData.clear();

        executeBranchListDownloadTask();
    }

    private void executeBranchListDownloadTask() {
        EACData eacData = EACData.forBranchListDownload(mAppRegInfo.getDomain(), mAppRegInfo.getAccount());
        // The download task is wrapped by a progress-dialog task, which is wrapped by an
        // error-dialog task. Cancel in the error dialog leaves for the login screen, and OK does
        // nothing here.
        branchListDownloadTask = new EACBranchListDownloadTask(getEACHandle(), eacData);
        ProgressDialogTask progressDialogTask = new ProgressDialogTask(this, branchListDownloadTask, R.string.GetList_dot3);
        WebErrorDialogTask webErrorDialogTask = new WebErrorDialogTask(this, progressDialogTask, new WebErrorDialogTask.Listener() {
            @Override
            public void onCancelClick() {
                LoginActivity.startActivity(mContext, false, new Intent(mContext, LoginActivity.class));
                LimitDeviceActivity.this.finish();
            }

            @Override
            public void onOKClick() {
            }
        }, true);
        webErrorDialogTask.execute(new TaskCallback() {
            @Override
            public void onPreExecute(Task task) {
                // mTaskCallback is the static hook set through setTaskCallback. It is told about
                // each stage after this activity's own handling.
                if(mTaskCallback != null){
                    mTaskCallback.onPreExecute(task);
                }
            }

            @Override
            public void onPostExecute(Task task, boolean success) {
                if (success) {
                    EACInfo info = (EACInfo)branchListDownloadTask.getResult();

                    // setList returns false only for empty text or the literal "null". In that
                    // case a retry/cancel dialog is built from reason 408.
                    boolean retValue = setList(info.getData());
                    if(retValue == false){
                        showBranchListDownloadFailureDialog(408);
                    }else{

                        // The list shrank since the first download, so a slot is free
                        if(mDirectLogin){

                            // Same path as a successful replace: persist the login flag, then open
                            // the login screen and finish.
                            AppRegInfo appRegInfo = mAppRegInfo;
                            appRegInfo.setHasLogin(true);

                            MainApplication.getAppPreferences().saveAppRegInfo(appRegInfo);

                            LoginActivity.startActivity(mContext, false, new Intent(mContext, LoginActivity.class));
                            LimitDeviceActivity.this.finish();

                        }
                    }
                }
                if(mTaskCallback != null){
                    mTaskCallback.onPostExecute(task, success);
                }
            }
        });
    }

    private void showBranchListDownloadFailureDialog(int reason){
        // The message comes from AppStrings for the given reason code. Retry reruns only the
        // download, without clearing the lists first.
        String errorMessage = AppStrings.error(reason);

        FragmentManager fm = getSupportFragmentManager();
        CustomDialog customDialog = CustomDialog.newInstance(this, errorMessage+"", getResources().getString(R.string.retry), getResources().getString(R.string.cancel));
        customDialog.setDialogObserver(new CustomDialog.DialogObserver() {
            @Override
            public void onPositiveButtonClick() {
                executeBranchListDownloadTask();
            }

            @Override
            public void onNegativeButtonClick() {
                LoginActivity.startActivity(mContext, false, new Intent(mContext, LoginActivity.class));
                LimitDeviceActivity.this.finish();
            }
        });
        customDialog.show(fm, "customDialog");
    }

    private void showKickDeviceListTooOldDialog(){
        FragmentManager fm = getSupportFragmentManager();
        // An empty negative label is passed, so OK is the working choice. OK downloads the list
        // again.
        CustomDialog customDialog = CustomDialog.newInstance(this, getResources().getString(R.string.ListTooOld), getResources().getString(R.string.ok), "");
        customDialog.setDialogObserver(new CustomDialog.DialogObserver() {
            @Override
            public void onPositiveButtonClick() {
                executeBranchListDownloadTask();
            }

            @Override
            public void onNegativeButtonClick() {
            }
        });
        customDialog.show(fm, "customDialog");
    }

    /**
     * Rebuilds both lists from JSON like
     * {"branch_list":[{"nickname":..,"devicename":..,"appbranch":..}]}. For example, a first list
     * of 3 sets mList_Limit to 3. A later list of 2 sets mDirectLogin and returns true with both
     * lists already cleared and the adapter not notified. A later list of 3 or more is rebuilt
     * normally.
     */
    private boolean setList(String dataStr) {

        if(TextUtils.isEmpty(dataStr)){
            return false;
        }else{
            if(dataStr.equals("null")){
                return false;
            }
        }


        mListdata.clear();
        mBranchListData.clear();
        try {
            JSONObject data = new JSONObject(dataStr);
            JSONArray list_array = data.getJSONArray("branch_list");
            // Remember the size of the first list; a smaller list later allows direct login
            if(!isFirstSuccess)
            {
                mList_Limit = list_array.length();
                isFirstSuccess = true;
            }else
            {
                if(mList_Limit > list_array.length())
                {
                    mDirectLogin = true;
                    return true;
                }
            }

            for (int i = 0; i < list_array.length(); i++) {
                // Each item needs all three string keys. A missing key throws JSONException, which
                // is rethrown below as the unchecked UnhandledException.
                JSONObject item_obj = (JSONObject) list_array.get(i);
                String nickname = item_obj.getString("nickname");
                String device_name = item_obj.getString("devicename");
                String app_branch = item_obj.getString("appbranch");

                BranchUser branchUser = new BranchUser(nickname, device_name, app_branch);
                // The display text is "nickname(devicename)". Row i here matches
                // mBranchListData.get(i), which onContentFragment_onItemClick relies on.
                mListdata.add(nickname + "(" + device_name + ")");
                mBranchListData.add(branchUser);

                // The first row is preselected, matching selectItem(0) below, so Continue always
                // has a target after a rebuild.
                if(i == 0){
                    mSelectedBranchUser = branchUser;
                }
            }

        } catch (JSONException e) {
            throw new UnhandledException(e);
        }
        mAdapter.notifyDataSetChanged();
        getContentFragment().selectItem(0);

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground. It re-applies the description text and enables
        // the list while keeping input disabled.
        resetView();
    }

    // *************************************************
    // public function ( Initial / New )
    // *************************************************
    public void initialView(Bundle savedInstanceState) {

        // The adapter must exist before getContentFragment, because a newly built content fragment
        // receives it.
        initialAdapter();

        mTranscation = this.getSupportFragmentManager().beginTransaction();

        // Fragments are added only on a fresh start. After recreation, the getters find them by
        // the same class-name tags used here.
        if (savedInstanceState == null) {
            mTranscation.add(R.id.empty_limitdevice_buttons, getSingleButtonFragment(), SingleButtonFragment.class.getName())
                    .add(R.id.empty_limitdevice_title, getTitleFragment(), TitleFragment.class.getName())
                    .add(R.id.empty_limitdevice_content, getContentFragment(), ContentFragment.class.getName())
                    .commit();
        }

    }

    public void initialAdapter() {
        mAdapter = new SingleListAdapter(mContext, mListdata);
    }


    // *************************************************
    // public function ( Get Fragment )
    // *************************************************

    public TitleFragment getTitleFragment() {
        // Each getter tries its cached field, then a fragment already in the FragmentManager under
        // its tag, and only then creates a new one.
        if (mTitleFragment == null) {
            mTitleFragment = (TitleFragment) this.getSupportFragmentManager().findFragmentByTag(TitleFragment.class.getName());
            if (mTitleFragment == null) {
                mTitleFragment = TitleFragment.newInstance();
            }
        }
        return mTitleFragment;
    }


    public ContentFragment getContentFragment() {
        if (mContentFragment == null) {
            mContentFragment = (ContentFragment) this.getSupportFragmentManager().findFragmentByTag(ContentFragment.class.getName());
            if (mContentFragment == null) {
                mContentFragment = ContentFragment.newInstance(mAdapter);
            }
        }
        return mContentFragment;
    }


    public SingleButtonFragment getSingleButtonFragment() {
        if (mSingleButtonFragment == null) {
            mSingleButtonFragment = (SingleButtonFragment) this.getSupportFragmentManager().findFragmentByTag(SingleButtonFragment.class.getName());
            if (mSingleButtonFragment == null) {
                mSingleButtonFragment = SingleButtonFragment.newInstance();
            }
        }
        return mSingleButtonFragment;
    }

    // *************************************************
    // public function
    // *************************************************
    public void resetView() {
        getTitleFragment().setDescriptionText(getResources().getString(R.string.limitdevice_reached_tips));
        getContentFragment().enableListView(true);
        getContentFragment().enableInput(false);
    }

    // *************************************************
    // @Override
    // *************************************************

    @Override
    public void onBackPressed() {
        // Opens the login screen, then lets the default back handling finish this activity.
        LoginActivity.startActivity(mContext, false, new Intent(mContext, LoginActivity.class));
        super.onBackPressed();

    }


    // *************************************************
    // public function
    // *************************************************

    private static TaskCallback mTaskCallback = null;

    @VisibleForTesting
    public static void setTaskCallback(TaskCallback taskCallback){
        mTaskCallback = taskCallback;
    }

    public void onContinueAction() {

        // When offline, only an informational OK dialog is shown and no request is sent.
        if (MainApplication.hasNetwork()) {
            executeReplaceBranchUserTask();
        } else {
            showKickDeviceFailureDialog(getResources().getString(R.string.unable_reach_server_tips));
        }

    }

    // *************************************************
    // private functions
    // *************************************************
    private IEACHandle getEACHandle() {
        return MainApplication.getEACHandle();
    }

    private void executeReplaceBranchUserTask() {

        // Sends this app's own branch together with the selected user's branch, which is the one
        // to be replaced.
        EACData data = EACData.forReplaceBranchUser(mAppRegInfo.getDomain(), mAppRegInfo.getAccount(), mAppRegInfo.getPassword(), mAppRegInfo.getAppBranch(), mSelectedBranchUser.getBranch());
        eacReplaceBranchUserTask = new EACReplaceBranchUserTask(getEACHandle(), data);
        ProgressDialogTask progressDialogTask = new ProgressDialogTask(mContext, eacReplaceBranchUserTask, R.string.kick_dot3);
        // Unlike the download chain, this wrapper receives reason code 408 in an array. That is
        // the same code onKickDeviceFailure checks.
        WebErrorDialogTask webErrorDialogTask = new WebErrorDialogTask(this, progressDialogTask, new int[]{408});
        webErrorDialogTask.execute(new TaskCallback() {
            @Override
            public void onPreExecute(Task task) {
                if(mTaskCallback != null){
                    mTaskCallback.onPreExecute(task);
                }
            }

            @Override
            public void onPostExecute(Task task, boolean success) {
                if (success) {
                    // A successful replace grants login: the flag is set and saved before the
                    // login screen opens.
                    AppRegInfo info = mAppRegInfo;
                    info.setHasLogin(true);

                    MainApplication.getAppPreferences().saveAppRegInfo(info);

                    LoginActivity.startActivity(LimitDeviceActivity.this, false ,new Intent(LimitDeviceActivity.this, LoginActivity.class));
                    LimitDeviceActivity.this.finish();
                } else {
                    onKickDeviceFailure(task);
                }
                if(mTaskCallback != null){
                    mTaskCallback.onPostExecute(task, success);
                }
            }
        });

    }


    private void onKickDeviceFailure(Task task) {

        int reason = task.getReason();

        // Only reason 408 is handled, by showing the dialog that reloads the list. Other failure
        // reasons produce nothing from this method.
        if(reason == 408){
            showKickDeviceListTooOldDialog();
        }

    }

    private void showKickDeviceFailureDialog(String error) {
        FragmentManager fm = getSupportFragmentManager();
        CustomDialog customDialog = CustomDialog.newInstance(this, error+"", getResources().getString(R.string.ok), "");
        customDialog.setDialogObserver(new CustomDialog.DialogObserver() {
            @Override
            public void onPositiveButtonClick() {
            }

            @Override
            public void onNegativeButtonClick() {
            }
        });
        customDialog.show(fm, "customDialog");
    }


    @Override
    protected void onDestroy() {
        // Cancels whichever of the two tasks was started. Either field may be null if its task
        // never ran.
        if (branchListDownloadTask != null) {
            branchListDownloadTask.cancel();
        }

        if (eacReplaceBranchUserTask != null) {
            eacReplaceBranchUserTask.cancel();
        }

        super.onDestroy();
    }

    // *************************************************
    // Listener
    // *************************************************
    @Override
    public void onContentFragment_onItemClick(int position) {
        // The position indexes mBranchListData, which setList keeps aligned with the displayed
        // rows of mListdata.
        mSelectedBranchUser = mBranchListData.get(position);
    }


    @Override
    public void onSingleButtonFragment_onClickContinue() {
        clickContinueAction();
    }


    private void clickContinueAction() {

        FragmentManager fm = getSupportFragmentManager();
        // The confirmation names the selected user's nickname and device. Yes leads to the network
        // check and replace, and No closes with no effect.
        CustomDialog customDialog = CustomDialog.newInstance(this, getString(R.string.limitdevice_kick_tips, mSelectedBranchUser.getNickName(), mSelectedBranchUser.getDeviceName()), getResources().getString(R.string.yes_upper_case), getResources().getString(R.string.no_upper_case));
        customDialog.setDialogObserver(new CustomDialog.DialogObserver() {
            @Override
            public void onPositiveButtonClick() {

                onContinueAction();
            }

            @Override
            public void onNegativeButtonClick() {
            }
        });
        customDialog.show(fm, "customDialog");

    }

}
