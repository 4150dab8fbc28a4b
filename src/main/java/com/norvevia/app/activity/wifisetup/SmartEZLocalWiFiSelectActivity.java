/*
 * First screen of the Wi-Fi setup flow, where the user picks the local Wi-Fi network from a scan
 * list. onCreate adds a title fragment and a button fragment, then builds a WiFiScanner;
 * setListener (from onStart) and stopListener (from onStop) attach and detach one scanner listener
 * per visible period. Scanner callbacks swap the button fragment between a scan/next pair and a
 * single button, fill the title fragment's spinner and gate the Next button through
 * checkSpinnerSelected. Next reads the chosen SSID and whether the scanner says it needs
 * authentication, then hands the local SSID and the remote SSID received at launch to the next
 * screen and finishes.
 */
package com.norvevia.app.activity.wifisetup;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.govideo.govideo.R;
import com.norvevia.app.AppUtils;
import com.norvevia.app.fragments.wifisetup.ScanButtonFragment;
import com.norvevia.app.fragments.wifisetup.SingleButtonFragment;
import com.norvevia.app.fragments.wifisetup.TitleFragment;
import com.norvevia.app.view.dialog.CustomProgressDialog;
import com.norvevia.ui.CustomDialog;
import com.norvevia.wifi.WiFiScanner;

import java.util.ArrayList;

public class SmartEZLocalWiFiSelectActivity extends SmartEZSetupBaseActivity implements TitleFragment.Listener, ScanButtonFragment.Listener, SingleButtonFragment.Listener
{
    /**
     * Being a compile-time constant, this leaves every Log.d in the class active.
     */
    private final static boolean DEBUG = true;
    private final static String TAG = SmartEZLocalWiFiSelectActivity.class.getSimpleName();

    /**
     * Bundle key under which the remote SSID arrives, is saved across recreation and is forwarded
     * in clickNextAction.
     */
    public final static String REMOTE_SSID_TAG = "remote_ssid";

    /**
     *
     * Fragments
     *
     */
    public TitleFragment mTitleFragment;
    /**
     * Cached by getScanButtonFragment and getSingleButtonFragment; only one of the two sits in the
     * button container at a time, as chosen by resetFragment.
     */
    public ScanButtonFragment mScanButtonFragment;
    public SingleButtonFragment mSingleButtonFragment;

    /**
     * Reused for each new transaction in initialView and resetFragment; each transaction is
     * committed once and is not touched afterwards.
     */
    public FragmentTransaction mTranscation;

    /**
     *
     * WiFi
     *
     */
    public WiFiScanner mWiFiScanner;
    /**
     * Non-null only between setListener and stopListener, so stopListener does nothing when called
     * twice.
     */
    public WiFiScanner.Listener mListener;

    /**
     *
     * Dialogs
     *
     */
    private CustomProgressDialog mScanDialog;
    /**
     * Set by showEnableWiFiDialog(true) and cleared by showEnableWiFiDialog(false), which every
     * scan outcome calls.
     */
    private CustomDialog mEnableWiFiDialog;

    /**
     *
     * Variables
     *
     */
    private String mRemoteSSID = "";

    /**
     * Given to the scanner, so permission results forwarded from onRequestPermissionsResult can be
     * matched to its own request.
     */
    private final static int PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION = 0;
    /**
     * Only checked in onActivityResult, and only on API level 23.
     */
    private final static int PERMISSIONS_REQUEST_CODE_ACCESS_SETTING = 1;

