/*
 * Shows the Wi-Fi setup failure screen and lets the user retry or exit. onCreate builds the title
 * and button fragments, then reads the local and remote network names, passwords and error code
 * from the launching intent or from saved state, and creates the SmartEZSetupTask last. A retry
 * restarts the task with those stored values. Its callbacks are moved onto the UI thread: success
 * forwards everything to SmartEZSetupDoneActivity and finishes this screen, while cancellation
 * records the new error code and redraws the error text.
 */
package com.norvevia.app.activity.wifisetup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.govideo.govideo.R;
import com.norvevia.app.AppUtils;
import com.norvevia.app.fragments.wifisetup.ScanButtonFragment;
import com.norvevia.app.fragments.wifisetup.TitleFragment;
import com.norvevia.app.manager.AppPreferences;
import com.norvevia.c2c.extension.data.C2CRegInfo;
import com.norvevia.wifi.SmartEZSetupTask;

public class SmartEZSetupErrorActivity extends SmartEZSetupBaseActivity
        implements TitleFragment.Listener, ScanButtonFragment.Listener {

    private static final String TAG = SmartEZSetupErrorActivity.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * Bundle keys shared by the launching intent, onSaveInstanceState and the bundle passed on
     * after a successful retry, so all three must agree on these names.
     */
    public static final String LOCAL_SSID_TAG = "local_ssid";
    public static final String LOCAL_PASSWORD_TAG = "local_pwd";
    public static final String REMOTE_SSID_TAG = "remote_ssid";
    public static final String REMOTE_PASSWORD_TAG = "remote_pwd";
    public static final String ERROR_CODE_TAG = "error_code";

    public String mLocalSSID = "";
    public String mLocalPassWord = "";
    public String mRemoteSSID = "";
    public String mRemotePassWord = "";
    /**
     * Last setup error: 0 when the extra is absent, and replaced by the code from each cancelled
     * retry.
     */
    public int mErrorCode = 0;

    public FragmentTransaction mTranscation;
    public TitleFragment mTitleFragment;
    public ScanButtonFragment mScanButtonFragment;
    private SmartEZSetupTask mSmartEZSetupTask;

    /*-------------------------------------------------------------------------
     * Life Cycle
     *-------------------------------------------------------------------------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments are set up before anything else so that onStart's resetView can find them by
        // their class-name tags.
        initialView(savedInstanceState);
        getBundleExtra(savedInstanceState);
        initialSmartEZSetupTask();
    }

    /**
     * Reads the four network strings and the error code, preferring savedInstanceState over the
     * intent extras when the activity is being recreated, so a newer error code survives
     * recreation. A missing string key leaves its field null rather than the empty string it
     * starts with.
     */
    public void getBundleExtra(Bundle savedInstanceState) {

        if (DEBUG) {
            Log.d(TAG, "getBundleExtra()");
        }

        Bundle b = this.getIntent().getExtras();

        if (savedInstanceState != null)
            b = savedInstanceState;

        mLocalSSID = b.getString(LOCAL_SSID_TAG);

        if (DEBUG) {
            Log.d(TAG, "mLocalSSID = " + this.mLocalSSID);
        }

        mLocalPassWord = b.getString(LOCAL_PASSWORD_TAG);

        if (DEBUG) {
            // Passwords are logged only as a mask, or as null when absent.
            Log.d(TAG, "mLocalPassWord = " + (this.mLocalPassWord == null ? null : "****"));
        }

        mRemoteSSID = b.getString(REMOTE_SSID_TAG);

        if (DEBUG) {
            Log.d(TAG, "mRemoteSSID = " + this.mRemoteSSID);
        }

        mRemotePassWord = b.getString(REMOTE_PASSWORD_TAG);

        if (DEBUG) {
            Log.d(TAG, "mRemotePassWord = " + (this.mRemotePassWord == null ? null : "****"));
        }

        mErrorCode = b.getInt(ERROR_CODE_TAG, 0);

        if (DEBUG) {
            Log.d(TAG, "mErrorCode = " + this.mErrorCode);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // Writes the same keys getBundleExtra reads, so a recreated activity restores from this
        // bundle instead of from the original intent.
        bundle.putString(LOCAL_SSID_TAG, mLocalSSID);
        bundle.putString(LOCAL_PASSWORD_TAG, mLocalPassWord);
        bundle.putString(REMOTE_SSID_TAG, mRemoteSSID);
        bundle.putString(REMOTE_PASSWORD_TAG, mRemotePassWord);
        bundle.putInt(ERROR_CODE_TAG, mErrorCode);
        super.onSaveInstanceState(bundle);
    }

    private void initialSmartEZSetupTask() {

        // Each callback is wrapped in runOnUiThread before it touches fields or views or starts an
        // activity, so the work runs on the UI thread whichever thread the task reports from.
        mSmartEZSetupTask = new SmartEZSetupTask(mContext, new SmartEZSetupTask.Listener() {

            @Override
            public void onTaskResult(final String peerId, final String peerAcc, final String peerPwd) {
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        smartEZSetupSuccessAction(peerId, peerAcc, peerPwd);
                    }
                });
            }

            @Override
            public void onTaskCancel(final int error) {
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        // The new error code is stored before resetView, which itself only
                        // reapplies the fixed error tip and button labels.
                        mErrorCode = error;
                        if (DEBUG) {
                            Log.d(TAG, "mErrorCode = " + mErrorCode);
                        }
                        resetView();
                    }
                });
            }
        });
    }

    /**
     * Packs the four stored network values, plus the peer id, account and password returned by the
     * task under the keys "peer_id", "peer_account" and "peer_pwd". It then launches the done
     * screen and finishes this one.
     */
    private void smartEZSetupSuccessAction(String peerId, String peerAcc, String peerPwd) {

        if (DEBUG) {
            Log.d(TAG, "smartEZSetupSuccessAction()");
        }

        Bundle bundle = new Bundle();
        bundle.putString(SmartEZSetupErrorActivity.LOCAL_SSID_TAG, mLocalSSID);
        if (DEBUG) {
            Log.d(TAG, "mLocalSSID = " + mLocalSSID);
        }
        bundle.putString(SmartEZSetupErrorActivity.LOCAL_PASSWORD_TAG, mLocalPassWord);
        if (DEBUG) {
            Log.d(TAG, "mLocalPassWord = " + (mLocalPassWord == null ? null : "****"));
        }
        bundle.putString(SmartEZSetupErrorActivity.REMOTE_SSID_TAG, mRemoteSSID);
        if (DEBUG) {
            Log.d(TAG, "mRemoteSSID = " + mRemoteSSID);
        }
        bundle.putString(SmartEZSetupErrorActivity.REMOTE_PASSWORD_TAG, mRemotePassWord);
        if (DEBUG) {
            Log.d(TAG, "mRemotePassword = " + (mRemotePassWord == null ? null : "****"));
        }
        bundle.putString("peer_id", peerId);
        if (DEBUG) {
            Log.d(TAG, "peerId = " + peerId);
        }
        bundle.putString("peer_account", peerAcc);
        if (DEBUG) {
            Log.d(TAG, "peerAcc = " + peerAcc);
        }
        bundle.putString("peer_pwd", peerPwd);
        if (DEBUG) {
            Log.d(TAG, "peerPwd = " + (peerPwd == null ? null : "****"));
        }

        Intent intent = new Intent(mContext, SmartEZSetupDoneActivity.class);
        intent.putExtras(bundle);
        SmartEZSetupDoneActivity.startActivity(mContext, true, intent);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplies the error text and button labels each time the screen becomes visible.
        resetView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /*-------------------------------------------------------------------------
     * get Fragment
     *-------------------------------------------------------------------------*/
    public TitleFragment getTitleFragment() {
        // Lazy lookup: first the cached field, then the fragment manager by class-name tag (this
        // finds the instance restored after recreation), and only then a fresh instance, which is
        // not yet added.
        if (mTitleFragment == null) {
            mTitleFragment = (TitleFragment) getSupportFragmentManager().findFragmentByTag(
                    TitleFragment.class.getName());
            if (mTitleFragment == null) {
                mTitleFragment = TitleFragment.newInstance();
            }
        }

        return mTitleFragment;
    }

    public ScanButtonFragment getScanButtonFragment() {
        // Same lookup order as getTitleFragment, applied to the button fragment.
        if (mScanButtonFragment == null) {
            mScanButtonFragment = (ScanButtonFragment) getSupportFragmentManager().findFragmentByTag(
                    ScanButtonFragment.class.getName());
            if (mScanButtonFragment == null) {
                mScanButtonFragment = ScanButtonFragment.newInstance();
            }
        }

        return mScanButtonFragment;
    }

    /*-------------------------------------------------------------------------
     * Initial
     *-------------------------------------------------------------------------*/
    public void initialView(Bundle savedInstance) {
        mTranscation = getSupportFragmentManager().beginTransaction();
        // Fragments are added only on first creation. After recreation the fragment manager
        // restores them and the getters find them by tag, so adding them again would create
        // duplicates.
        if (savedInstance == null) {
            mTranscation.add(R.id.empty_wifisetup_buttons, getScanButtonFragment(),
                    ScanButtonFragment.class.getName());

            mTranscation.add(R.id.empty_wifisetup_title, getTitleFragment(),
                    TitleFragment.class.getName()).commit();
        }

        // The title's exit and back buttons are turned off on this screen; the user leaves through
        // the relabeled buttons instead.
        enableTitleExitButton(false);
        enableTitleBackButton(false);
        setCenterImage(getResources().getDrawable(R.drawable.p6));
    }

    /*-------------------------------------------------------------------------
     * set View
     *-------------------------------------------------------------------------*/
    public void resetView() {

        // Each fragment is updated only once it is attached. A fragment that is not yet added is
        // skipped without error and picks up its text on the next resetView call.
        if (getTitleFragment().isAdded()) {
            getTitleFragment().enableContent(false);
            getTitleFragment().enableInput(false);
            getTitleFragment().setDescriptionText(getResources().getString(R.string.wifisetup_setup_error_tips));
        }

        if (getScanButtonFragment().isAdded()) {
            // The next button becomes Exit and the scan button becomes a red Retry; the listener
            // callbacks below route them to exitAction and retryAction.
            getScanButtonFragment().setNextButtonText(getResources().getString(R.string.button_wifisetup_exit));
            getScanButtonFragment().setScanButtonText(getResources().getString(R.string.button_wifisetup_retry));
            getScanButtonFragment().setScanButtonBackground(R.drawable.bg_btn_oval_red);
        }
    }

    public void retryAction() {

        {
            // Loads the stored C2C registration and passes its account along with the four stored
            // network values, so each retry repeats the original setup request.
            C2CRegInfo registerInfo = new AppPreferences(getApplicationContext()).loadC2CRegInfo();
            mSmartEZSetupTask.start(mLocalSSID, mLocalPassWord, mRemoteSSID, mRemotePassWord, registerInfo.getAccount());
        }
    }

    public void exitAction() {
        finish();
    }

    @Override
    public void backAction() {
        finish();
    }

    /*-------------------------------------------------------------------------
     * start Activity Method
     *-------------------------------------------------------------------------*/
    public static void startActivity(Activity context, boolean isLeftToRight, Intent intent) {
        // CLEAR_TASK together with NEW_TASK starts the target as the only activity in a fresh
        // task; setFlags first replaces any flags the caller already put on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // isLeftToRight picks between the forward and inverse transition animations in AppUtils.
        if (isLeftToRight) {
            AppUtils.startActivityWithAnime(context, intent);
        } else {
            AppUtils.startActivityWithInverseAnime(context, intent);
        }
    }

    /*-------------------------------------------------------------------------
     * Fragment Listener
     *-------------------------------------------------------------------------*/
    @Override
    public void onTitleFragment_onClickShowPassword() {
    }

    @Override
    public void onScanButtonFragment_onClickScan() {
        // The scan button is labeled Retry on this screen.
        retryAction();
    }

    @Override
    public void onScanButtonFragment_onCreateViewFinish() {
    }

    @Override
    public void onScanButtonFragment_onClickNext() {
        // The next button is labeled Exit on this screen.
        exitAction();
    }
}
