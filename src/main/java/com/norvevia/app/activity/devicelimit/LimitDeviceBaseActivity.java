/*
 * Base screen for the device-limit activities. It inflates the shared layout, wires the back image
 * to onBackPressed, and offers helpers for the title text and back-button visibility. It also
 * provides a static launcher that clears the task stack and starts an intent with one of two
 * transition animations.
 */
package com.norvevia.app.activity.devicelimit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.govideo.govideo.R;
import com.norvevia.app.AppUtils;

public class LimitDeviceBaseActivity extends AppCompatActivity {

	// *************************************************
	// param
	// *************************************************

	// Activity
	public Activity mContext;
	
	public TextView mTitleTv;
	public ImageView mBackBt;	
	

	// *************************************************
	// Override
	// *************************************************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.empty_limitdevice);
		initialView();
	}


	// *************************************************
	// initial function
	// *************************************************	
	private void initialView(){
		
		// Views are looked up after setContentView in onCreate. setTitleText and
		// enableTitleBackButton therefore work only after onCreate has run.
		mBackBt = (ImageView) findViewById(R.id.empty_limitdevice_backBt);
		mBackBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		mTitleTv = (TextView) findViewById(R.id.empty_limitdevice_TitleTv);
				
	}


	// *************************************************
	// public function
	// *************************************************	

	public void setTitleText(String titleName){
		mTitleTv.setText(titleName);
	}
	
	public void enableTitleBackButton(boolean enable){		
		if (enable) {
			mBackBt.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE hides the button but keeps its layout space, so the title does not shift.
			mBackBt.setVisibility(View.INVISIBLE);
		}
	}

	public static void startActivity(Activity mContext, boolean isLeftToRight, Intent intent) {
		// setFlags replaces any flags already on the intent. NEW_TASK is then added, which
		// CLEAR_TASK needs in order to clear the existing task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (isLeftToRight) {
			AppUtils.startActivityWithAnime(mContext, intent);
		} else {
			AppUtils.startActivityWithInverseAnime(mContext, intent);
		}
	}


}
