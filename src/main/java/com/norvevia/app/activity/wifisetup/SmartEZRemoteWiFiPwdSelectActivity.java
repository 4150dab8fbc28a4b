/*
 * Remote-network password screen of the Wi-Fi setup flow, reusing the local password screen's
 * layout logic through inheritance. The local SSID, local password and remote SSID come from the
 * launch intent or saved state, and the user types the remote password into the title fragment.
 * The continue action starts a SmartEZSetupTask with all four values plus the stored registration
 * account. The task's listener then calls either the success or the failure action, each of which
 * forwards every collected value to the done or error screen and finishes.
 */
package com.norvevia.app.activity.wifisetup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import com.govideo.govideo.R;
import com.norvevia.app.AppUtils;
import com.norvevia.app.fragments.wifisetup.SingleButtonFragment;
import com.norvevia.app.fragments.wifisetup.TitleFragment;
import com.norvevia.app.manager.AppPreferences;
import com.norvevia.c2c.extension.data.C2CRegInfo;
import com.norvevia.wifi.SmartEZSetupTask;

public class SmartEZRemoteWiFiPwdSelectActivity extends SmartEZLocalWiFiPwdSelectActivity
{
    private final static boolean DEBUG = true;
    private final static String TAG = SmartEZRemoteWiFiPwdSelectActivity.class.getSimpleName();

    /**
     * These keys match those read and written by SmartEZLocalWiFiSelectActivity and by backAction,
     * so values pass between screens unchanged.
     */
    public final static String REMOTE_SSID_TAG = "remote_ssid";
    public final static String LOCAL_PASSWORD_TAG = "local_pwd";

    /**
     *
     * SmartEZSetup
     *
     */
    private SmartEZSetupTask mSmartEZSetupTask;

    /**
     *
     * Variables
     *
     */
    public String mLocalSSID = "";
    /**
     * Carried through unchanged to the setup task and to whichever screen follows. The typed
     * remote password is not stored here; it is always read from the title fragment's input.
     */
    public String mLocalPassWord = "";
    public String mRemoteSSID = "";

    /***************************************************************************************************
     *
     * Activity State
     *
     ***************************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate. A saved state takes precedence over the launch intent.
        // Either way, this screen expects the three string keys to be present.
        getBundleExtra(savedInstanceState);
        initialSmartEZSetupTask();
    }

    /**
     *
     * Get SSID and Password from bundle when activity onCreate
     *
     */

    @Override
    public void getBundleExtra(Bundle savedInstanceState)
    {
        if (DEBUG) {Log.d(TAG, "getBundleExtra()");}

        Bundle bundle = getIntent().getExtras();
        if (savedInstanceState != null) {bundle = savedInstanceState;}

        mLocalSSID = bundle.getString("local_ssid");
        if (DEBUG) {Log.d(TAG, "mLocalSSID = " + mLocalSSID);}

        mLocalPassWord = bundle.getString(LOCAL_PASSWORD_TAG);

        mRemoteSSID = bundle.getString(REMOTE_SSID_TAG);
        if (DEBUG) {Log.d(TAG, "mRemoteSSID = " + mRemoteSSID);}
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // These three values are read back by getBundleExtra on recreation. The typed remote
        // password is not stored in this bundle.
        outState.putString("local_ssid", mLocalSSID);
        outState.putString(LOCAL_PASSWORD_TAG, mLocalPassWord);
        outState.putString(REMOTE_SSID_TAG, mRemoteSSID);
    }

    /***************************************************************************************************
     *
     * SmartEZ Setup Task
     *
     ***************************************************************************************************/
    private void initialSmartEZSetupTask()
    {
        // Exactly one of the two callbacks leads to a screen transition. Both the success and the
        // cancel path finish this activity.
        mSmartEZSetupTask = new SmartEZSetupTask(mContext, new SmartEZSetupTask.Listener()
        {
            @Override
            public void onTaskResult(String peerId, String peerAcc, String peerPwd)
            {
                smartEZSetupSuccessAction(peerId, peerAcc, peerPwd);
            }

            @Override
            public void onTaskCancel(int error)
            {
                smartEZSetupFailAction(error);
            }
        });
    }

    private void smartEZSetupSuccessAction(String peerId, String peerAcc, String peerPwd)
    {
        if (DEBUG) {Log.d(TAG, "smartEZSetupSuccessAction()");}

        Bundle bundle = new Bundle();
        // The done screen gets everything entered so far plus the peer id, account and password
        // returned by the task.
        bundle.putString("local_ssid", mLocalSSID);
        if (DEBUG) {Log.d(TAG, "mLocalSSID = " + mLocalSSID);}

        bundle.putString(LOCAL_PASSWORD_TAG, mLocalPassWord);

        bundle.putString(REMOTE_SSID_TAG, mRemoteSSID);
        if (DEBUG) {Log.d(TAG, "mRemoteSSID = " + mRemoteSSID);}

        bundle.putString("remote_pwd", getTitleFragment().getInputText());

        bundle.putString("peer_id", peerId);
        if (DEBUG) {Log.d(TAG, "peerId = " + peerId);}

        bundle.putString("peer_account", peerAcc);
        if (DEBUG) {Log.d(TAG, "peerAcc = " + peerAcc);}

        bundle.putString("peer_pwd", peerPwd);

        Intent intent = new Intent(mContext, SmartEZSetupDoneActivity.class);
        intent.putExtras(bundle);
        SmartEZSetupDoneActivity.startActivity(mContext, true, intent);
        finish();
    }

