/*
 * Base screen for a form with a title, back button, logo, two labeled inputs, a send button and a
 * resend text. It runs in one of two modes set by SEND_TYPE_TAG: ACTIVE_TYPE or FORGOT_PWD_TYPE.
 * onCreate loads the registration info for the current account, reads the mode, inflates
 * activity_active and binds the views. Subclasses then use the public setters and enable methods
 * to fill in text, input types and visibility. The back button and the back key both call
 * backAction, which is empty here.
 */
package com.norvevia.app.activity.active;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.govideo.govideo.R;
import com.norvevia.app.AppUtils;
import com.norvevia.app.MainApplication;
import com.norvevia.app.data.AppRegInfo;
import com.norvevia.app.manager.IAppPreferences;
import com.norvevia.task.TaskCallback;
import com.norvevia.web.IEACHandle;

public class ActiveBaseActivity extends AppCompatActivity {

    /**
     * Extra key that selects the mode; ACTIVE_TYPE and FORGOT_PWD_TYPE are its two values.
     */
    public static final String SEND_TYPE_TAG = "send_type";
    public static final int ACTIVE_TYPE = 0;
    public static final int FORGOT_PWD_TYPE = 1;
    public Activity mContext;

    /***
     * 頁面參數
     **/
    protected TaskCallback mTaskCallback = null;
    /**
     * Loaded in onCreate for the account that getCurrentAccount returns, before the layout is
     * inflated.
     */
    public AppRegInfo mAppRegInfo = null;
    /**
     * Defaults to ACTIVE_TYPE when the key is absent. It is saved in onSaveInstanceState so the
     * mode survives recreation.
     */
    public int mStartType = 0;
    public ImageView mBackBt, mLogo;
    public TextView mTitleTv, mInputTitle1Tv, mInputTitle2Tv, mResendBt;
    public EditText mInput1Et, mInput2Et;
    public Button mSendBt;

