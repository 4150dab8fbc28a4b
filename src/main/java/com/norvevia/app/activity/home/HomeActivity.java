/*
 * Hosts the main screen as a slide menu, with HomeMenuController in the primary menu pane and
 * HomeContentController in the content pane. This activity listens to both and relays between
 * them. A tab pick in the menu switches the content and closes the menu; a title click in the
 * content opens or closes the menu depending on the last reported slide state. The selected menu
 * index lives in a static field that is saved and restored across recreation, and an FCM token
 * service starts when no token is recorded.
 */
package com.norvevia.app.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.govideo.govideo.R;
import com.norvevia.app.AppUtils;
import com.norvevia.app.MainApplication;
import com.norvevia.app.controller.home.HomeContentController;
import com.norvevia.app.controller.home.HomeMenuController;
import com.norvevia.fcm.FcmTokenObtainService;

import me.tangke.slidemenu.SlideMenu;

public class HomeActivity extends BaseSlideMenuActivity implements HomeContentController.Listener, HomeMenuController.Listener {
    private static final boolean DEBUG = true;
    private static final String TAG = HomeActivity.class.getSimpleName();
    private static final String TAB_INDEX_TAG = "tab_index";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Public and static, so it outlives this instance. Tab changes update it and
     * onSaveInstanceState stores it; it starts at 0.
     */
    public static int mCurrentMenuIndex = 0;

    /**
     * Last state reported by the slide menu listener. Starting at 1 makes the first title click
     * open the menu.
     */
    private int mSlideState = 1;
    private HomeContentController mHomeContentController = null;
    private HomeMenuController mHomeMenuController = null;

    /**
     * Adds CLEAR_TASK to the caller's intent and picks the forward or inverse transition through
     * AppUtils according to isLeftToRight.
     */
    public static void startActivity(Activity context, boolean isLeftToRight, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (isLeftToRight) {
            AppUtils.startActivityWithAnime(context, intent);
        } else {
            AppUtils.startActivityWithInverseAnime(context, intent);
        }
    }

    private HomeContentController getHomeContentController() {
        if (mHomeContentController == null) {
            // After recreation the fragment manager restores fragments under their class-name
            // tags, so this lookup reuses them; a new instance is made only when none exists.
            mHomeContentController = (HomeContentController) getSupportFragmentManager().findFragmentByTag(HomeContentController.class.getName());
            if (mHomeContentController == null) {
                if (DEBUG) Log.d(TAG, "getHomeContentController >> use a new instance.");
                mHomeContentController = new HomeContentController();
            } else {
                if (DEBUG) Log.d(TAG, "getHomeContentController >> use a old instance.");
            }
        }

        return mHomeContentController;
    }

    private HomeMenuController getHomeMenuController() {
        if (mHomeMenuController == null) {
            mHomeMenuController = (HomeMenuController) getSupportFragmentManager().findFragmentByTag(HomeMenuController.class.getName());
            if (mHomeMenuController == null) {
                if (DEBUG) Log.d(TAG, "getHomeMenuController >> use a new instance.");
                mHomeMenuController = new HomeMenuController();
            } else {
                if (DEBUG) Log.d(TAG, "getHomeMenuController >> use a old instance.");
            }
        }

        return mHomeMenuController;
    }

    /**
     * Only state changes are kept; offset updates are ignored.
     */
    private SlideMenu.OnSlideStateChangeListener onSlideMenuListener = new SlideMenu.OnSlideStateChangeListener() {
        @Override
        public void onSlideStateChange(int slideState) {
            if (DEBUG) Log.d(TAG, "onSlideStateChange slideState=" + slideState);
            mSlideState = slideState;
        }

        @Override
        public void onSlideOffsetChange(float offsetPercent) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) Log.d(TAG, "onCreate");

        setSlideRole(R.layout.slide_primary_menu);
        setSlideRole(R.layout.slide_content);

        getSlideMenu().setOnSlideStateChangeListener(onSlideMenuListener);
        getSlideMenu().setPrimaryShadowWidth(2f);
        getSlideMenu().setPrimaryShadowDrawable(getResources().getDrawable(R.drawable.center_line));

        // Fragments are added only on first creation. On recreation the manager restores them
        // itself, and adding them again would create duplicates under the same tags.
        if (savedInstanceState == null) {
            if (DEBUG) Log.d(TAG, "onCreate first create, add fragments.");
            addFragments();
        } else {
            // 重建時還原menu索引
            mCurrentMenuIndex = savedInstanceState.getInt(TAB_INDEX_TAG);
            if (DEBUG) Log.d(TAG, "onCreate has savedInstanceState");
        }

        // Starts the token service only while preferences report no saved token, so it runs again
        // on later launches until one is stored.
        if (!MainApplication.getAppPreferences().isGcmTokensSaved())
            startService(new Intent(this, FcmTokenObtainService.class));

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 把目前的menu索引存起來
        outState.putInt(TAB_INDEX_TAG, mCurrentMenuIndex);
        super.onSaveInstanceState(outState);
    }

    private void addFragments() {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.slide_primary_menu, getHomeMenuController(), HomeMenuController.class.getName())
                .add(R.id.slide_content, getHomeContentController(), HomeContentController.class.getName())
                .commit();
    }

    @Override
    protected void onDestroy() {
        if (DEBUG) Log.d(TAG, " onDestroy");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (DEBUG) Log.d(TAG, " onBackPressed");
        super.onBackPressed();
    }

    @Override
    public void onHomeMenuController_onTabChanged(int index) {
        if (DEBUG) Log.d(TAG, " onHomeMenuController_onTabChanged index=" + index);
        // The content is switched first, then the index is recorded and the menu closed, so the
        // stored index matches the content just shown.
        getHomeContentController().switchContent(index);
        mCurrentMenuIndex = index;
        closeMenu();
    }

    @Override
    public void onHomeContentController_onTitleClick() {
        if (DEBUG) Log.d(TAG, " onHomeContentController_onTitleClick mSlideState=" + mSlideState);
        // State 1, the initial value, opens the menu; any other reported state closes it.
        switch (mSlideState) {
            case 1:
                openMenu();
                break;
            default:
                closeMenu();
                break;
        }
    }

    private void closeMenu() {
        if (DEBUG) Log.d(TAG, "closeMenu");
        getSlideMenu().close(true);
    }

    private void openMenu() {
        if (DEBUG) Log.d(TAG, "openMenu");
        getSlideMenu().open(false, true);
    }

}
