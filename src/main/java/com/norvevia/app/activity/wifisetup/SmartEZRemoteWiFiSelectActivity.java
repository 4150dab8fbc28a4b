/*
 * Lets the user pick the remote Wi-Fi network in the setup flow, then either opens a password
 * screen or runs the setup task directly. It extends the local selection screen and reuses its
 * scanner, fragments and listener hooks. onCreate restores the local SSID, local password and
 * remote SSID from the intent or saved state, narrows the scanner's results with filter marks, and
 * builds the setup task. While that task is running, all five scanner callbacks do nothing, so
 * scan events cannot redraw the screen during setup. The task's success or cancel callback packs
 * the collected values into extras, starts the done or error screen, and finishes this one.
 */
package com.norvevia.app.activity.wifisetup;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.govideo.govideo.R;
import com.norvevia.app.AppUtils;
import com.norvevia.app.manager.AppPreferences;
import com.norvevia.c2c.extension.data.C2CRegInfo;
import com.norvevia.wifi.SmartEZSetupTask;
import com.norvevia.wifi.WiFiScanner;

import java.util.ArrayList;

public class SmartEZRemoteWiFiSelectActivity extends SmartEZLocalWiFiSelectActivity {
    private static final String TAG = SmartEZRemoteWiFiSelectActivity.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * Extra keys; they equal the literal keys used below and SmartEZSetupDoneActivity's constants
     * of the same names, so bundles pass between the screens under the same keys.
     */
    public static final String LOCAL_SSID_TAG = "local_ssid";
    public static final String LOCAL_PASSWORD_TAG = "local_pwd";
    public static final String REMOTE_SSID_TAG = "remote_ssid";

    /**
     * Built once in onCreate; its isStart() gates every scanner callback, and clickNextAction
     * starts it when the chosen network needs no password.
     */
    private SmartEZSetupTask mSmartEZSetupTask;

