/*
 * Collects a new password twice and submits it together with the account and the code handed over
 * by VerifyCodeActivity. Start type 0 enables a newly activated account; any other value resets a
 * forgotten password. The code and account arrive through getBundleExtra and are kept across
 * recreation by onSaveInstanceState. A click on the send button runs checkPassword, which either
 * shows a failure dialog or calls executeModifyPasswordTask. On success the stored registration
 * info is updated and LoginActivity opens; backAction instead returns to VerifyCodeActivity with
 * the same data.
 */
package com.norvevia.app.activity.active;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.govideo.govideo.R;
import com.norvevia.app.MainApplication;
import com.norvevia.app.activity.LoginActivity;
import com.norvevia.app.config.AppConfig;
import com.norvevia.app.data.AppRegInfo;
import com.norvevia.app.task.EACEnableModifyPasswordTask;
import com.norvevia.app.task.EACModifyPasswordTask;
import com.norvevia.app.task.ProgressDialogTask;
import com.norvevia.app.task.WebErrorDialogTask;
import com.norvevia.task.Task;
import com.norvevia.ui.CustomDialog;
import com.norvevia.web.EACData;

import junit.framework.Assert;

public class CheckPassWordActivity extends ActiveBaseActivity{
	
    /**
     * VerifyCodeActivity passes the account and code under these keys, and onSaveInstanceState and
     * backAction reuse the same keys.
     */
    public static final String ACCOUNT_TAG = "account";
    public static final String RANDCODE_TAG = "rand_code";
    private String mRandCode = "";
    private String mAccount = "";
    private String mPassword = "";
	/**
	 * Kept in a field so onDestroy can cancel a request that was started from this screen.
	 */
	private Task ModifyPasswordTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialView();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	
        // Only the code and account are saved, because the typed passwords are read from the
        // inputs again at submit time.
        outState.putString(RANDCODE_TAG, mRandCode);
        outState.putString(ACCOUNT_TAG, mAccount);
        