    public void smartEZSetupFailAction(int error)
    {
        if (DEBUG) {Log.d(TAG, "smartEZSetupFailAction()");}

        Bundle bundle = new Bundle();
        bundle.putString("local_ssid", mLocalSSID);
        if (DEBUG) {Log.d(TAG, "mLocalSSID = " + mLocalSSID);}

        bundle.putString(LOCAL_PASSWORD_TAG, mLocalPassWord);

        bundle.putString(REMOTE_SSID_TAG, mRemoteSSID);
        if (DEBUG) {Log.d(TAG, "mRemoteSSID = " + mRemoteSSID);}

        // The error screen gets the same values as the success path, plus the task's integer error
        // code instead of the peer data.
        bundle.putString("remote_pwd", getTitleFragment().getInputText());

        bundle.putInt("error_code", error);
        if (DEBUG) {Log.d(TAG, "error = " + error);}

        Intent intent = new Intent(mContext, SmartEZSetupErrorActivity.class);
        intent.putExtras(bundle);
        SmartEZSetupErrorActivity.startActivity(mContext, true, intent);
        finish();
    }

    /***************************************************************************************************
     *
     * Action
     *
     ***************************************************************************************************/
    @Override
    public void continueOrNextAction()
    {
        // The account from the stored C2C registration info is the only extra value the task
        // receives beyond the two SSIDs and two passwords.
        AppPreferences prefs = new AppPreferences(getApplicationContext());
        C2CRegInfo registerInfo = prefs.loadC2CRegInfo();

        mSmartEZSetupTask.start(mLocalSSID, mLocalPassWord, mRemoteSSID, getTitleFragment().getInputText(), registerInfo.getAccount());
    }

    /***************************************************************************************************
     *
     * View
     *
     ***************************************************************************************************/
    @Override
    public void initialView(Bundle saveInstance)
    {
        // Fragments are added only on a fresh start, under their class-name tags, so they can be
        // found again after recreation. Unlike the Wi-Fi select screen, this one always shows the
        // single-button layout.
        mTranscation = getSupportFragmentManager().beginTransaction();
        if (saveInstance == null)
        {
            mTranscation.add(R.id.empty_wifisetup_buttons, getSingleButtonFragment(), SingleButtonFragment.class.getName());
            mTranscation.add(R.id.empty_wifisetup_title, getTitleFragment(), TitleFragment.class.getName()).commit();
        }

        // The back button returns to remote network selection through backAction rather than just
        // finishing, and the exit button only finishes.
        mBackBt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                backAction();
            }
        });

        mExitBt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        setCenterImage(getResources().getDrawable(R.drawable.p5));
    }

    @Override
    public void resetView()
    {
        getTitleFragment().enableContent(false);
        // Unlike the Wi-Fi select screen, free-text input is turned on here so the remote password
        // can be typed.
        getTitleFragment().enableInput(true);
        getTitleFragment().setDescriptionText(getResources().getString(R.string.wifisetup_remotepwd_select_tips));

        getSingleButtonFragment().setSingleButtonText(getResources().getString(R.string.button_wifisetup_next));
        // Each resetView call replaces the watcher set by the one before.
        getTitleFragment().setInputWatcher(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){}

            @Override
            public void afterTextChanged(Editable s)
            {
                String pwd = s.toString();
                // The single button is enabled only while the field holds at least one character:
                // typing "a" enables it, and clearing the field disables it again.
                if (pwd.length() > 0)
                {
                    getSingleButtonFragment().enableSingleButton(true);
                }
                else
                {
                    getSingleButtonFragment().enableSingleButton(false);
                }
            }
        });
    }

    /***************************************************************************************************
     *
     * Multi Activity Logic
     *
     ***************************************************************************************************/
    public static void startActivity(Activity context, boolean isLeftToRight, Intent intent)
    {
        // Same launch helper as the other setup screens; isLeftToRight picks the forward or
        // inverse transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (isLeftToRight)
        {
            AppUtils.startActivityWithAnime(context, intent);
        }
        else
        {
            AppUtils.startActivityWithInverseAnime(context, intent);
        }
    }

    /***************************************************************************************************
     *
     * Button Listener
     *
     ***************************************************************************************************/
    @Override
    public void backAction()
    {
        // Goes back with the inverse animation, passing the local SSID, local password and remote
        // SSID but not the typed remote password.
        Bundle bundle = new Bundle();
        bundle.putString("local_ssid", mLocalSSID);
        bundle.putString(LOCAL_PASSWORD_TAG, mLocalPassWord);
        bundle.putString(REMOTE_SSID_TAG, mRemoteSSID);
        Intent intent = new Intent(mContext, SmartEZRemoteWiFiSelectActivity.class);
        intent.putExtras(bundle);
        SmartEZRemoteWiFiSelectActivity.startActivity(mContext, false, intent);
        finish();
    }
}
