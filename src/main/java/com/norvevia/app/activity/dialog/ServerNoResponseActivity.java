/*
 * Shows a screen that can appear over the lock screen, holding a one-button CustomDialog saying
 * the server cannot be reached; the static showDialog(Activity) starts it in a new task. Each
 * onResume looks up the dialog fragment by its tag and reuses it if the fragment manager already
 * holds one, showing a new one only otherwise. Pressing the button finishes the screen, and Back
 * is ignored.
 */
package com.norvevia.app.activity.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.govideo.govideo.R;
import com.norvevia.ui.CustomDialog;

public class ServerNoResponseActivity extends AppCompatActivity {
    private static final boolean DEBUG = true;
    private static final String TAG = ServerNoResponseActivity.class.getSimpleName();

    private CustomDialog mCustomDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume; an already shown dialog is reused and only gets its observer again.
        showDialog();
    }

    //---------------------------------------
    // 產生dialog
    //---------------------------------------
    private void showDialog() {
        CustomDialog existing = (CustomDialog) getSupportFragmentManager().findFragmentByTag("customDialog");
        // Looking up the tag first keeps a recreated or resumed screen from stacking a second
        // dialog on top of the one the fragment manager restored.
        mCustomDialog = existing != null ? existing : CustomDialog.newInstance(this, getResources().getString(R.string.unable_reach_server_tips), getResources().getString(R.string.ok), "");
        // The observer is attached even to a reused dialog, since its handler calls finish() on
        // this activity instance.
        mCustomDialog.setDialogObserver(new CustomDialog.DialogObserver() {
            @Override
            public void onPositiveButtonClick() {
                finish();
            }

            @Override
            public void onNegativeButtonClick() {

            }
        });
        // A reused dialog is already shown, so calling show again would add a duplicate fragment
        // under the same tag.
        if (existing != null) return;
        mCustomDialog.show(getSupportFragmentManager(), "customDialog");
        if (DEBUG) Log.d(TAG, "customDialog.show()");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCustomDialog = null;
        Log.e(TAG, "onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 封鎖返回鈕
        if (KeyEvent.KEYCODE_BACK == keyCode) return false;

        // Only Back is swallowed. Returning false without the superclass call keeps Back from
        // closing the screen, leaving the dialog button as the exit.
        return super.onKeyDown(keyCode, event);
    }

    //---------------------------------------
    // 秀出dialog
    //---------------------------------------
    public static void showDialog(Activity activity) {
        Intent intent = new Intent(activity, ServerNoResponseActivity.class);// New activity
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
