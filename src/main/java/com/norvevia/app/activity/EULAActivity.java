/*
 * Entry screen that shows the license text from a raw resource and records acceptance in the app
 * preferences. Accepting stores that state and opens LoginActivity, while cancel and OK only close
 * the screen. If the license was already accepted and the intent carries no pending-login flag,
 * the screen goes straight to LoginActivity without showing the text. When the launch only brought
 * an existing task to the front, it closes at once.
 */
package com.norvevia.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.govideo.govideo.R;
import com.norvevia.app.MainApplication;
import com.norvevia.app.manager.IAppPreferences;

public class EULAActivity extends AppCompatActivity {

    /**
     * Intent extra name; when it is true, only the OK button is shown and the screen never skips
     * ahead to login.
     */
    public static final String IsOKButtonEnableTAG = "IsOKButtonEnable";

    private WebView eulaContent;
    private Button accpetedButton;
    private Button canceledButton;
    private LinearLayout selectedContainer;
    private Button okButton;

    private final View.OnClickListener onAcceptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acceptance is stored before login opens, so a later launch skips the license text.
            getEULAPreferences().setEULAState(true);
            LoginActivity.startActivity(EULAActivity.this, false, new Intent(EULAActivity.this,LoginActivity.class));
            finish();
        }
    };
    private final View.OnClickListener onFinishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launch only brought an existing task forward, this instance closes before any
        // layout is set.
        if (isBroughtToFront()) {
            finish();
        } else {
            setContentView(R.layout.eula_view);
            eulaContent = (WebView) findViewById(R.id.eulaContent);
            accpetedButton = (Button) findViewById(R.id.accpetedButton);
            canceledButton = (Button) findViewById(R.id.canceledButton);
            selectedContainer = (LinearLayout) findViewById(R.id.selectedContainer);
            okButton = (Button) findViewById(R.id.okButton);


            accpetedButton.setOnClickListener(onAcceptClickListener);
            okButton.setOnClickListener(onFinishClickListener);
            canceledButton.setOnClickListener(onFinishClickListener);

            // Must run after the views are looked up, because it changes the visibility of
            // okButton and selectedContainer.
            adjustButtons();

            // The skip path still sets the layout and listeners first, then opens LoginActivity
            // and closes this screen.
            if (isEULAAccepted() && !hasPendingLoginAction()) {
                startLoginActivity();
                finish();
            } else {
                // The android_res file URL lets the WebView read eula.htm directly from the app's
                // res/raw resources.
                eulaContent.loadUrl("file:///android_res/raw/eula.htm");
            }
        }
    }

    private boolean isBroughtToFront() {
        return (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
    }

    private boolean isEULAAccepted() {
        return getEULAPreferences().getEULAState();
    }

    private IAppPreferences getEULAPreferences() {
        return MainApplication.getAppPreferences();
    }

    private boolean hasPendingLoginAction() {
        return getIntent().getBooleanExtra(IsOKButtonEnableTAG, false);
    }

    private void adjustButtons() {
        if (hasPendingLoginAction()) {
            okButton.setVisibility(View.VISIBLE);
        } else {
            selectedContainer.setVisibility(View.VISIBLE);
        }
    }

    private void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }
}