        super.onSaveInstanceState(outState);
    }

    @Override
	public void getBundleExtra(Bundle savedInstanceState) {
		super.getBundleExtra(savedInstanceState);
		
        Bundle b = getIntent().getExtras();
        // A saved state, present after recreation, wins over the launching intent's extras; one of
        // the two must exist, since b is read without a null check.
        if (savedInstanceState != null)
            b = savedInstanceState;
        
        mRandCode = b.getString(RANDCODE_TAG);
        mAccount = b.getString(ACCOUNT_TAG);
	    
        // junit Assert throws an AssertionFailedError here, so a null or empty code or account
        // stops the screen before any request is built from it.
        Assert.assertFalse(TextUtils.isEmpty(mRandCode));
        Assert.assertFalse(TextUtils.isEmpty(mAccount));
	}
	
	public void initialView() {
        if(mStartType==0){
        	//active flow from login page
        	setTitleText(getResources().getString(R.string.active_title));
        	setInputTitle1Text(getResources().getString(R.string.select_password));
        }else{
        	//forget pwd flow from login page
        	setTitleText(getResources().getString(R.string.forgot_pwd_title));
        	setInputTitle1Text(getResources().getString(R.string.reset_password));
        }
        
        //set FIXED UI component status
        setInput1Type(false);
        // The second input's title is blanked, so the first title describes both password fields.
        setInputTitle2Text("");
        setInput2Type(false);        
        enableResendText(false);
        
        //set dynamic UI component status
        setInput1Hint(getResources().getString(R.string.new_password_hint));
        setInput2Hint(getResources().getString(R.string.confirm_password_hint));        
        setSendBtName(getResources().getString(R.string.sendBt_name_submit));
        
        //set button click listener
        mSendBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkPassword();
			}
		});                
	}
            
    /**
     * This role is to check password
     */
    private void checkPassword () {
    	// Submits only when both inputs are equal and non-empty: "abc"/"abc" submits; ""/"x" and
    	// ""/"" show the empty message, because mPassword is tested before the mismatch;
    	// "abc"/"abd" shows the mismatch message.
    	mPassword = mInput1Et.getText().toString();
    	if (TextUtils.equals(mPassword, mInput2Et.getText().toString()) &&
			!TextUtils.isEmpty(mPassword) && !TextUtils.isEmpty(mInput2Et.getText().toString())){
    		executeModifyPasswordTask();
    	}else if (TextUtils.isEmpty(mPassword)) {
			showModifyFailureDialog(getResources().getString(R.string.password_is_empty));
		}else {
			showModifyFailureDialog(getResources().getString(R.string.old_password_is_not_match));
		}
    	
    }
    
	private void executeModifyPasswordTask() {
        // The request carries the host, the account, the new password and the already verified
        // code; mPassword was set by checkPassword just before this call.
        final EACData eacData = EACData.forModifyPassword(AppConfig.getC2CHost(), mAccount, mPassword, mRandCode);
        // Activation (0) builds the enable-account variant of the modify task, and every other
        // start type builds the plain modify task.
        if (mStartType == 0) {
        	ModifyPasswordTask = new EACEnableModifyPasswordTask(getEacHandle(), eacData);
        }else {
        	ModifyPasswordTask = new EACModifyPasswordTask(getEacHandle(), eacData);
        }
        
        // The modify task is wrapped in a progress dialog task showing R.string.modify_dot3, which
        // the web error task below wraps in turn.
        ProgressDialogTask progressDialogTask = new ProgressDialogTask(mContext, ModifyPasswordTask, R.string.modify_dot3);

        Task.Callback localTaskCallback = new Task.Callback() {

            @Override
            public void onPreExecute(Task task) {
                if (mTaskCallback != null) {
                    mTaskCallback.onPreExecute(task);
                }
            }

            @Override
            public void onPostExecute(Task task, boolean success) {
                
                // The local success handling runs before the shared mTaskCallback is told, so the
                // registration info is already saved when an outer listener reacts.
                if (success) {
                    onModifyPassWordSuccessAction();
                }
                if (mTaskCallback != null) {
                    mTaskCallback.onPostExecute(task, success);
                }
            }

            @Override
            public void onUpdateExecute(Task task, int progress) {
                if (mTaskCallback != null) {
                    mTaskCallback.onUpdateExecute(task, progress);
                }
            }

			private void onModifyPassWordSuccessAction() {
				mAppRegInfo = MainApplication.getAppPreferences().loadAppRegInfo(mAccount);
                // When no record is stored, or the stored record has an empty account, a new one
                // is built with the new password and a final flag of true. Otherwise the existing
                // record only gets the new password and its has-login flag.
                if (mAppRegInfo == null || mAppRegInfo.getAccount().isEmpty()) {
                	mAppRegInfo = new AppRegInfo(mAccount, mPassword, AppConfig.getC2CHost(), 
                    		MainApplication.getEACHandle().getRandomAccountBranch(8, true), null, null, null, null, null, null, null, true);
                }else {
                	mAppRegInfo.setPassword(mPassword);
                	mAppRegInfo.setHasLogin(true);
                }
                // The account is made current and its info saved before LoginActivity is started.
                MainApplication.getAppPreferences().saveCurrentAccount(mAccount);
                getAppPreferences().saveAppRegInfo(mAppRegInfo);
				
				LoginActivity.startActivity(mContext, false, new Intent(mContext, LoginActivity.class));
				// finish removes this screen, so Back from the login screen does not come back
				// here.
				finish();
			}

        };
        
        // prepare the alert box
        WebErrorDialogTask webErrorDialogTask = new WebErrorDialogTask((AppCompatActivity) mContext, progressDialogTask);
        
        // Executing the outermost task starts the chain built above, and its results reach
        // localTaskCallback.
        webErrorDialogTask.execute(localTaskCallback);
    }
    
    private void showModifyFailureDialog(String errorMessage) {
    	
    	FragmentManager fragmentManager = getSupportFragmentManager();
        // A one-button dialog: OK is the positive label and the negative label is empty, and both
        // observer callbacks do nothing, so it only informs.
        CustomDialog customDialog = CustomDialog
                .newInstance(this, "" + errorMessage, getResources().getString(R.string.ok), "");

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
    
    @Override
    public void backAction() {
    	// Going back hands VerifyCodeActivity the same start type, account and code, so that
    	// screen can rebuild its texts and refill the code input.
    	Bundle bundle = new Bundle();
		bundle.putInt("send_type", mStartType);
		bundle.putString(RANDCODE_TAG, mRandCode);
		bundle.putString(VerifyCodeActivity.ACCOUNT_TAG, mAccount);
		startActivity(mContext, false, new Intent(mContext, VerifyCodeActivity.class).putExtras(bundle));
		finish();
    }
    
	@Override
	protected void onDestroy() {
		// Cancels a modify request started here before the activity is torn down.
		if(ModifyPasswordTask != null) ModifyPasswordTask.cancel();
		super.onDestroy();
	}

}