    /***************************************************************************************************
     *
     * Activity State
     *
     ***************************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (DEBUG) {Log.d(TAG, "onCreate");}

        // Passing true puts the scan button fragment in the button container on a fresh start.
        // Once the scanner is running, resetFragment can replace it with the single-button
        // fragment.
        initialView(true, savedInstanceState);

        mWiFiScanner = new WiFiScanner();
        mWiFiScanner.setPermissionRequestCode(PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION);
        // The exclusion marks come from a string-array resource and are handed to the scanner as
        // they are.
        mWiFiScanner.setExcludeMarks(getResources().getStringArray(R.array.wifisetup_array));
        // Runs after initialView, so mRemoteSSID stays at its default until this point.
        getBundleExtra(savedInstanceState);
    }

    public void getBundleExtra(Bundle savedInstanceState)
    {
        //获得从上个activity传来的WiFi信息
        Bundle bundle = getIntent().getExtras();

        //若屏幕翻转savedInstanceState不为null
        if (savedInstanceState != null) {bundle = savedInstanceState;}

        // A saved state takes precedence over the launch intent. With neither present, mRemoteSSID
        // keeps its empty-string default.
        if (bundle != null) {mRemoteSSID = bundle.getString(REMOTE_SSID_TAG);}
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Read back by getBundleExtra when the activity is recreated.
        outState.putString(REMOTE_SSID_TAG, mRemoteSSID);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is forwarded, whatever its request code; the scanner gets requestCode along
        // with the permissions and results.
        mWiFiScanner.requestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if (DEBUG) {Log.d(TAG, "onStart >> SDK Version=" + Build.VERSION.SDK_INT);}

        // The listener is created and registered on every start and dropped in onStop, so scan
        // callbacks only arrive while the activity is visible.
        setListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // On API 23 only, Settings.System.canWrite reports whether write-settings access was
        // granted. Without it, the user sees a toast and the screen closes through backAction.
        if (requestCode == PERMISSIONS_REQUEST_CODE_ACCESS_SETTING && Build.VERSION.SDK_INT == 23)
        {
            boolean hasPermission = Settings.System.canWrite(mContext);
            if (DEBUG) {Log.d(TAG, "onActivityResult >> hasPermission=" + hasPermission);}
            if (!hasPermission)
            {
                Toast.makeText(this, R.string.toast_request_no_permission, Toast.LENGTH_LONG).show();
                backAction();
            }
        }
    }

    /***************************************************************************************************
     *
     * Listener
     *
     ***************************************************************************************************/
    public void setListener()
    {
        mListener = new WiFiScanner.Listener()
        {
            @Override
            public void OnWiFiStateChange(int State)
            {
                if (DEBUG) {Log.d(TAG, "OnWiFiStateChange(" + State + ")");}
                // State 1 shows the scan/next buttons and the Wi-Fi-enabled view. State 3 shows
                // the single button and the Wi-Fi-off view. Any other value changes nothing.
                switch (State)
                {
                    case 1:
                        resetFragment(true);
                        break;
                    case 3:
                        resetFragment(false);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void OnStartScan()
            {
                // A non-cancelable progress dialog and a cleared spinner keep Next disabled until
                // OnScanResult or OnScanFail arrives.
                showScanDialog(true);
                getTitleFragment().clearSpinner();
                getScanButtonFragment().enableNextButton(false);
            }

            @Override
            public void OnScanResult(ArrayList<String> ssidList, String nowssid)
            {
                if (DEBUG) {Log.d(TAG, "ssidList = " + ssidList);}

                showScanDialog(false);
                showEnableWiFiDialog(false);
                // Results are applied only while Wi-Fi is still on. Otherwise the dialogs close
                // and the spinner stays empty.
                if (mWiFiScanner.isWiFiEnable())
                {
                    getScanButtonFragment().enableScanButton(true);
                    getTitleFragment().setSpinnerArrayAdapter(ssidList);
                    // Pre-selects the network the scanner reports as current, then recomputes
                    // whether Next may be enabled for that selection.
                    getTitleFragment().selectSpinnerBySSID(nowssid);
                    checkSpinnerSelected(nowssid);
                }
            }

            @Override
            public void OnScanFail()
            {
                if (DEBUG) {Log.d(TAG, "OnScanFail()");}
                showScanDialog(false);
                showEnableWiFiDialog(false);
            }

            @Override
            public void OnNoPermission()
            {
                if (DEBUG) {Log.d(TAG, "OnNoPermission()");}
                // The scan button is disabled only while Wi-Fi is on, because only then is the
                // scan button fragment the one in place.
                if (mWiFiScanner.isWiFiEnable()) {getScanButtonFragment().enableScanButton(false);}
                showScanDialog(false);
                showEnableWiFiDialog(false);
            }
        };

        mWiFiScanner.startListening(mContext, mListener);

        // Shows the scan layout right away when the device is already connected, without waiting
        // for a state-change callback.
        if (mWiFiScanner.isWiFiConnected()) {resetFragment(true);}
    }

    public void stopListener()
    {
        if (mListener != null)
        {
            // Stopping the scanner also dismisses both dialogs, so none is left showing after
            // onStop.
            mWiFiScanner.stopListening();
            showScanDialog(false);
            showEnableWiFiDialog(false);
            mListener = null;
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        stopListener();
    }

    /***************************************************************************************************
     *
     * Fragment Logic
     *
     ***************************************************************************************************/
    public TitleFragment getTitleFragment()
    {
        // Looks up a fragment restored after recreation by its class-name tag before creating a
        // new one. That tag matches the one used when initialView adds it, so a restored instance
        // is reused rather than duplicated.
        if (mTitleFragment == null)
        {
            mTitleFragment = (TitleFragment) getSupportFragmentManager().findFragmentByTag(TitleFragment.class.getName());
            if (mTitleFragment == null)
            {
                mTitleFragment = TitleFragment.newInstance();
            }
        }
        return mTitleFragment;
    }

    public ScanButtonFragment getScanButtonFragment()
    {
        if (mScanButtonFragment == null)
        {
            // Same lookup by class-name tag as getTitleFragment. The instance is cached even if it
            // has not been added to a container yet.
            mScanButtonFragment = (ScanButtonFragment) getSupportFragmentManager().findFragmentByTag(ScanButtonFragment.class.getName());
            if (mScanButtonFragment == null)
            {
                mScanButtonFragment = ScanButtonFragment.newInstance();
            }
        }
        return mScanButtonFragment;
    }

    public SingleButtonFragment getSingleButtonFragment()
    {
        if (mSingleButtonFragment == null)
        {
            // Same lazy lookup-or-create pattern. This fragment is the one shown while Wi-Fi is
            // off.
            mSingleButtonFragment = (SingleButtonFragment) getSupportFragmentManager().findFragmentByTag(SingleButtonFragment.class.getName());
            if (mSingleButtonFragment == null)
            {
                mSingleButtonFragment = SingleButtonFragment.newInstance();
            }
        }
        return mSingleButtonFragment;
    }

    /***************************************************************************************************
     *
     * Action
     *
     ***************************************************************************************************/
    public void clickNextAction()
    {
        // With no spinner selection (index -1) the default of true sends the user to the password
        // screen. Otherwise the scanner decides from the selected index.
        boolean isNeedAuth = true;
        if (getTitleFragment().getSelectedIndex() != -1) {isNeedAuth = mWiFiScanner.isSSIDNeedAuth(getTitleFragment().getSelectedIndex());}

        Bundle bundle = new Bundle();
        if (isNeedAuth)
        {
            // Needs authentication: go to the local password screen, passing the chosen SSID and
            // the remote SSID.
            bundle.putString("local_ssid", getTitleFragment().getSelectSSID());
            bundle.putString(REMOTE_SSID_TAG, mRemoteSSID);
            Intent intent = new Intent(mContext, SmartEZLocalWiFiPwdSelectActivity.class);
            intent.putExtras(bundle);
            SmartEZLocalWiFiPwdSelectActivity.startActivity(mContext, true, intent);
        }
        else
        {
            bundle.putString("local_ssid", getTitleFragment().getSelectSSID());
            bundle.putString(REMOTE_SSID_TAG, mRemoteSSID);
            // Open network: skip the password screen and pass an empty local password straight to
            // remote network selection.
            bundle.putString("local_pwd", "");
            Intent intent = new Intent(mContext, SmartEZRemoteWiFiSelectActivity.class);
            intent.putExtras(bundle);
            SmartEZRemoteWiFiSelectActivity.startActivity(mContext, true, intent);
        }
        // Finishing here removes this screen from the back stack. The later screens get back to it
        // by starting it again.
        finish();
    }

    public void resetFragment(boolean isWiFiEnable)
    {
        /**
         *
         * Setup Fragments
         *
         */
        mTranscation = getSupportFragmentManager().beginTransaction();
        // Replacing the fragment in the button container swaps the two button layouts in place.
        // commitAllowingStateLoss is used because scanner callbacks may come after the state has
        // been saved, where a plain commit would throw.
        if (isWiFiEnable)
        {
            mTranscation.replace(R.id.empty_wifisetup_buttons, getScanButtonFragment()).commitAllowingStateLoss();
        }
        else
        {
            mTranscation.replace(R.id.empty_wifisetup_buttons, getSingleButtonFragment()).commitAllowingStateLoss();
        }
        // After the swap, the title fragment and center image are updated to match the new button
        // layout.
        resetView(isWiFiEnable);
    }

    /**
     * Starts this screen. isLeftToRight chooses between AppUtils' forward and inverse transition
     * animations.
     */
    public static void startActivity(Activity context, boolean isLeftToRight)
    {
        Intent intent = new Intent(context, SmartEZLocalWiFiSelectActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (isLeftToRight)
        {
            AppUtils.startActivityWithAnime(context, intent);
        }
        else
        {
            AppUtils.startActivityWithInverseAnime(context, intent);
        }
    }

    /**
     * Same as the two-argument overload, but uses an intent built by the caller so it can carry
     * extras.
     */
    public static void startActivity(Activity context, boolean isLeftToRight, Intent intent)
    {
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (isLeftToRight)
        {
            AppUtils.startActivityWithAnime(context, intent);
        }
        else
        {
            AppUtils.startActivityWithInverseAnime(context, intent);
        }
    }

    /***************************************************************************************************
     *
     * Initial and Fragment View
     *
     ***************************************************************************************************/
    public void initialView(boolean isWiFiEnable)
    {
        /**
         *
         * Setup Fragments
         *
         */
        mTranscation = getSupportFragmentManager().beginTransaction();
        // Unlike the Bundle overload, this adds fragments unconditionally and gives the button
        // fragments no tag.
        if (isWiFiEnable)
        {
            mTranscation.add(R.id.empty_wifisetup_buttons, getScanButtonFragment());
        }
        else
        {
            mTranscation.add(R.id.empty_wifisetup_buttons, getSingleButtonFragment());
        }
        mTranscation.add(R.id.empty_wifisetup_title, getTitleFragment(), TitleFragment.class.getName()).commit();

        /**
         *
         * Title Back Button
         *
         */
        enableTitleBackButton(false);

        mExitBt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * On a fresh start, fragments are added under their class-name tags so the getters can find
     * them later. After recreation this step is skipped, because FragmentManager restores them
     * itself.
     */
    public void initialView(boolean isWiFiEnable, Bundle savedInstance)
    {
        /**
         *
         * Setup Fragments
         *
         */
        mTranscation = getSupportFragmentManager().beginTransaction();
        if (savedInstance == null)
        {
            if (isWiFiEnable)
            {
                mTranscation.add(R.id.empty_wifisetup_buttons, getScanButtonFragment(), ScanButtonFragment.class.getName());
            }
            else
            {
                mTranscation.add(R.id.empty_wifisetup_buttons, getSingleButtonFragment(), SingleButtonFragment.class.getName());
            }
            mTranscation.add(R.id.empty_wifisetup_title, getTitleFragment(), TitleFragment.class.getName()).commit();
        }

        /**
         *
         * Title Back Button
         *
         */
        enableTitleBackButton(false);

        mExitBt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    public void resetView(boolean isWiFiEnable)
    {
        // Content and free-text input are always turned off; this screen offers only the spinner.
        getTitleFragment().enableContent(false);
        getTitleFragment().enableInput(false);
        if (isWiFiEnable)
        {
            getTitleFragment().clearSpinner();
            getTitleFragment().setDescriptionText(getResources().getString(R.string.wifisetup_localwifi_select_tips));
            getTitleFragment().enableWiFiSpinner(true);
            setCenterImage(getResources().getDrawable(R.drawable.p2));
            // Disables scanning until the scanner reports that it has requested the location
            // permission.
            if (!mWiFiScanner.isHasRequestPermission()) {getScanButtonFragment().enableScanButton(false);}

            // An empty SSID means Next is enabled only if the spinner already has a selection with
            // a non-empty adapter.
            checkSpinnerSelected("");
        }
        else
        {
            // Wi-Fi off: the spinner is disabled and a different description and image are shown.
            // The single-button fragment that resetFragment(false) puts in place offers to turn
            // Wi-Fi on.
            getTitleFragment().setDescriptionText(getResources().getString(R.string.wifisetup_nowifi_select_tips));
            getTitleFragment().enableWiFiSpinner(false);
            setCenterImage(getResources().getDrawable(R.drawable.p1));
        }
    }

    /**
     * Gates the Next button. With a spinner selection, Next is on only if the adapter holds at
     * least one entry; for example, a count of 0 turns it off. With no selection, Next is on only
     * when ssid equals the literal "0x"; for example, "" from resetView turns it off.
     */
    public void checkSpinnerSelected(String ssid)
    {
        if (getTitleFragment().isSpinnerSelected())
        {
            if (getTitleFragment().getSpinnerAdapterCount() == 0) {getScanButtonFragment().enableNextButton(false);}
            else {getScanButtonFragment().enableNextButton(true);}
        }
        else
        {
            if (ssid.equals("0x"))
            {
                getScanButtonFragment().enableNextButton(true);
            }
            else
            {
                getScanButtonFragment().enableNextButton(false);
            }
        }
    }

    /***************************************************************************************************
     *
     * Basic Dialog
     *
     ***************************************************************************************************/
    public void showScanDialog(boolean show)
    {
        // Builds the dialog only when none exists, so repeated show calls do not stack dialogs.
        // Hiding dismisses it if it is showing and drops the reference.
        if (mScanDialog == null && show)
        {
            mScanDialog = CustomProgressDialog.buildWithPadding(mContext, R.string.wifisetup_scan_dot3, R.string.wifisetup_wait_tips);
            mScanDialog.setCancelable(false);
            mScanDialog.show();
        }
        else if (mScanDialog != null && !show)
        {
            if (mScanDialog.isShowing()) {mScanDialog.dismiss();}
            mScanDialog = null;
        }
    }

    public void showEnableWiFiDialog(boolean show)
    {
        // Each show call builds a new dialog and stores it in mEnableWiFiDialog. Choosing the
        // positive button asks the scanner to enable Wi-Fi, and the negative button does nothing.
        if (show)
        {
            FragmentManager fragmentManager = getSupportFragmentManager();
            mEnableWiFiDialog = CustomDialog.newInstance(this, getResources().getString(R.string.wifisetup_wifi_disable_tips),
                    getResources().getString(R.string.enabled), getResources().getString(R.string.cancel));
            mEnableWiFiDialog.setDialogObserver(new CustomDialog.DialogObserver()
            {
                @Override
                public void onPositiveButtonClick()
                {
                    mWiFiScanner.setWiFiEnable(true);
                }

                @Override
                public void onNegativeButtonClick(){}
            });
            mEnableWiFiDialog.show(fragmentManager, "customDialog");
        }
        else if (mEnableWiFiDialog != null && !show)
        {
            // getDialog() is checked first so that a dialog fragment not yet showing is simply
            // forgotten.
            if (mEnableWiFiDialog.getDialog() != null && mEnableWiFiDialog.getDialog().isShowing()) {mEnableWiFiDialog.dismiss();}
            mEnableWiFiDialog = null;
        }
    }

    /***************************************************************************************************
     *
     * Button Listener
     *
     ***************************************************************************************************/
    @Override
    public void backAction()
    {
        // Also reached from onActivityResult when write-settings access is denied.
        AppUtils.finishActivityWithAnime(this);
    }

    @Override
    public void onClickContinueOrNext()
    {
        // The single button, shown while Wi-Fi is off, opens the enable-Wi-Fi dialog.
        showEnableWiFiDialog(true);
    }

    @Override
    public void onTitleFragment_onClickShowPassword(){}

    @Override
    public void onScanButtonFragment_onClickScan()
    {
        // Scan progress and results come back through the listener's OnStartScan and OnScanResult,
        // OnScanFail or OnNoPermission.
        mWiFiScanner.startWiFiScan();
    }

    @Override
    public void onScanButtonFragment_onClickNext()
    {
        clickNextAction();
    }

    @Override
    public void onScanButtonFragment_onCreateViewFinish()
    {
        // Runs once the scan button fragment has built its view, so the Next state is set there as
        // well as in resetView.
        checkSpinnerSelected("");
    }
}