    /**
     * The empty-string defaults are overwritten by getBundleExtra with Bundle.getString results,
     * which are null for a missing key.
     */
    public String mLocalSSID = "";
    public String mLocalPassWord = "";
    public String mRemoteSSID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before the filter is built, because the filter strings are made from
        // mRemoteSSID.
        getBundleExtra(savedInstanceState);
        Resources res = getResources();
        // Builds two filter marks by appending the remote SSID to entries 1 and 0 of the
        // wifisetup_array resource, in that order.
        String[] exclude = {res.getStringArray(R.array.wifisetup_array)[1] + mRemoteSSID, res.getStringArray(R.array.wifisetup_array)[0] + mRemoteSSID};
        mWiFiScanner.setFilterMarks(exclude);
        // Passing null drops the exclude marks, so only the filter marks set above are given to
        // the scanner.
        mWiFiScanner.setExcludeMarks(null);
        initialSmartEZSetupTask();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(LOCAL_SSID_TAG, mLocalSSID);
        outState.putString(LOCAL_PASSWORD_TAG, mLocalPassWord);
        outState.putString(REMOTE_SSID_TAG, mRemoteSSID);
    }

    /**
     * Wires the task's result callback to smartEZSetupSuccessAction and its cancel callback, with
     * its error code, to smartEZSetupFailAction.
     */
    private void initialSmartEZSetupTask() {
        mSmartEZSetupTask = new SmartEZSetupTask(mContext, new SmartEZSetupTask.Listener() {
            @Override
            public void onTaskResult(String peerId, String peerAcc, String peerPwd) {
                smartEZSetupSuccessAction(peerId, peerAcc, peerPwd);
            }

            @Override
            public void onTaskCancel(int error) {
                smartEZSetupFailAction(error);
            }
        });
    }

    /**
     * Calls stopListener before leaving, then forwards both networks' SSIDs and passwords plus the
     * peer id, account and password to the done screen.
     */
    private void smartEZSetupSuccessAction(String peerId, String peerAcc, String peerPwd) {
        stopListener();
        if (DEBUG)
            Log.d(TAG, "smartEZSetupSuccessAction()");
        Bundle b = new Bundle();
        b.putString(SmartEZSetupDoneActivity.LOCAL_SSID_TAG, mLocalSSID);
        if (DEBUG)
            Log.d(TAG, "mLocalSSID = " + mLocalSSID);
        b.putString(SmartEZSetupDoneActivity.LOCAL_PASSWORD_TAG, mLocalPassWord);
        if (DEBUG)
            Log.d(TAG, "mLocalPassWord = <hidden>");
        b.putString(SmartEZSetupDoneActivity.REMOTE_SSID_TAG, mRemoteSSID);
        if (DEBUG)
            Log.d(TAG, "mRemoteSSID = " + mRemoteSSID);
        // The remote password is read from the title fragment's input at this moment; this class
        // keeps no field for it, so the fragment must still hold the text.
        b.putString(SmartEZSetupDoneActivity.REMOTE_PASSWORD_TAG, getTitleFragment().getInputText());
        if (DEBUG)
            Log.d(TAG, "mRemotePassword = <hidden>");
        b.putString(SmartEZSetupDoneActivity.PEER_ID_TAG, peerId);
        if (DEBUG)
            Log.d(TAG, "peerId = " + peerId);
        b.putString(SmartEZSetupDoneActivity.PEER_ACCOUNT_TAG, peerAcc);
        if (DEBUG)
            Log.d(TAG, "peerAcc = " + peerAcc);
        b.putString(SmartEZSetupDoneActivity.PEER_PASSWORD_TAG, peerPwd);
        if (DEBUG)
            Log.d(TAG, "peerPwd = <hidden>");
        Intent intent = new Intent(mContext, SmartEZSetupDoneActivity.class);
        intent.putExtras(b);
        // finish() follows the start, so this screen does not stay behind the done screen; going
        // back is handled by each screen's own backAction.
        SmartEZSetupDoneActivity.startActivity(mContext, true, intent);
        finish();
    }

    /**
     * Mirrors the success path, but with literal keys that equal this class's tag constants, and
     * adds the task's integer error code under error_code instead of peer data.
     */
    public void smartEZSetupFailAction(int error) {
        stopListener();
        if (DEBUG)
            Log.d(TAG, "smartEZSetupFailAction()");
        Bundle b = new Bundle();
        b.putString("local_ssid", mLocalSSID);
        if (DEBUG)
            Log.d(TAG, "mLocalSSID = " + mLocalSSID);
        b.putString("local_pwd", mLocalPassWord);
        if (DEBUG)
            Log.d(TAG, "mLocalPassWord = <hidden>");
        b.putString("remote_ssid", mRemoteSSID);
        if (DEBUG)
            Log.d(TAG, "mRemoteSSID = " + mRemoteSSID);
        b.putString("remote_pwd", getTitleFragment().getInputText());
        if (DEBUG)
            Log.d(TAG, "mRemotePassword = <hidden>");
        b.putInt("error_code", error);
        if (DEBUG)
            Log.d(TAG, "error = " + error);
        Intent intent = new Intent(mContext, SmartEZSetupErrorActivity.class);
        intent.putExtras(b);
        SmartEZSetupErrorActivity.startActivity(mContext, true, intent);
        finish();
    }

    @Override
    public void setListener() {
        // Replaces the parent's scanner listener. Each callback first checks that the setup task
        // is not running; once the task has started, state changes, scans and permission results
        // no longer touch the views.
        mListener = new WiFiScanner.Listener() {

            @Override
            public void OnWiFiStateChange(int state) {
                if (mSmartEZSetupTask.isStart() == false) {
                    if (DEBUG)
                        Log.d(TAG, "OnWiFiStateChange(" + state + ")");
                    switch (state) {
                        // State 1 calls resetFragment(true) and state 3 calls
                        // resetFragment(false); any other value leaves the screen as it is.
                        case 1:
                            resetFragment(true);
                            break;
                        case 3:
                            resetFragment(false);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void OnStartScan() {
                if (mSmartEZSetupTask.isStart() == false) {
                    showScanDialog(true);
                    // Clears the old list and disables Next while a scan runs, so a stale entry
                    // cannot be chosen.
                    getTitleFragment().clearSpinner();
                    getScanButtonFragment().enableNextButton(false);
                }
            }

            @Override
            public void OnScanResult(ArrayList<String> ssidList, String nowssid) {
                if (mSmartEZSetupTask.isStart() == false) {
                    if (DEBUG)
                        Log.d(TAG, "ssidList = " + ssidList);
                    showScanDialog(false);
                    showEnableWiFiDialog(false);
                    if (mWiFiScanner.isWiFiEnable()) {
                        // The scanner's reported current SSID becomes the remote choice and is
                        // preselected in the spinner, so each scan result replaces any earlier
                        // pick.
                        mRemoteSSID = nowssid;
                        getScanButtonFragment().enableScanButton(true);
                        getTitleFragment().setSpinnerArrayAdapter(ssidList);
                        getTitleFragment().selectSpinnerBySSID(mRemoteSSID);
                        checkSpinnerSelected(mRemoteSSID);
                    }
                }
            }

            @Override
            public void OnScanFail() {
                if (mSmartEZSetupTask.isStart() == false) {
                    if (DEBUG)
                        Log.d(TAG, "OnScanFail()");
                    showScanDialog(false);
                    showEnableWiFiDialog(false);
                }
            }

            @Override
            public void OnNoPermission() {
                if (mSmartEZSetupTask.isStart() == false) {
                    if (DEBUG)
                        Log.d(TAG, "OnNoPermission()");
                    // Without permission the scan button is disabled, but only while Wi-Fi is on.
                    if (mWiFiScanner.isWiFiEnable()) {
                        getScanButtonFragment().enableScanButton(false);
                    }
                    showScanDialog(false);
                    showEnableWiFiDialog(false);
                }
            }
        };// end of listener

        // Listening starts only after the listener exists; if Wi-Fi is already connected the views
        // are reset at once instead of waiting for a state change.
        mWiFiScanner.startListening(mContext, mListener);
        if (mWiFiScanner.isWiFiConnected()) {
            resetFragment(true);
        }
    }

    @Override
    public void getBundleExtra(Bundle savedInstanceState) {
        if (DEBUG)
            Log.d(TAG, "getBundleExtra()");
        Bundle b = getIntent().getExtras();
        if (savedInstanceState != null) {
            b = savedInstanceState;
        }
        mLocalSSID = b.getString(LOCAL_SSID_TAG);
        if (DEBUG)
            Log.d(TAG, "mLocalSSID = " + mLocalSSID);
        mLocalPassWord = b.getString(LOCAL_PASSWORD_TAG);
        if (DEBUG)
            Log.d(TAG, "mLocalPassWord = <hidden>");
        mRemoteSSID = b.getString(REMOTE_SSID_TAG);
        if (DEBUG)
            Log.d(TAG, "mRemoteSSID = " + mRemoteSSID);
    }

    @Override
    public void clickNextAction() {
        // The spinner's SSID becomes the remote choice. With no selected index (-1) the network is
        // treated as needing a password, so the flow goes to the password screen.
        mRemoteSSID = getTitleFragment().getSelectSSID();
        boolean isNeedAuth = true;
        if (getTitleFragment().getSelectedIndex() != -1) {
            isNeedAuth = mWiFiScanner.isSSIDNeedAuth(getTitleFragment().getSelectedIndex());
        }
        if (isNeedAuth) {
            Bundle b = new Bundle();
            b.putString("local_ssid", mLocalSSID);
            b.putString("local_pwd", mLocalPassWord);
            b.putString("remote_ssid", mRemoteSSID);
            Intent intent = new Intent(mContext, SmartEZRemoteWiFiPwdSelectActivity.class);
            intent.putExtras(b);
            SmartEZRemoteWiFiPwdSelectActivity.startActivity(mContext, true, intent);
            finish();
        } else {
            // Network needs no password: setup runs in place with the stored C2C account, and the
            // current input text is passed as the remote password. The outcome arrives through the
            // listener set in initialSmartEZSetupTask.
            C2CRegInfo info = new AppPreferences(getApplicationContext()).loadC2CRegInfo();
            mSmartEZSetupTask.start(mLocalSSID, mLocalPassWord, mRemoteSSID, getTitleFragment().getInputText(), info.getAccount());
        }
    }

    @Override
    public void initialView(boolean isWiFiEnable, Bundle savedInstance) {
        super.initialView(isWiFiEnable, savedInstance);
        enableTitleBackButton(true);
        // The back arrow goes through the same backAction as the hardware back key handled in the
        // base class.
        mBackBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backAction();
            }

        });
    }

    /**
     * Replaces the parent's reset; content and password input are always disabled here. With Wi-Fi
     * on it clears the spinner and shows the selection tips; with Wi-Fi off it shows the no-Wi-Fi
     * tips and disables the spinner.
     */
    @Override
    public void resetView(boolean isWiFiEnable) {
        getTitleFragment().enableContent(false);
        getTitleFragment().enableInput(false);
        if (isWiFiEnable) {
            getTitleFragment().clearSpinner();
            getTitleFragment().setDescriptionText(getResources().getString(R.string.wifisetup_remotewifi_select_tips));
            getTitleFragment().enableWiFiSpinner(true);
            setCenterImage(getResources().getDrawable(R.drawable.p4));
            // Keeps the scan button off until permission has been requested.
            if (mWiFiScanner.isHasRequestPermission() == false) {
                getScanButtonFragment().enableScanButton(false);
            }
            // The empty SSID does not matter, because this class's checkSpinnerSelected ignores
            // its argument and only re-evaluates Next.
            checkSpinnerSelected("");
        } else {
            getTitleFragment().setDescriptionText(getResources().getString(R.string.wifisetup_nowifi_select_tips));
            getTitleFragment().enableWiFiSpinner(false);
            setCenterImage(getResources().getDrawable(R.drawable.p1));
        }
    }

    @Override
    public void backAction() {
        Bundle b = new Bundle();
        // Returns to the local password screen when a local password was given, otherwise to the
        // local selection screen. Only SSIDs are passed back, and false selects the reverse
        // animation.
        if (mLocalPassWord.isEmpty() == false) {
            b.putString("local_ssid", mLocalSSID);
            b.putString("remote_ssid", mRemoteSSID);
            Intent intent = new Intent(mContext, SmartEZLocalWiFiPwdSelectActivity.class);
            intent.putExtras(b);
            SmartEZLocalWiFiPwdSelectActivity.startActivity(mContext, false, intent);
            finish();
        } else {
            b.putString("remote_ssid", mRemoteSSID);
            Intent intent = new Intent(mContext, SmartEZLocalWiFiSelectActivity.class);
            intent.putExtras(b);
            SmartEZLocalWiFiSelectActivity.startActivity(mContext, false, intent);
            finish();
        }
    }

    public static void startActivity(Activity context, boolean isLeftToRight, Intent intent) {
        // isLeftToRight chooses between AppUtils' forward and reverse transition animations.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isLeftToRight) {
            AppUtils.startActivityWithAnime(context, intent);
        } else {
            AppUtils.startActivityWithInverseAnime(context, intent);
        }
    }

    @Override
    public void checkSpinnerSelected(String ssid) {
        // Next is enabled only when the spinner has a selection and its adapter holds at least one
        // entry; with an empty scan list Next stays off even if a selection is reported.
        if (getTitleFragment().isSpinnerSelected()) {
            if (getTitleFragment().getSpinnerAdapterCount() == 0) {
                getScanButtonFragment().enableNextButton(false);
            } else {
                getScanButtonFragment().enableNextButton(true);
            }
        } else {
            getScanButtonFragment().enableNextButton(false);
        }
    }
}
