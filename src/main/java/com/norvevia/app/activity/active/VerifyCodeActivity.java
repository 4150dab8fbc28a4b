/*
 * Takes the code mailed to the account, verifies it, and then passes the account and code to
 * CheckPassWordActivity; it can also resend the mail. mStartType picks the flow throughout: 0 is
 * account activation, 1 is a forgotten password. It decides the titles, the empty-code message,
 * which resend and verify tasks are built, and the start type passed onward. Account and code
 * arrive through getBundleExtra, survive recreation through onSaveInstanceState, and initialView
 * restores the code into the input. backAction goes to LoginActivity for activation and back to
 * SendEmailActivity otherwise.
 */
package com.norvevia.app.activity.active;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.govideo.govideo.R;
import com.norvevia.app.AppStrings;
import com.norvevia.app.MainApplication;
import com.norvevia.app.activity.LoginActivity;
import com.norvevia.app.config.AppConfig;
import com.norvevia.app.task.EACEnableAccountTask;
import com.norvevia.app.task.EACEnableAccountVerifyTask;
import com.norvevia.app.task.EACForgotPasswordTask;
import com.norvevia.app.task.EACForgotPasswordVerifyTask;
import com.norvevia.app.task.ProgressDialogTask;
import com.norvevia.app.task.WebErrorDialogTask;
import com.norvevia.task.Task;
import com.norvevia.task.TaskCallback;
import com.norvevia.ui.CustomDialog;
import com.norvevia.web.EACData;

public class VerifyCodeActivity extends ActiveBaseActivity {
	    
    /**
     * SendEmailActivity sends the account under ACCOUNT_TAG, and CheckPassWordActivity's
     * backAction sends both values back under these same strings.
     */
    public static final String RANDCODE_TAG = "rand_code";
    public static final String ACCOUNT_TAG = "account";
    
    private String mRandCode = "";
    private String mAccount = "";
    
