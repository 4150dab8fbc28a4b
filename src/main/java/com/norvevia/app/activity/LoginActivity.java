/*
 * Runs the sign-in screen: it validates the typed email and password, builds or updates the
 * account's registration info, and runs a login task wrapped in progress and web-error dialog
 * tasks. The result sends the user to the home or device-name screen on success, to account
 * activation on reason 405, to the device-limit screen on 406, and otherwise to an error dialog.
 * On creation it loads the last account's saved info and, if that info is marked as logged in,
 * logs in automatically once network and runtime permissions allow. mAppRegInfo is the state that
 * input handlers, task callbacks and back navigation all read and write.
 */
package com.norvevia.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.govideo.govideo.R;
import com.norvevia.app.AppStrings;
import com.norvevia.app.AppUtils;
import com.norvevia.app.MainApplication;
import com.norvevia.app.activity.active.SendEmailActivity;
import com.norvevia.app.activity.active.VerifyCodeActivity;
import com.norvevia.app.activity.devicelimit.DeviceNameActivity;
import com.norvevia.app.activity.devicelimit.LimitDeviceActivity;
import com.norvevia.app.activity.home.HomeActivity;
import com.norvevia.app.config.AppConfig;
import com.norvevia.app.data.AppRegInfo;
import com.norvevia.app.manager.IAppPreferences;
import com.norvevia.app.task.EACEnableAccountTask;
import com.norvevia.app.task.LoginTask;
import com.norvevia.app.task.ProgressDialogTask;
import com.norvevia.app.task.WebErrorDialogTask;
import com.norvevia.task.Task;
import com.norvevia.task.TaskCallback;
import com.norvevia.ui.CustomDialog;
import com.norvevia.utils.UnhandledException;
import com.norvevia.web.EACData;
import com.norvevia.web.IEACHandle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login Activity.
 */
