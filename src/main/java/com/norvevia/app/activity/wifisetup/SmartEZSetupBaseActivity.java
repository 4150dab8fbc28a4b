/*
 * Base screen for the setup flow. It inflates a shared layout with a title bar (back arrow, exit
 * button, title text) and a centre icon, and hands these views to subclasses. onCreate lets the
 * window show over the lock screen, turns the screen on and keeps it on, then binds the views, so
 * subclasses can use them once super.onCreate returns. The hardware back key is routed to
 * backAction, which is empty here, so a subclass that does not override it ignores back presses.
 */
package com.norvevia.app.activity.wifisetup;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.govideo.govideo.R;

public class SmartEZSetupBaseActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate; subclasses pass it when starting the next screen.
     */
    public Activity mContext;
    public ImageView mBackBt;
    public Button mExitBt;
    public TextView mTitleTv;
    public ImageView mIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.empty_wifisetup);
        initialView();
    }

    private void initialView() {
        mBackBt = (ImageView) this.findViewById(R.id.empty_wifisetup_backBt);
        mExitBt = (Button) this.findViewById(R.id.empty_wifisetup_exitBt);
        mTitleTv = (TextView) this.findViewById(R.id.empty_wifisetup_TitleTv);
        mIcon = (ImageView) this.findViewById(R.id.empty_wifisetup_icon);
    }

    public void setTitleText(String title) {
        mTitleTv.setText(title);
    }

    public void enableTitleExitButton(boolean enable) {
        if (enable) {
            mExitBt.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the title bar layout does
            // not shift.
            mExitBt.setVisibility(View.INVISIBLE);
        }
    }

    public void enableTitleBackButton(boolean enable) {
        if (enable) {
            mBackBt.setVisibility(View.VISIBLE);
        } else {
            mBackBt.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backAction();
            // Returning true consumes the key, so the default finish-on-back never runs.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void backAction() {
    }

    public void setCenterImage(Drawable d) {
        mIcon.setImageDrawable(d);
    }
}