    /**
     * Lets the on-screen back button do the same as the hardware back key.
     */
    private View.OnClickListener onBackClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            backAction();
        }
    };


    /**
     * The mode is read before setContentView, and the view fields stay null until initialView
     * runs. Subclasses must call the setters only after super.onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        String acc = getAppPreferences().getCurrentAccount();
        mAppRegInfo = getAppPreferences().loadAppRegInfo(acc);
        getBundleExtra(savedInstanceState);
        setContentView(R.layout.activity_active);
        initialView();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(SEND_TYPE_TAG, mStartType);
        super.onSaveInstanceState(outState);
    }

    /**
     * Saved state takes priority over the intent. The chosen bundle must not be null, since getInt
     * is called on it directly. A missing key gives ACTIVE_TYPE.
     */
    public void getBundleExtra(Bundle savedInstanceState) {
        Bundle b = getIntent().getExtras();
        if (savedInstanceState != null) {
            b = savedInstanceState;
        }
        mStartType = b.getInt(SEND_TYPE_TAG, ACTIVE_TYPE);
    }

    /**
     * The ids come from activity_active, so this must run after setContentView.
     */
    private void initialView() {
        mBackBt = (ImageView) findViewById(R.id.activity_active_backBt);
        mBackBt.setOnClickListener(onBackClickListener);
        mTitleTv = (TextView) findViewById(R.id.activity_active_TitleTv);
        mInputTitle1Tv = (TextView) findViewById(R.id.activity_active_InputTitle1tv);
        mInput1Et = (EditText) findViewById(R.id.activity_active_Input1et);
        mInputTitle2Tv = (TextView) findViewById(R.id.activity_active_InputTitle2tv);
        mInput2Et = (EditText) findViewById(R.id.activity_active_Input2et);
        mSendBt = (Button) findViewById(R.id.activity_active_SendBt);
        mResendBt = (TextView) findViewById(R.id.activity_active_ReSendbt);
        mLogo = (ImageView) findViewById(R.id.activity_active_logo);

    }

    public IAppPreferences getAppPreferences() {
        return MainApplication.getAppPreferences();
    }

    public IEACHandle getEacHandle() {
        return MainApplication.getEACHandle();
    }

    public void setTitleText(String title) {
        mTitleTv.setText(title);
    }

    /**
     * GONE also removes the button from layout, unlike INVISIBLE.
     */
    public void enableTitleBackButton(boolean enable) {
        if (enable) {
            mBackBt.setVisibility(View.VISIBLE);
        } else {
            mBackBt.setVisibility(View.GONE);
        }
    }

    public void setInputTitle1Text(String title) {
        mInputTitle1Tv.setText(title);
    }

    public void enableInputTitle1Text(boolean enable) {
        if (enable) {
            mInputTitle1Tv.setVisibility(View.VISIBLE);
        } else {
            mInputTitle1Tv.setVisibility(View.GONE);
        }
    }

    public void setInput1Text(String title) {
        mInput1Et.setText(title);
    }

    /**
     * Takes raw InputType flags. The boolean overload below is the show or hide password toggle.
     */
    public void setInput1Type(int type) {
        mInput1Et.setInputType(type);
    }

    public void setInput1Hint(String hint) {
        mInput1Et.setHint(hint);
    }

    public void setInput2Hint(String hint) {
        mInput2Et.setHint(hint);
    }

    public void enableInput1Text(boolean enable) {
        if (enable) {
            mInput1Et.setVisibility(View.VISIBLE);
        } else {
            mInput1Et.setVisibility(View.GONE);
        }
    }

    public void setInputTitle2Text(String title) {
        mInputTitle2Tv.setText(title);
    }

    public void enableInputTitle2Text(boolean enable) {
        if (enable) {
            mInputTitle2Tv.setVisibility(View.VISIBLE);
        } else {
            mInputTitle2Tv.setVisibility(View.GONE);
        }
    }

    public void setInput2Text(String title) {
        mInput2Et.setText(title);
    }

    public void setInput2Type(int type) {
        mInput2Et.setInputType(type);
    }

    public void enableInput2Text(boolean enable) {
        if (enable) {
            mInput2Et.setVisibility(View.VISIBLE);
        } else {
            mInput2Et.setVisibility(View.GONE);
        }
    }

    public void enableResendText(boolean enable) {
        if (enable) {
            mResendBt.setVisibility(View.VISIBLE);
        } else {
            mResendBt.setVisibility(View.GONE);
        }
    }

    /**
     * True shows the characters with the visible-password variation; false masks them. Both
     * branches move the cursor to the end of the current text after the type change.
     */
    public void setInput1Type(boolean enable) {
        if (enable) {
            mInput1Et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mInput1Et.setSelection(mInput1Et.getText().length());
        } else {
            mInput1Et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mInput1Et.setSelection(mInput1Et.getText().length());
        }

    }

    /**
     * Same toggle as for the first input, applied to the second one.
     */
    public void setInput2Type(boolean enable) {
        if (enable) {
            mInput2Et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mInput2Et.setSelection(mInput2Et.getText().length());
        } else {
            mInput2Et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mInput2Et.setSelection(mInput2Et.getText().length());
        }

    }

    /**
     * Takes a View visibility constant: VISIBLE, INVISIBLE or GONE.
     */
    public void setToShowLogo(int visible) {
        mLogo.setVisibility(visible);

    }

    public void setSendBtName(String name) {
        mSendBt.setText(name);
    }

    /**
     * Hook for subclasses. The back button and the back key both end here, so without an override
     * back does nothing.
     */
    public void backAction() {

    }

    /**
     * Back is consumed and returns true without calling super, so the default finish never runs.
     * Other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backAction();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * setFlags replaces any flags already on the intent. The new activity becomes the root of a
     * fresh task and the old task is cleared. isLeftToRight picks which transition helper starts
     * it.
     */
    public static void startActivity(Activity context, boolean isLeftToRight, Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isLeftToRight) {
            AppUtils.startActivityWithAnime(context, intent);
        } else {
            AppUtils.startActivityWithInverseAnime(context, intent);
        }
    }

    /**
     * Lets tests inject a TaskCallback.
     */
    @VisibleForTesting
    protected void setTaskCallback(TaskCallback taskCallback) {
        mTaskCallback = taskCallback;
    }
}