public class LoginActivity extends AppCompatActivity implements View.OnFocusChangeListener,
                                                                View.OnKeyListener {

    private static final String TAG = LoginActivity.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Kept so onDestroy can cancel a login that is still running.
     */
    private LoginTask loginTask;

    /**
     * Static, so isAlertDialogShown can check it without an instance; it holds the last dialog
     * built by the two retry-dialog methods, and onDestroy sets it back to null.
     */
    public static CustomDialog mCustomDialog = null;

    private Activity mContext;

    /**
     * Static test hook set by setTaskCallback; the task callbacks here forward to it after their
     * own handling, and it stays null unless set.
     */
    private static TaskCallback mTaskCallback = null;

    private View mLoginLayout;
    private EditText mLoginAcc;
    private EditText mLoginPwd;
    private TextView tvVersion;
    private Button btLogin;

    private TextView btActive;

    private TextView btForgotPassword;

    /**
     * Registration info for the account being signed in: loaded in getSaveData, replaced in
     * onLoginAction and onLoginResult, and saved on success, on reason 406 and on back press.
     */
    private AppRegInfo mAppRegInfo = null;
    /**
     * True only when no saved info was found for the current account at start; a failed first
     * attempt then drops mAppRegInfo.
     */
    private boolean mIsFirstLogin = false;

    /**
     * True once no runtime permission is outstanding; getSaveData waits on it before starting an
     * automatic login.
     */
    private boolean mIsRequestPermission = false;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int mPermissionRequestCode = 0;

    private void showActiveAccountFailureDialog(int reason) {
        StringBuilder content = new StringBuilder();
        // Reasons strictly between 1000 and 2000 get the unreachable-server text, e.g. 1500; 1000,
        // 2000 and anything outside that range are mapped through AppStrings.error.
        if (reason > 1000 && reason < 2000) {
            content.append(getResources().getString(R.string.unable_reach_server_tips));
        } else {
            content.append(AppStrings.error(reason));
        }

        FragmentManager fm = getSupportFragmentManager();
        mCustomDialog = CustomDialog.newInstance(this, content.toString(),
                getResources().getString(R.string.retry), getResources().getString(R.string.cancel));
        mCustomDialog.setDialogObserver(new CustomDialog.DialogObserver() {
            @Override
            public void onPositiveButtonClick() {
                // Retry reruns the whole sign-in from the current field contents, validation
                // included.
                onLoginAction();
            }

            @Override
            public void onNegativeButtonClick() {
                mLoginPwd.setText("");
                mLoginLayout.setVisibility(View.VISIBLE);
            }
        });

        mCustomDialog.show(fm, "customDialog");
    }

    /**
     * Retry dialog for login problems; cancel clears the password and shows the input layout again
     * through displayLoginInfo.
     */
    private void showLoginFailureDialog(@StringRes int contentId) {
        FragmentManager fm = getSupportFragmentManager();
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setContent(contentId);
        builder.setPositiveButtonName(R.string.retry);
        builder.setNegativeButtonName(R.string.cancel);
        mCustomDialog = builder.build();
        mCustomDialog.setDialogObserver(new CustomDialog.DialogObserver() {
            @Override
            public void onPositiveButtonClick() {
                onLoginAction();
            }

            @Override
            public void onNegativeButtonClick() {
                displayLoginInfo();
            }
        });

        mCustomDialog.show(fm, "customDialog");
    }

    /**
     * Unlike the retry dialogs, this one is not kept in mCustomDialog, so isAlertDialogShown does
     * not report it.
     */
    private void showDialogWithSingleButtonOK(@StringRes int contentId) {
        FragmentManager fm = getSupportFragmentManager();
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setContent(contentId);
        builder.setPositiveButtonName(R.string.ok);
        builder.build().setDialogObserver(new CustomDialog.DialogObserver() {
            @Override
            public void onPositiveButtonClick() {
                displayLoginInfo();
            }

            @Override
            public void onNegativeButtonClick() {
            }
        }).show(fm, "customDialog");
    }

    private void displayLoginInfo() {
        mLoginPwd.setText("");
        mLoginLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds login request data from mAppRegInfo plus the previously stored account and branch for
     * it; mAppRegInfo must be non-null here.
     */
    private EACData resetEACData() {
        EACData obj = EACData.forLogin(AppConfig.getC2CHost(), mAppRegInfo.getAccount(),
                mAppRegInfo.getPassword(), mAppRegInfo.getAppBranch(),
                MainApplication.getAppPreferences().getOldAccount(mAppRegInfo.getAccount()),
                MainApplication.getAppPreferences().getOldBranch(mAppRegInfo.getAppBranch()));
        return obj;
    }

    /**
     * Returns true, after showing a one-button dialog, when either field is empty; whitespace-only
     * text counts as not empty.
     */
    private boolean checkAccountOrPasswordEmpty() {
        boolean isEmpty = true;
        String acc = getAccountOnEditText();
        String pwd = getPasswordOnEditText();
        if (acc.isEmpty() || pwd.isEmpty()) {
            showDialogWithSingleButtonOK(R.string.email_or_password_not_allow_empty);
        } else {
            isEmpty = false;
        }
        return isEmpty;
    }

    /**
     * Returns true when the account does not match Android's email pattern, and shows a dialog in
     * that case.
     */
    private boolean checkAccountCorrectness() {
        String account = getAccountOnEditText();
        boolean isIllegal = false;
        boolean res = Patterns.EMAIL_ADDRESS.matcher(account).matches();
        if (!res) {
            showDialogWithSingleButtonOK(R.string.email_format_error);
            isIllegal = true;
        }

        return isIllegal;
    }

    private String getAccountOnEditText() {
        return mLoginAcc.getText().toString();
    }
    private String getPasswordOnEditText() {
        return mLoginPwd.getText().toString();
    }

    /**
     * Called by the login button, by Enter on the password field and by dialog retries. Both
     * checks return true to stop, so their results read inverted.
     */
    public void onLoginAction() {
        if (checkAccountOrPasswordEmpty()) {
            return;
        }
        if (checkAccountCorrectness()) {
            return;
        }

        // Saved before the network check, so the account is remembered even if no login is
        // attempted.
        getAppPreferences().saveCurrentAccount(getAccountOnEditText());

        // take the previous AppRegInfo data and update it with the entered account, password and EAC domain
        mAppRegInfo = MainApplication.getAppRegInfo();
        // Applies the typed account and password to the info just taken from MainApplication, so
        // the fields as typed decide what is sent.
        setAppRegInfo();

        // Without network the layout is shown and a retry dialog appears; no task is created.
        if (MainApplication.hasNetwork()) {
            executeLoginTask();
        } else {
            mLoginLayout.setVisibility(View.VISIBLE);

            showLoginFailureDialog(R.string.unable_reach_server_tips);
        }
    }

    private void executeLoginTask() {
        // Hidden while the task runs; the error dialogs' handlers show it again.
        mLoginLayout.setVisibility(View.INVISIBLE);

        // The task gets a copy made by AppRegInfo.copy rather than mAppRegInfo itself; on success
        // onLoginResult takes the task's info back.
        AppRegInfo appRegInfo = AppRegInfo.copy(mAppRegInfo);

        // The previous account and branch and the nickname flag are looked up by the copy's
        // account and branch before the request starts.
        loginTask = new LoginTask(getEacHandle(),
                AppConfig.getC2CHost(), appRegInfo,
                getAppPreferences().getOldAccount(appRegInfo.getAccount()),
                getAppPreferences().getOldBranch(appRegInfo.getAppBranch()),
                getAppPreferences().hasNickName(appRegInfo.getAccount()));
        // The login task is wrapped first in a progress dialog task and then, below, in a
        // web-error dialog task; executing the outer task runs the chain.
        Task task = new ProgressDialogTask(mContext, loginTask, R.string.login_dot3);

        TaskCallback onTaskCallBack = new TaskCallback() {
            @Override
            public void onPreExecute(Task task) {
                if (mTaskCallback != null) mTaskCallback.onPreExecute(task);
            }

            @Override
            public void onPostExecute(final Task task, boolean isSuccess) {
                // Result handling runs before the test hook, so a test callback sees the state
                // after navigation or dialogs.
                onLoginResult(loginTask, isSuccess);

                if (mTaskCallback != null) mTaskCallback.onPostExecute(task, isSuccess);
            }
        };

        // Passed true and the codes 403 to 406, the same reasons onLoginResult branches on;
        // cancelling the error dialog restores the input layout with an empty password.
        task = new WebErrorDialogTask((AppCompatActivity)mContext, task, new WebErrorDialogTask.Listener() {
            @Override
            public void onOKClick() {
            }

            @Override
            public void onCancelClick() {
                mLoginLayout.setVisibility(View.VISIBLE);
                mLoginPwd.setText("");
            }
        }, true,
                403,
                404,
                405,
                406);
        task.execute(onTaskCallBack);
    }

    private void onLoginResult(LoginTask task, boolean isSuccess) {
        if (isSuccess) {
            // Takes the task's info before parseUserData writes the user fields into it.
            mAppRegInfo = task.getAppRegInfo();

            String resultData = task.getResultData();
            parseUserData(resultData);

            //
            // Clear Camera Preferences
            //
            MainApplication.getCameraPreferences().clear();

            // Only this branch sets hasLogin here; getSaveData logs in automatically on the next
            // start only for saved info with hasLogin true.
            if (task.hasNickName()) {
                mAppRegInfo.setHasLogin(true);

                Intent home_intent = new Intent(mContext, HomeActivity.class);
                home_intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                HomeActivity.startActivity(mContext, true, home_intent);
            } else {
                Intent intent = new Intent(mContext, DeviceNameActivity.class);
                DeviceNameActivity.startActivity(mContext, true, intent);
            }


            // Saved after the next screen is started and before finish; the old account and branch
            // saved here are what the next executeLoginTask looks up.
            getAppPreferences().saveAppRegInfo(mAppRegInfo);
            getAppPreferences().saveOldAccountAndOldBranch(mAppRegInfo.getAccount(),
                    mAppRegInfo.getAppBranch());

            finish();
        } else if (task.getReason() == 405) {
            executeActiveAccountTask();
        } else if (task.getReason() == 406) {
            getAppPreferences().saveAppRegInfo(task.getAppRegInfo());

            Intent intent = new Intent(mContext, LimitDeviceActivity.class);
            LimitDeviceActivity.startActivity(mContext, true, intent);
            finish();
        } else {
            // Dropping the info on a first login keeps onBackPressed from saving an account that
            // never signed in.
            if (mIsFirstLogin) {
                // clear the RegInfo data built for this login attempt
                mAppRegInfo = null;
            }

            // EAC server response 403 || 404 all need show dialog of "The email
            // or password you entered is incorrect."
            if (task.getReason() == 403
                    || task.getReason() == 404) {
                // Any other reason gets no dialog from this method.
                showDialogWithSingleButtonOK(R.string.email_or_password_not_correct);
            }
        }
    }

    /**
     * Null or empty data is skipped. JSONObject.getString throws when a key is missing, so if any
     * of the five fields is absent the whole parse fails with an UnhandledException; mAppRegInfo
     * must already be set.
     */
    private void parseUserData(String userData) {
        if (!TextUtils.isEmpty(userData)) {
            try {
                JSONObject item_obj = new JSONObject(userData);
                String addtime = item_obj.getString("addtime");
                String first_name = item_obj.getString("first_name");
                String last_name = item_obj.getString("last_name");
                String phone1 = item_obj.getString("phone1");
                String phone2 = item_obj.getString("phone2");

                mAppRegInfo.setAddTime(addtime);
                mAppRegInfo.setFirstName(first_name);
                mAppRegInfo.setLastName(last_name);
                mAppRegInfo.setPhone1(phone1);
                mAppRegInfo.setPhone2(phone2);
            } catch (JSONException e) {
                throw new UnhandledException(e);
            }
        }
    }

    /**
     * Keeps the existing branch when there is one; a null info or an empty branch gets a new
     * random one from the EAC handle. Account, password and C2C host then come from the current
     * fields and config.
     */
    private void setAppRegInfo() {
        String device_branch = null;
        if (mAppRegInfo == null) {
            device_branch = getEacHandle().getRandomAccountBranch(8, false);
        } else {
            device_branch = mAppRegInfo.getAppBranch();
            if (device_branch.isEmpty()) {
                device_branch = getEacHandle().getRandomAccountBranch(8, false);
            }
        }

        if (mAppRegInfo == null) {
            // New info: empty strings for the remaining text fields and false for the last flag.
            mAppRegInfo = new AppRegInfo(getAccountOnEditText(), getPasswordOnEditText(), AppConfig.getC2CHost(),
                    device_branch, "", "", "", "",
                    "", "", "", false);
        } else {
            mAppRegInfo.setAccount(getAccountOnEditText());
            mAppRegInfo.setPassword(getPasswordOnEditText());
            mAppRegInfo.setDomain(AppConfig.getC2CHost());
            mAppRegInfo.setAppBranch(device_branch);
        }
    }

    /**
     * Asks the server to enable the account in mAppRegInfo, which must be non-null; on success the
     * screen is left through onActiveClickAction.
     */
    private void executeActiveAccountTask() {
        EACData obj = EACData.forEnableAccount(AppConfig.getC2CHost(), mAppRegInfo.getAccount());

        EACEnableAccountTask task = new EACEnableAccountTask(getEacHandle(), obj);

        ProgressDialogTask pdTask = new ProgressDialogTask(this, task, R.string.active_dot3);
        pdTask.execute(new TaskCallback() {
            @Override
            public void onPreExecute(Task task) {
                if (mTaskCallback != null) mTaskCallback.onPreExecute(task);
            }

            @Override
            public void onPostExecute(Task task, boolean isSuccess) {
                if (isSuccess) {
                    onActiveClickAction();
                } else {
                    if (mIsFirstLogin) {
                        mAppRegInfo = null;
                    }

                    // On failure the reason dialog is shown, and its retry restarts from
                    // onLoginAction.
                    showActiveAccountFailureDialog(task.getReason());
                }

                if(mTaskCallback != null) mTaskCallback.onPostExecute(task, isSuccess);
            }
        });
    }

    /**
     * Also bound to the activate button; passes send type 0 and the typed account, then finishes
     * this activity.
     */
    public void onActiveClickAction() {
        Intent intent = new Intent(this, VerifyCodeActivity.class);
        intent.putExtra("send_type", 0);
        intent.putExtra("account", getAccountOnEditText());
        SendEmailActivity.startActivity(mContext, true, intent);

        finish();
    }

    /**
     * Send type 1 and no account; without network only a retry dialog appears, and its retry runs
     * the login rather than this action.
     */
    public void onForgotClickAction() {
        if (MainApplication.hasNetwork()) {
            Intent intent = new Intent(this, SendEmailActivity.class);
            intent.putExtra("send_type", 1);
            SendEmailActivity.startActivity(mContext, true, intent);

            finish();
        } else {
            showLoginFailureDialog(R.string.unable_reach_server_tips);
        }
    }

    /**
     * Mirrors the focus of the two input fields onto their background views' pressed state; other
     * views are ignored.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int vId = v.getId();

        View target = null;
        if(R.id.login_input_acc == vId) {
            target = findViewById(R.id.login_input_acc_bg);
        } else if(R.id.login_input_pwd == vId) {
            target = findViewById(R.id.login_input_pwd_bg);
        }
        if(null != target) {
            if(hasFocus) {
                target.setPressed(true);
            } else {
                target.setPressed(false);
            }
        }
    }

    /**
     * Enter key-down on the account field moves focus to the password field, and on the password
     * field clicks the login button. Returns false either way, so the event still reaches the
     * default handling.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        int vId = v.getId();
        if(KeyEvent.KEYCODE_ENTER == keyCode
                && KeyEvent.ACTION_DOWN == event.getAction()) {
            if (R.id.login_input_acc == vId) {
                View target = findViewById(R.id.login_input_pwd);
                target.requestFocus();
            } else if ( R.id.login_input_pwd == vId ) {
                View target = findViewById(R.id.login_submit);
                target.performClick();
            }
            return false;    // true: suppress ENTER, false: no-suppress
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // save account and password when press back
        if (!getAccountOnEditText().isEmpty()) {
            // Only when an account is typed; the info is saved only if it is non-null, so info
            // dropped after a failed first login is not written.
            getAppPreferences().saveCurrentAccount(getAccountOnEditText());
            if (mAppRegInfo != null) {
                getAppPreferences().saveAppRegInfo(mAppRegInfo);
            }
        }

        super.onBackPressed();
    }

    private IAppPreferences getAppPreferences() {
        return MainApplication.getAppPreferences();
    }

    private IEACHandle getEacHandle() {
        return MainApplication.getEACHandle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views and listeners are wired before requestPermission and getSaveData, because
        // getSaveData fills the fields and may start a login.
        super.onCreate(savedInstanceState);

        mContext = this;
        setContentView(R.layout.activity_login);

        tvVersion = (TextView)findViewById(R.id.login_version_title);
        tvVersion.setText(AppUtils.getAppVersion(this));

        mLoginLayout = findViewById(R.id.login_input_layout);
        mLoginAcc    = (EditText)findViewById(R.id.login_input_acc);
        mLoginAcc.setOnFocusChangeListener(this);
        mLoginAcc.setOnKeyListener(this);

        mLoginPwd = (EditText)findViewById(R.id.login_input_pwd);
        mLoginPwd.setOnFocusChangeListener(this);
        mLoginPwd.setOnKeyListener(this);
        mLoginPwd.setTypeface(Typeface.DEFAULT);
        mLoginPwd.setTransformationMethod(new PasswordTransformationMethod());

        btLogin = (Button)findViewById(R.id.login_submit);
        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginAction();
            }
        });

        btActive = (TextView)findViewById(R.id.login_btn_activte);
        btActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActiveClickAction();
            }
        });

        btForgotPassword = (TextView)findViewById(R.id.login_btn_forgot);
        btForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onForgotClickAction();
            }
        });

        // False when a permission request was just issued; in that case the login waits for
        // onRequestPermissionsResult.
        mIsRequestPermission = requestPermission();

        getSaveData();
    }

    private boolean checkPermission() {
        return mIsRequestPermission;
    }

    /**
     * Loads saved info for the last account. With hasLogin set, the password is filled and a login
     * starts if network and permissions allow; otherwise the password is cleared. No saved info
     * marks a first login.
     */
    private void getSaveData() {
        String acc = getAppPreferences().getCurrentAccount();
        mAppRegInfo = getAppPreferences().loadAppRegInfo(acc);
        if(null != mAppRegInfo) {
            mLoginAcc.setText(acc);
            if(mAppRegInfo.hasLogin()) {
                mLoginPwd.setText(mAppRegInfo.getPassword());

                if(MainApplication.hasNetwork()) {
                    // If permissions are pending, onRequestPermissionsResult starts this login
                    // instead.
                    if (checkPermission()) { //Android M check permissions
                        executeLoginTask();
                    }
                } else {
                    mLoginLayout.setVisibility(View.VISIBLE);

                    showLoginFailureDialog(R.string.unable_reach_server_tips);
                }

                return ;
            } else {
                mLoginPwd.setText("");
            }
        } else {
            // first login
            mIsFirstLogin = true;
        }
    }

    //Android M check permissions and Android M request permission
    private boolean requestPermission() {
        // Returns true below Android M or when nothing is missing; otherwise requests the missing
        // permissions and returns false.
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //Android M check permissions
            String[] permissions = getRequestPermissions();
            if (permissions != null) {
                mIsRequestPermission = false;
                mContext.requestPermissions(permissions, mPermissionRequestCode);
                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * Returns null when nothing is missing, else the ungranted permissions in a fixed order,
     * storage write and then audio record. E.g. storage granted and audio not gives a one-element
     * array holding RECORD_AUDIO.
     */
    private String[] getRequestPermissions() {
        String[] permissions = null;
        ArrayList<String> permissionList = new ArrayList<String>();

        //Android M check permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //if read and write storage permission check not pass, it will be requested
            if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            //if audio record permission check not pass, it will be requested
            if (mContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.RECORD_AUDIO);
            }
        }

        if (permissionList.size() == 0) {
            return permissions;
        }

        permissions = new String[permissionList.size()];
        for (int i = 0; i < permissionList.size(); i++) {
            permissions[i] = permissionList.get(i);
        }

        return permissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denial shows a toast and finishes the screen; permissions count as done only
        // when all are granted.
        if (requestCode == mPermissionRequestCode && grantResults.length > 0){
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(mContext, "Request Permission Denied", Toast.LENGTH_SHORT).show();
                    mContext.finish();
                    return;
                }
            }

            mIsRequestPermission = true;

            //check if is waiting for login
            if (mAppRegInfo != null && mAppRegInfo.hasLogin() && MainApplication.hasNetwork()) {
                // Resumes the automatic login that getSaveData skipped while the request was
                // pending.
                executeLoginTask();
            }
        }
    }

    // start LoginActivity from another activity
    public static void startActivity(Activity context, boolean isLeftToRight, Intent intent) {
        // CLEAR_TASK together with NEW_TASK clears the task, so this screen becomes its only
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isLeftToRight) {
            AppUtils.startActivityWithAnime(context, intent);
        } else {
            AppUtils.startActivityWithInverseAnime(context, intent);
        }
    }

    // Test only
     @VisibleForTesting
     public static void setTaskCallback(TaskCallback callback) {
         // Static and shared by all instances; set it before the activity runs tasks.
         mTaskCallback = callback;
     }

    @VisibleForTesting
    public static boolean isAlertDialogShown() {
        // Returns false when no retry dialog is currently held.
        return mCustomDialog == null? false: mCustomDialog.isVisible();
    }

    @Override
    protected void onDestroy() {
        // Cancels a login still running; the static dialog reference is cleared so it does not
        // outlive this activity.
        if (loginTask != null) {
            loginTask.cancel();
        }
        mCustomDialog = null;

        super.onDestroy();
    }
}