    /**
     * One field per request kind, so onDestroy can cancel whichever of the two was started.
     */
    private Task resendEmailTask;
	private Task verifyRandomCodeTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialView();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(RANDCODE_TAG, mRandCode);
        outState.putString(ACCOUNT_TAG, mAccount);
        super.onSaveInstanceState(outState);

    }

    @Override
	public void getBundleExtra(Bundle savedInstanceState) {
		super.getBundleExtra(savedInstanceState);
		
        // Saved state wins over the intent's extras. Nothing asserts the values, so arriving from
        // SendEmailActivity without a code leaves mRandCode null and the input empty.
        Bundle b = getIntent().getExtras();
        if (savedInstanceState != null)
            b = savedInstanceState;
        
        mRandCode = b.getString(RANDCODE_TAG);
        mAccount = b.getString(ACCOUNT_TAG);	    
	}
    
	public void initialView() {
    	
    	//set dynamic UI component status
        if(mStartType==0){
          	//active flow from login page
            setTitleText(getResources().getString(R.string.active_title));
	        // The account is appended after the tip text with a trailing period, so the user sees
	        // which mailbox received the code.
	        setInputTitle1Text(getResources().getString(R.string.active_account_code_tips)+" "+mAccount+".");
        }else{
        	//forget pwd flow from login page
        	setToShowLogo(0);
        	setTitleText(getResources().getString(R.string.forgot_pwd_title));
	        setInputTitle1Text(getResources().getString(R.string.verify_code_tips)+" "+mAccount+".");
        }
        
        //set FIXED UI component status
        enableInputTitle2Text(false);
        enableInput2Text(false);        
        setInput1Type(2);
        setInput1Hint(getResources().getString(R.string.code_hint));
        setSendBtName(getResources().getString(R.string.sendBt_name_continue));
        
        //set button click listener
        mSendBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty-code message starts as "" and is set only for start types 0 and 1, so
				// any other value would show a dialog with no text.
				String dialogOfEmptyCode = "";
				if(mStartType==0){
					dialogOfEmptyCode = getResources().getString(R.string.activity_code_not_allow_empty); 
				}
				if(mStartType==1){
					dialogOfEmptyCode = getResources().getString(R.string.reset_code_not_allow_empty); 
				}
				// The typed code becomes mRandCode, which is then saved on recreation and sent
				// onward after a successful check.
				mRandCode = mInput1Et.getText().toString();
				if(!TextUtils.isEmpty(mRandCode)){
					onSendRandCodeAction();
				}else{
					showVerifyFailureDialog(dialogOfEmptyCode);
					return;
				}
			}
		});
        
        //set re-send mail button click listener
        mResendBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				executeResendEmailTask();
			}
		});
        
        //restore mRandCode data if needed
        if(!TextUtils.isEmpty(mRandCode)){
        	mInput1Et.setText(mRandCode);
        }
	}
    
    private void onSendRandCodeAction() {
    	// Verification is the only step here, so a click goes straight to the network check in
    	// executeVerifyRandomCodeTask.
    	executeVerifyRandomCodeTask();
	}

	/**
	 * Remote execute the request that sends a new code by mail, for either
	 * the forget password flow or the account activation flow.
	 */
	private void executeResendEmailTask() {

		// Without a network only a dialog is shown and no resend task is created.
		if(!MainApplication.hasNetwork()){
			showResendEmailFailureDialog(getResources().getString(R.string.unable_reach_server_tips));
			return;
		}else {
			// Both branches build the data with forForgotPassword from host and account; the start
			// type changes only the task class.
			final EACData eacData = EACData.forForgotPassword(AppConfig.getC2CHost(), mAccount);
			if(mStartType==1){
				//send re-forget pwd request
				resendEmailTask = new EACForgotPasswordTask(getEacHandle(), eacData);
			}else{
				//send re-active request
				resendEmailTask = new EACEnableAccountTask(getEacHandle(), eacData);
			}                       
			ProgressDialogTask progressDialogTask = new ProgressDialogTask(mContext, resendEmailTask, R.string.send_dot3);

			TaskCallback localTaskCallback = new TaskCallback() {
				
				@Override
				public void onPreExecute(Task task) {
	                if (mTaskCallback != null) {
	                    mTaskCallback.onPreExecute(task);
	                }
	            }

				@Override
				public void onPostExecute(Task task, boolean success) {
					// The toast from onReSendEmailResult comes before the shared mTaskCallback is
					// notified.
					onReSendEmailResult(task, success);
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
				
			};

			// An empty code array is passed, unlike the verify request's 403 and 404, and
			// onReSendEmailResult handles no failure reason.
			WebErrorDialogTask webErrorDialogTask = new WebErrorDialogTask((AppCompatActivity) mContext, progressDialogTask, true, new int[] {});
			webErrorDialogTask.execute(localTaskCallback);
		}
	}
    

	private void onReSendEmailResult(Task task, boolean success) {

		// Only success produces feedback here, a short toast; a failed resend shows nothing from
		// this method.
		if (success) {
			Toast.makeText(mContext, getResources()
					.getString(R.string.reset_code_send_success),
					Toast.LENGTH_SHORT).show();
		} 

	}
	
    private void showResendEmailFailureDialog(int errorCode) {
    	
    	// The int variant takes its text from AppStrings.error and shows only a Cancel button.
    	String message = AppStrings.error(errorCode);
    	
        FragmentManager fragmentManager = getSupportFragmentManager();
        CustomDialog customDialog = CustomDialog
                .newInstance(this, "" + message, "", getResources().getString(R.string.cancel));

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
    
    private void showResendEmailFailureDialog(String errorMessage) {
    	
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
	
    
    
	/**
	 * Remote execute the request that verifies the code, for either
	 * the forget password flow or the account activation flow.
	 */
	private void executeVerifyRandomCodeTask() {

		// Without a network only a dialog is shown and no verify task is created.
		if(!MainApplication.hasNetwork()){
			showVerifyFailureDialog(getResources().getString(R.string.unable_reach_server_tips));
			return;
		}else {
			// The request carries the host, the account and the typed code, whichever flow is
			// active.
			final EACData eacData = EACData.forForgotPasswordVerify(AppConfig.getC2CHost(), mAccount, mRandCode);
			// 1 builds the forgot-password verify task, and any other start type builds the
			// enable-account verify task.
			if(mStartType==1){
				//send re-forget pwd request
				verifyRandomCodeTask = new EACForgotPasswordVerifyTask(getEacHandle(), eacData);
			}else{
				//send re-active request
				verifyRandomCodeTask = new EACEnableAccountVerifyTask(getEacHandle(), eacData);
			}                       
			ProgressDialogTask progressDialogTask = new ProgressDialogTask(mContext, verifyRandomCodeTask, R.string.verify_dot3);

			TaskCallback localTaskCallback = new TaskCallback() {
				
				@Override
				public void onPreExecute(Task task) {
	                if (mTaskCallback != null) {
	                    mTaskCallback.onPreExecute(task);
	                }
	            }

				@Override
				public void onPostExecute(Task task, boolean success) {
					onVerifyRandomCodeResult(task, success);
					if (mTaskCallback != null) {
		                mTaskCallback.onPostExecute(task, success);
		            }
				}
			};

			// 403 and 404 are the codes that onVerifyRandomCodeResult maps to the incorrect-code
			// dialog.
			WebErrorDialogTask webErrorDialogTask = new WebErrorDialogTask(
					(AppCompatActivity) mContext, progressDialogTask, true, new int[] {403, 404});
			webErrorDialogTask.execute(localTaskCallback);
		}
	}

	private void onVerifyRandomCodeResult(Task task, boolean success) {

		if (success) {
			onVerifySuccessAction();
		} else if (task.getReason() == 403 ||
				task.getReason() == 404) {
			showVerifyFailureDialog(getResources().getString(R.string.code_incorrect));
		}

	}
	
	private void onVerifySuccessAction() {
		Bundle bundle = new Bundle();
		Intent intent = new Intent(mContext, CheckPassWordActivity.class);
		// 1 is passed on for the reset flow and 0 for anything else, so a start type other than 0
		// or 1 reaches CheckPassWordActivity as activation.
		if(mStartType == 1){
			//go to reset password page for forget password flow
			bundle.putInt("send_type", 1);
		}else{			
			//go to confirm password page for active flow
			bundle.putInt("send_type", 0);
		}
		// The exact code that passed verification goes onward; CheckPassWordActivity asserts it is
		// non-empty and sends it with the new password.
		bundle.putString(CheckPassWordActivity.RANDCODE_TAG, mRandCode);
		bundle.putString(CheckPassWordActivity.ACCOUNT_TAG, mAccount);
		intent.putExtras(bundle);
		startActivity(mContext, true, intent);
		finish();
	}
    
    private void showVerifyFailureDialog(int errorCode) {
    	
    	StringBuilder messageBuilder = new StringBuilder();
        // The code is compared with integer resources. R.integer.someone_kick_you_out shows the
        // incorrect-code text, R.integer.network_error shows the unreachable-server text, and any
        // other code goes through AppStrings.error.
        if (errorCode == getResources().getInteger(R.integer.someone_kick_you_out)) {
            messageBuilder.append(getResources().getString(R.string.code_incorrect));
        } else if (errorCode == getResources().getInteger(R.integer.network_error)) {
            messageBuilder.append(getResources().getString(R.string.unable_reach_server_tips));
        } else {
            messageBuilder.append(AppStrings.error(errorCode));
        }
    	
        FragmentManager fragmentManager = getSupportFragmentManager();
        CustomDialog customDialog = CustomDialog
                .newInstance(this, "" + messageBuilder.toString(), "", getResources().getString(R.string.cancel));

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
    
    private void showVerifyFailureDialog(String errorMessage) {
    	
    	FragmentManager fragmentManager = getSupportFragmentManager();
        // A one-button OK dialog whose observer callbacks do nothing, so it only informs.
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
    	// Activation goes back to login. The reset flow goes back to SendEmailActivity with start
    	// type 1 and the account, so that screen refills the address.
    	if(mStartType==0){
    		//goto login page
    		LoginActivity.startActivity(mContext, false, new Intent(mContext, LoginActivity.class));
    	}else{
    		//goto send_email page
    		Bundle bundle = new Bundle();
    		bundle.putInt("send_type", 1);
    		bundle.putString(SendEmailActivity.ACCOUNT_TAG, mAccount);    		
    		startActivity(mContext, false, new Intent(mContext, SendEmailActivity.class).putExtras(bundle));
    	}    	
    	finish();
    }
    
	@Override
	protected void onDestroy() {
		// Cancels whichever resend or verify request was started before the activity is torn down.
		if(resendEmailTask != null) resendEmailTask.cancel();
		if(verifyRandomCodeTask != null) verifyRandomCodeTask.cancel();
		super.onDestroy();
	}

}
