/*
 * Shows the success screen that ends the setup flow, with a name field prefilled from the peer id.
 * It receives both networks' SSIDs and passwords plus the peer id, account and password as extras,
 * or from saved state after recreation, and writes them back in onSaveInstanceState. The title and
 * single-button fragments are added once, on first creation, and found again by class-name tag;
 * onStart resets their texts each time. The finish button is enabled only while the name is
 * non-empty, and finish, exit and back all close the screen.
 */
package com.norvevia.app.activity.wifisetup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;

import com.govideo.govideo.R;
import com.norvevia.app.AppUtils;
import com.norvevia.app.fragments.wifisetup.SingleButtonFragment;
import com.norvevia.app.fragments.wifisetup.TitleFragment;

public class SmartEZSetupDoneActivity extends SmartEZSetupBaseActivity implements TitleFragment.Listener, SingleButtonFragment.Listener {
    public TitleFragment mTitleFragment;
    public SingleButtonFragment mSingleButtonFragment;
    public FragmentTransaction mTranscation;
    /**
     * Editable name; starts as the part of the peer id before the first '@', or empty when the id
     * has none.
     */
    private String mName = "";
    private String mPeerId = "";
    private String mPeerAccount = "";
    private String mPeerPassword = "";

    public static final String LOCAL_SSID_TAG = "local_ssid";
    public static final String LOCAL_PASSWORD_TAG = "local_pwd";
    public static final String REMOTE_SSID_TAG = "remote_ssid";
    public static final String REMOTE_PASSWORD_TAG = "remote_pwd";
    public static final String PEER_ID_TAG = "peer_id";
    public static final String PEER_ACCOUNT_TAG = "peer_account";
    public static final String PEER_PASSWORD_TAG = "peer_pwd";

    public String mLocalSSID = "";
    public String mLocalPassWord = "";
    public String mRemoteSSID = "";
    public String mRemotePassWord = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialView(savedInstanceState);
        // Runs after initialView, so the fragments are already registered when onStart reads
        // mName.
        getBundleExtra(savedInstanceState);
    }

    public void getBundleExtra(Bundle savedInstanceState) {
        Bundle b = getIntent().getExtras();
        if (savedInstanceState != null) {
            b = savedInstanceState;
        }
        mLocalSSID = b.getString(LOCAL_SSID_TAG);
        mLocalPassWord = b.getString(LOCAL_PASSWORD_TAG);
        mRemoteSSID = b.getString(REMOTE_SSID_TAG);
        mRemotePassWord = b.getString(REMOTE_PASSWORD_TAG);
        mPeerId = b.getString(PEER_ID_TAG);
        // Example: peer id "abc@xyz" gives the name "abc"; an id with no '@', or a null or empty
        // id, leaves the name empty.
        if (mPeerId != null && !mPeerId.isEmpty()) {
            if (mPeerId.contains("@")) {
                mName = mPeerId.substring(0, mPeerId.indexOf("@"));
            }
        }
        mPeerAccount = b.getString(PEER_ACCOUNT_TAG);
        mPeerPassword = b.getString(PEER_PASSWORD_TAG);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // mName is not saved; after recreation getBundleExtra derives it again from the restored
        // peer id, so an edited name returns to that value.
        outState.putString(LOCAL_SSID_TAG, mLocalSSID);
        outState.putString(LOCAL_PASSWORD_TAG, mLocalPassWord);
        outState.putString(REMOTE_PASSWORD_TAG, mRemotePassWord);
        outState.putString(REMOTE_SSID_TAG, mRemoteSSID);
        outState.putString(PEER_ACCOUNT_TAG, mPeerAccount);
        outState.putString(PEER_PASSWORD_TAG, mPeerPassword);
        outState.putString(PEER_ID_TAG, mPeerId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        resetView();
    }

    /**
     * Reuses a fragment the manager restored after recreation, found by its class-name tag, and
     * creates a new one only when none exists; the result is cached in the field.
     */
    public TitleFragment getTitleFragment() {
        if (mTitleFragment == null) {
            mTitleFragment = (TitleFragment) this.getSupportFragmentManager().findFragmentByTag(TitleFragment.class.getName());
            if (mTitleFragment == null) {
                mTitleFragment = TitleFragment.newInstance();
            }
        }
        return mTitleFragment;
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

    public void initialView(Bundle savedInstance) {
        mTranscation = this.getSupportFragmentManager().beginTransaction();
        // Fragments are added only on first creation; after recreation the manager restores them
        // and the getters find them by tag. The single commit on the second add commits both adds
        // together.
        if (savedInstance == null) {
            mTranscation.add(R.id.empty_wifisetup_buttons, getSingleButtonFragment(), SingleButtonFragment.class.getName());
            mTranscation.add(R.id.empty_wifisetup_title, getTitleFragment(), TitleFragment.class.getName()).commit();
        }
        mExitBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        // No back arrow on this screen; the exit button and back key both just finish.
        enableTitleBackButton(false);
        setCenterImage(getResources().getDrawable(R.drawable.p7));
    }

    public void resetView() {
        getTitleFragment().enableContent(false);
        getTitleFragment().enableInput(false);
        // Plain text input, not a password field, because the box now holds a name.
        getTitleFragment().getInput().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
        getTitleFragment().enableShowPasswordView(false);
        getTitleFragment().setDescriptionText(getResources().getString(R.string.wifisetup_setup_success_tips));
        getTitleFragment().setContentText(getResources().getString(R.string.wifisetup_setup_success_input_title));
        getSingleButtonFragment().setSingleButtonText(getResources().getString(R.string.button_wifisetup_finish));
        // Every edit copies the text into mName and re-checks whether the finish button may be
        // enabled.
        getTitleFragment().setInputWatcher(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                mName = s.toString();
                checkNameLength();
            }

        });
        getTitleFragment().setInputText(mName, true);
    }

    public void continueOrNextAction() {
        this.finish();
    }

    public void checkNameLength() {
        // Example: clearing the field to "" disables the button; typing one character enables it
        // again.
        if (mName.length() > 0) {
            getSingleButtonFragment().enableSingleButton(true);
        } else {
            getSingleButtonFragment().enableSingleButton(false);
        }
    }

    @Override
    public void backAction() {
        finish();
    }

    @Override
    public void onTitleFragment_onClickShowPassword() {
        //Nothing
    }

    @Override
    public void onClickContinueOrNext() {
        continueOrNextAction();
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
}
