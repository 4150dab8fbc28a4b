/*
 * Asks for the e-mail of an account whose password was forgotten, validates it and sends a
 * forgot-password request. On success it opens VerifyCodeActivity with start type 1 and the
 * account. The address lives in mAccount, which onSaveInstanceState and getBundleExtra carry
 * across recreation and initialView writes back into the input. backAction returns to
 * LoginActivity, and onDestroy cancels a pending request.
 */
package com.norvevia.app.activity.active;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import com.govideo.govideo.R;
import com.norvevia.app.MainApplication;
import com.norvevia.app.activity.LoginActivity;
import com.norvevia.app.config.AppConfig;
import com.norvevia.app.task.EACForgotPasswordTask;
import com.norvevia.app.task.ProgressDialogTask;
import com.norvevia.app.task.WebErrorDialogTask;
import com.norvevia.task.Task;
import com.norvevia.task.TaskCallback;
import com.norvevia.ui.CustomDialog;
import com.norvevia.web.EACData;

public class SendEmailActivity extends ActiveBaseActivity {
        
    public static final String ACCOUNT_TAG = "account";
    
    private String mAccount = "";
    
    /**
     * A field, so that onDestroy can cancel the request and onForgetPasswordResult can read its
     * failure reason.
     */
    private EACForgotPasswordTask forgotPasswordTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialView();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving the address lets a recreated screen refill the input without retyping.
        outState.putString(ACCOUNT_TAG, mAccount);
        super.onSaveInstanceState(outState);

    }

    @Override
	public void getBundleExtra(Bundle savedInstanceState) {
		super.getBundleExtra(savedInstanceState);
		
        // Saved state wins over the intent's extras, and one of the two must exist. No assertion
        // checks the account, so a missing value leaves mAccount null and the input unfilled.
        Bundle b = getIntent().getExtras();
        if (savedInstanceState != null)
            b = savedInstanceState;
        
        mAccount = b.getString(ACCOUNT_TAG);	    
	}
    
	public void initialView() {
    	
        //set FIXED UI component status
    	setTitleText(getResources().getString(R.string.forgot_pwd_title));     
        // Only the first input is used here, so the second title, the second input and the resend
        // text are disabled.
        enableInputTitle2Text(false);
        enableInput2Text(false);
        enableResendText(false);
        
        //set dynamic UI component status
        setInputTitle1Text(getResources().getString(R.string.send_email_tips));
        setToShowLogo(0);
        setInput1Hint(getResources().getString(R.string.email_hint));
        setSendBtName(getResources().getString(R.string.sendBt_name_reset_password));
        
        //set button click listener
        mSendBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input is re-read on every click and checked in order. An empty string gets
				// the empty message, a string without an @ fails Patterns.EMAIL_ADDRESS and gets
				// the format message, and only a well-formed address reaches the request.
				mAccount = mInput1Et.getText().toString();
			     if (TextUtils.isEmpty(mAccount)) {
			    	 showForgotPasswordFailureDialog(getResources().getString(R.string.email_not_allow_empty));
			     }else if (!Patterns.EMAIL_ADDRESS.matcher(mAccount).matches()) {
			    	 showForgotPasswordFailureDialog(getResources().getString(R.string.email_format_error));
				}else {
					executeForgotPasswordTask();
				}
			}
		});
        
        //restore mAccount data if needed
        if(!TextUtils.isEmpty(mAccount)){
        	setInput1Text(mAccount);
        }
	}
        
	private void executeForgotPasswordTask() {
		// Without a network only a dialog is shown and no task is created, so forgotPasswordTask
		// can stay null until a later click.
		if(!MainApplication.hasNetwork()){
			showForgotPasswordFailureDialog(getResources().getString(R.string.unable_reach_server_tips));
			return;
		}else {
			final EACData eacData = EACData.forForgotPassword(AppConfig.getC2CHost(), mAccount);
			forgotPasswordTask = new EACForgotPasswordTask(getEacHandle(), eacData);
			ProgressDialogTask progressDialogTask = new ProgressDialogTask(mContext, forgotPasswordTask, R.string.send_dot3);

			TaskCallback localTaskCallback = new TaskCallback() {
				
				@Override
				public void onPreExecute(Task task) {
	                if (mTaskCallback != null) {
	                    mTaskCallback.onPreExecute(task);
	                }
	            }

				@Override
				public void onPostExecute(Task task, boolean success) {
					// The result is handled here before the shared mTaskCallback is notified.
					onForgetPasswordResult(forgotPasswordTask, success);
		            
					if (mTaskCallback != null) {
		                mTaskCallback.onPostExecute(task, success);
		            }
				}
			};

			// 403 and 404 are the same two codes that onForgetPasswordResult turns into the
			// no-match message.
			WebErrorDialogTask webErrorDialogTask = new WebErrorDialogTask((AppCompatActivity) mContext, progressDialogTask, true,
		            new int[] {403, 404});
			webErrorDialogTask.execute(localTaskCallback);
		}
	}
	
	
    private void onForgetPasswordResult(EACForgotPasswordTask task, boolean success) {
    	
    	if (success) {
    		
    		Bundle bundle = new Bundle();
    		// 1 is the value that VerifyCodeActivity treats as the forgot-password branch when it
    		// reads "send_type".
    		bundle.putInt("send_type", 1);
    		bundle.putString(VerifyCodeActivity.ACCOUNT_TAG, mAccount);
    		
    		// finish after starting the verify screen removes this screen from the flow.
    		startActivity(mContext, true, new Intent(mContext, VerifyCodeActivity.class).putExtras(bundle));
    		finish();
    	}else if (task.getReason() == 404 || task.getReason() == 403) {
			showForgotPasswordFailureDialog(getResources().getString(R.string.no_email_match_error_tips));
			return;
		}
    	
    }
    
    private void showForgotPasswordFailureDialog(String errorMessage) {
    	
    	FragmentManager fragmentManager = getSupportFragmentManager();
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
    	// Back leaves the flow and returns to the login screen.
    	LoginActivity.startActivity(mContext, false, new Intent(mContext, LoginActivity.class));
    	finish();
    }

    @Override
	protected void onDestroy() {
		if(forgotPasswordTask != null) forgotPasswordTask.cancel();
		super.onDestroy();
	}
    
}
