/*
 * Base for the camera setup screens. It inflates a shared layout with a title bar (back, title,
 * camera name, edit and trash) and a content container that subclasses fill with one fragment
 * through setFragment. Back button clicks and the hardware back key both call backAction, which
 * does nothing here, so a subclass must override it for back to leave the screen. The static
 * helpers start the next screen with a forward or an inverse transition animation.
 */
package com.norvevia.app.activity.camsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.govideo.govideo.R;
import com.norvevia.app.AppUtils;
import com.norvevia.app.MainApplication;
import com.norvevia.app.data.AppRegInfo;

public class SetupBaseActivity extends AppCompatActivity {
    public Activity mContext;
    public ImageView mBackBt;
    public TextView mTitleTv;
    public TextView mCameraTv;
    public ImageButton mEditBt;

    protected AppRegInfo mAppRegInfo = null;
    protected ImageButton mTrashBt = null;
    protected Bundle mSavedInstanceState = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
        // Subclasses pass mContext where an Activity is needed, such as the static start helpers
        // and dialogs.
        mContext = this;
        mAppRegInfo = MainApplication.getAppRegInfo();
        // The layout must be set before initialView, or every findViewById there returns null.
        setContentView(R.layout.empty_setup); // instance to fragment container

        initialView();
    }

    // a bit like putting findViewById() calls inside the counstructor for your activity
    private void initialView() {
        mBackBt = (ImageView) findViewById(R.id.empty_setup_backBt);
        mTitleTv = (TextView) findViewById(R.id.empty_setup_TitleTv);
        mCameraTv = (TextView) findViewById(R.id.empty_setup_CameraTv);
        mEditBt = (ImageButton) findViewById(R.id.empty_setup_editBt);
        mTrashBt = (ImageButton) findViewById(R.id.empty_setup_trashBt);

        mBackBt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackClickAction();
            }
        });
    }

    /**
     * replace removes whatever fragment the container held before. commit is asynchronous, so the
     * new fragment is not attached when this returns.
     */
    public void setFragment(Fragment fragment, String fragmentTag) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.empty_setup_content, fragment, fragmentTag)
                .commit();
    }

    public void setTitleText(String text) {
        mTitleTv.setText(text);
    }

    public void setTitleText(int res_id) {
        mTitleTv.setText(res_id);
    }

    public void setCameraText(String text) {
        // A null or empty name hides the camera row completely; the text is still set either way.
        if(TextUtils.isEmpty(text)) {
            mCameraTv.setVisibility(View.GONE);
        } else {
            mCameraTv.setVisibility(View.VISIBLE);
        }
        mCameraTv.setText(text);
    }

    /**
     * Does not change visibility, so a row hidden earlier by an empty name stays hidden.
     */
    public void setCameraText(int res_id) {
        mCameraTv.setText(res_id);
    }

    //give other activity subclass turn on or turn off the Title Back button
    public void enableTitleBackButton(boolean isEnable) {
        if (isEnable) {
            mBackBt.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the back button's space in the title bar, unlike the GONE used for
            // the edit and trash buttons.
            mBackBt.setVisibility(View.INVISIBLE);
        }
    }

    //give other activity subclass turn on or turn off the Title Edit button
    public void enableTitleEditButton(boolean isEnable) {
        if (isEnable) {
            mEditBt.setVisibility(View.VISIBLE);
        } else {
            mEditBt.setVisibility(View.GONE);
        }
    }

    //give other activity subclass turn on or turn off the Title Trash button
    public void enableTitleTrashButton(boolean isEnable) {
        if (isEnable) {
            mTrashBt.setVisibility(View.VISIBLE);
        } else {
            mTrashBt.setVisibility(View.GONE);
        }
    }

    /**
     * Separate hook, so a subclass can change the on-screen back button without changing the
     * hardware back key.
     */
    public void onBackClickAction() {
        //default using the back key action
        backAction();
    }

    public void backAction() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default finish never runs and only backAction
        // decides what back does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * true selects the forward animation, false the inverse animation used when going back.
     */
    public static void startActivity(Activity activity, boolean isNextActivity, Intent intent) {
        if(isNextActivity) {
            AppUtils.startActivityWithAnime(activity, intent);
        } else {
            AppUtils.startActivityWithInverseAnime(activity, intent);
        }
    }

    public static void startActivityForResult(
            Activity activity, boolean isNextActivity, Intent intent, int requestCode) {
        // Same forward and inverse choice as startActivity, for pages opened for a result.
        if(isNextActivity) {
            AppUtils.startActivityForResultWithAnime(activity, intent, requestCode);
        } else {
            AppUtils.startActivityForResultWithInverseAnime(activity, intent, requestCode);
        }
    }
}
