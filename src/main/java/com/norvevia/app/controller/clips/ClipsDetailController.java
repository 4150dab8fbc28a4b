/*
 * Shows one camera's clips in a retained list fragment with three lists: cloud clips for one
 * selected day, fetched page by page, and local recorded videos or snapshots read from that
 * camera's folders. User actions (the cloud/local switch, the video/snapshot radio, a calendar
 * day, pull down or up, an item click, a download icon) start background tasks. Each task is
 * wrapped in a progress-dialog task and then a web-error-dialog task. Results update shared state
 * (page counters, event count, cached clip arrays, selected date, time zone) and the adapters.
 * Each new task cancels the one in currentTask first. The state goes into the Bundle in
 * onSaveInstanceState and is read back in onCreate before the view is rebuilt in
 * onActivityCreated.
 */
package com.norvevia.app.controller.clips;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.govideo.govideo.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.norvevia.app.AppDialogs;
import com.norvevia.app.AppUtils;
import com.norvevia.app.MainApplication;
import com.norvevia.app.activity.SnapshotViewerActivity;
import com.norvevia.app.activity.VideoPlayActivity;
import com.norvevia.app.config.AppConfig;
import com.norvevia.app.data.AppRegInfo;
import com.norvevia.app.data.CameraInfo;
import com.norvevia.app.data.ClipsInfo;
import com.norvevia.app.fragments.ClipsDetailFragment;
import com.norvevia.app.task.DownloadClipsListTask;
import com.norvevia.app.task.DownloadClipsVideoTask;
import com.norvevia.app.task.DownloadClipsVideoToPathTask;
import com.norvevia.app.task.ProgressDialogTask;
import com.norvevia.app.task.WebErrorDialogTask;
import com.norvevia.app.view.adapter.ClipsDetailAdapter;
import com.norvevia.c2c.extension.data.C2CRegInfo;
import com.norvevia.common.Paths;
import com.norvevia.task.Task;
import com.norvevia.task.TaskCallback;
import com.norvevia.ui.CalendarDialog;
import com.norvevia.ui.CustomDialog;
import com.norvevia.utils.HttpsUtils;
import com.norvevia.utils.IHttpsUtils;
import com.norvevia.utils.IMp4Utils;
import com.norvevia.utils.Mp4Utils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import junit.framework.Assert;

/**
 * The base fragment calls the protected hooks overridden here for list clicks, the switch, the
 * radio, the calendar and pull actions. The host activity must implement Listener, because
 * onAttach casts the context to it.
 */
public class ClipsDetailController extends ClipsDetailFragment {
    private static final String TAG = ClipsDetailController.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * These are keys for the saved-instance Bundle. CAMERA_INFO_TAG is also the key the creator
     * must use for the camera in the fragment arguments.
     */
    public static final String CALENDAR_DATE_TAG = "calendar_date";
    public static final String CAMERA_INFO_TAG = "camera_info";
    public static final String CLOUD_CLIPS_INFO_TAG = "cloud_clips_info";
    public static final String EVENT_COUNT_TAG = "event_count";
    public static final String LOCAL_CLIPS_INFO_TAG = "local_clips_info";
    public static final String NOW_PAGE_TAG = "now_page";
    public static final String PAGE_COUNT_TAG = "page_count";
    public static final String RADIO_INDEX_TAG = "radio_index";
    public static final String TIME_ZONE_TAG = "time_zone";
    public static final String TOGGLE_INDEX_TAG = "toggle_index";

    // task reason code treated as a slow network connection
    private static final int CSBC_ERROR = 0;

    private static final boolean PULL_DOWN_REFRESH = true;
    /**
     * These callbacks are static, so they are shared by every instance. Each task callback built
     * below runs its own handling first and then forwards to them, which lets tests watch task
     * progress.
     */
    private static TaskCallback mTaskCallback = null;
    private static TaskCallback mDownloadClipsVideoTaskCallback = null;
    private static TaskCallback mDownloadClipsVideoToPathTaskCallback = null;
    /**
     * onCreate resets both of these to the shared singletons, so a replacement passed to the
     * setters is only used by tasks if it is set after onCreate has run.
     */
    private static IHttpsUtils mHttpsUtils = null;
    private static IMp4Utils mMp4Utils = null;
    /**
     * This is the page size sent with every list request. isNoMoreEvent also uses it: a total of
     * 20 events or fewer fits in one page, so pull-up is switched off.
     */
    private final int mPageLimit = 20;
    /**
     * The first day of a month.
     */
    private final int FIRST_DAY = 1;
    /**
     * When true, playVideo does nothing, so clicking a video item or finishing a cloud video
     * download opens no player.
     */
    @VisibleForTesting
    protected boolean disableVideoPlayback = false;
    private CameraInfo mCameraInfo = null;
    private Listener mListener = null;
    private DownloadClipsListTask mDownloadClipsListTask;
    private Date mSelectedDate = null;
    private CalendarDialog mCalendarDialog = null;
    private ClipsDetailAdapter mCloudMediaAdapter = null;
    private ClipsDetailAdapter mLocalVideoAdapter = null;
    private ClipsDetailAdapter mLocalImageAdapter = null;
    private DownloadClipsVideoTask mDownloadClipsVideoTask;
    private DownloadClipsVideoToPathTask mDownloadClipsVideoToPathTask;
    /**
     * The cloud array grows as pages are appended. The local array holds whichever folder, videos
     * or snapshots, the radio selection last loaded.
     */
    private ClipsInfo[] mCloudClipsInfo = null;
    private ClipsInfo[] mLocalClipsInfo = null;
    /**
     * The event and page counts come from the last successful list response. mNowPage is the next
     * page to request: it starts at 1, is reset to 1 by a day pick or pull-down, and goes up by
     * one after each successful page.
     */
    private int mEventCount = 0;
    private int mPageCount = 0;
    private int mNowPage = 1;
    /**
     * This flag is set when a list request starts and cleared when that request's result is
     * handled or the request is cancelled while still current. The pull actions check it so they
     * don't start a second request.
     */
    private boolean mIsLoading = false;

    /**
     * These bound the calendar dialog's selectable range. calculateLimitDate recomputes them each
     * time the dialog opens, so the maximum follows the current time.
     */
    private Calendar mMinCalendar;
    private Calendar mMaxCalendar;
    /**
     * Used by {@link CalendarDialog}.
     */
    private TimeZone timeZone = null;
    /**
     * The radio index chooses videos (0) or snapshots (1). The toggle index chooses cloud (0) or
     * local (1). Both are read back from the Bundle, but are saved from the base fragment's
     * current UI state.
     */
    private int mRadioIndex = 0;
    private int mToggleIndex = 0;
    private boolean today;

    /**
     * This holds the last list task, or the task cancelled most recently. cancelCurrentTask only
     * calls cancel on it and leaves the field set, so the callbacks tell stale results apart by
     * isCanceled().
     */
    private Task currentTask = null;

    @VisibleForTesting
    public static void setMp4Utils(IMp4Utils mp4Utils) {
        mMp4Utils = mp4Utils;
    }

    @VisibleForTesting
    public static void setHttpsUtils(IHttpsUtils httpsUtils) {
        mHttpsUtils = httpsUtils;
    }

    @VisibleForTesting
    public static void setDownloadClipsVideoTaskCallback(TaskCallback downloadClipsVideoTaskCallback) {
        mDownloadClipsVideoTaskCallback = downloadClipsVideoTaskCallback;
    }

    @VisibleForTesting
    public static void setDownloadClipsVideoToPathTaskCallback(TaskCallback downloadClipsVideoToPathTaskCallback) {
        mDownloadClipsVideoToPathTaskCallback = downloadClipsVideoToPathTaskCallback;
    }

    @VisibleForTesting
    public static void setTaskCallback(TaskCallback taskCallback) {
        mTaskCallback = taskCallback;
    }

    /**
     * Only the cloud adapter is created with mClipsDetailAdapterListener, so download icons react
     * only in the cloud list. The first call comes from onCreate through setTimeZoneForAdapters,
     * when getActivity() is already available.
     */
    private ClipsDetailAdapter getCloudMediaAdapter() {
        if (mCloudMediaAdapter == null) {
            mCloudMediaAdapter = createCloudMediaAdapter();
        }
        return mCloudMediaAdapter;
    }

    private ClipsDetailAdapter createCloudMediaAdapter() {
        mCloudMediaAdapter = new ClipsDetailAdapter(getActivity().getApplicationContext(), MainApplication.getBitmapCache(), mClipsDetailAdapterListener);
        return mCloudMediaAdapter;
    }

    public ClipsInfo[] getLocalClipsInfo() {
        return mLocalClipsInfo;
    }

    public CalendarDialog getCalendarDialog() {
        return mCalendarDialog;
    }

    private ClipsInfo[] cloudFakeItems() {
        int howMany = 10;
        ClipsInfo[] items = new ClipsInfo[howMany];
        for (int i = 0; i < items.length; i++) {
            ClipsInfo item = new ClipsInfo();
            items[i] = item;
            item.setType(i % 2);
            item.setDateByString("2015/08/05 21:30:40");
        }
        return items;
    }

    private ClipsInfo[] localFakeImageItems() {
        int howMany = 10;
        ClipsInfo[] items = new ClipsInfo[howMany];
        for (int i = 0; i < items.length; i++) {
            ClipsInfo item = new ClipsInfo();
            items[i] = item;
            item.setType(2);
            item.setDateByString("2015/08/05 21:30:40");
        }
        return items;
    }

    private ClipsInfo[] localFakeVideoItems() {
        int howMany = 10;
        ClipsInfo[] items = new ClipsInfo[howMany];
        for (int i = 0; i < items.length; i++) {
            ClipsInfo item = new ClipsInfo();
            items[i] = item;
            item.setType(3);
            item.setDateByString("2015/08/05 21:30:40");
        }
        return items;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) Log.d(TAG, "onCreate >> savedInstanceState=" + savedInstanceState);

        // A retained instance keeps its fields across configuration changes without onCreate
        // running again. The Bundle path below only restores state when the fragment itself is
        // recreated.
        setRetainInstance(true);

        mHttpsUtils = HttpsUtils.getInstance();
        mMp4Utils = Mp4Utils.getInstance();
        // start from the default time zone
        timeZone = MainApplication.getDefaultTimeZone();
        getArguments(savedInstanceState);
        setTimeZoneForAdapters(timeZone);
        calculateLimitDate(timeZone);

        // Only a fresh start selects today. A restored fragment keeps the date read from the
        // Bundle.
        if (savedInstanceState == null) {
            updateSelectedDateToToday();
        }
    }

    // restore the state saved in savedInstanceState,
    // otherwise update mCameraInfo from getArguments()
    private void getArguments(Bundle savedInstanceState) {
        // The clip arrays are put into the Bundle even when null, so they are read only when
        // present. If the date key is absent, getLong returns 0 and the selected date falls back
        // to the epoch.
        if (savedInstanceState != null) {
            mEventCount = savedInstanceState.getInt(EVENT_COUNT_TAG);
            mPageCount = savedInstanceState.getInt(PAGE_COUNT_TAG);
            mNowPage = savedInstanceState.getInt(NOW_PAGE_TAG);
            mToggleIndex = savedInstanceState.getInt(TOGGLE_INDEX_TAG);
            mRadioIndex = savedInstanceState.getInt(RADIO_INDEX_TAG);
            mCameraInfo = savedInstanceState.getParcelable(CAMERA_INFO_TAG);
            if (savedInstanceState.getParcelableArray(CLOUD_CLIPS_INFO_TAG) != null) {
                mCloudClipsInfo = ClipsInfo.readArray(savedInstanceState.getParcelableArray(CLOUD_CLIPS_INFO_TAG));
            }
            if (savedInstanceState.getParcelableArray(LOCAL_CLIPS_INFO_TAG) != null) {
                mLocalClipsInfo = ClipsInfo.readArray(savedInstanceState.getParcelableArray(LOCAL_CLIPS_INFO_TAG));
            }

            long date = savedInstanceState.getLong(CALENDAR_DATE_TAG);
            this.timeZone = (TimeZone) savedInstanceState.getSerializable(TIME_ZONE_TAG);
            mSelectedDate = new Date(date);
        } else {
            // On a fresh start the arguments must carry the camera under CAMERA_INFO_TAG. The
            // assertion below throws if neither path yields one.
            mCameraInfo = getArguments().getParcelable(CAMERA_INFO_TAG);
        }
        Assert.assertNotNull(mCameraInfo);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // mSelectedDate must be non-null here, which onCreate ensures through
        // updateSelectedDateToToday or the restored date.
        outState.putInt(EVENT_COUNT_TAG, mEventCount);
        outState.putInt(PAGE_COUNT_TAG, mPageCount);
        outState.putInt(NOW_PAGE_TAG, mNowPage);
        outState.putInt(TOGGLE_INDEX_TAG, getCurrentToggleIndex());
        outState.putInt(RADIO_INDEX_TAG, getCurrentRadioIndex());
        outState.putParcelable(CAMERA_INFO_TAG, mCameraInfo);
        outState.putParcelableArray(CLOUD_CLIPS_INFO_TAG, mCloudClipsInfo);
        outState.putParcelableArray(LOCAL_CLIPS_INFO_TAG, mLocalClipsInfo);
        outState.putLong(CALENDAR_DATE_TAG, mSelectedDate.getTime());
        outState.putSerializable(TIME_ZONE_TAG, timeZone);
        super.onSaveInstanceState(outState);
    }

    /**
     * This selects now in the current zone. If the clock is not past the minimum selectable day,
     * it instead selects one minute after that day's start, which keeps the date inside the range
     * calculateLimitDate built.
     */
    private void updateSelectedDateToToday() {
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeZone(this.timeZone);
        nowCalendar.setTimeInMillis(System.currentTimeMillis());
        if (System.currentTimeMillis() <= mMinCalendar.getTimeInMillis()) {
            nowCalendar.set(2016, Calendar.JANUARY, FIRST_DAY, 00, 01);
            mSelectedDate = nowCalendar.getTime();
        } else {
            mSelectedDate = nowCalendar.getTime();
        }
    }

    /**
     * The first element is taken as the newest event. The selected Date object is changed in
     * place, and later pages then use this time as their request end (see
     * executeDownloadClipsListTask). Null or empty lists leave the date unchanged.
     */
    private void updateSelectedDateToLatestEventTime(ClipsInfo[] clipsList) {
        if (DEBUG) Log.d(TAG, "updateSelectedDateToLatestEventTime");

        if (clipsList == null || clipsList.length < 1)
            return;

        // the first item is the latest event
        long latestEventTime = clipsList[0].getDateMillis();
        if (DEBUG)
            Log.d(TAG, "updateSelectedDateToLatestEventTime >> latestEventTime=" + latestEventTime);
        mSelectedDate.setTime(latestEventTime);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (DEBUG) Log.d(TAG, "onAttach >> context=" + context);
        // This throws ClassCastException if the host activity does not implement Listener.
        this.mListener = (Listener) context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (DEBUG) Log.d(TAG, "onViewCreated >> savedInstanceState=" + savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (DEBUG) Log.d(TAG, "onActivityCreated >> savedInstanceState=" + savedInstanceState);

        // A fresh view shows the cloud list with a loading title and fetches page mNowPage with a
        // progress dialog. A restored view rebuilds the title from the saved date, reattaches the
        // adapter matching the saved toggle and radio, refills it from the saved arrays, and tells
        // the host which toggle is active.
        setCameraEmptyText(getResources().getString(R.string.has_no_clips));
        if (savedInstanceState == null) {
            setListAdapter(getCloudMediaAdapter());
            setCalendarText(getResources().getString(R.string.load_dot3));
            executeDownloadClipsListTask(true);
        } else {
            setCalendarText(CalendarDialog.getDateTitle(mSelectedDate, getCloudMediaAdapter().getTimeZone()));

            if (mToggleIndex == 0) {
                setListAdapter(getCloudMediaAdapter());
                getCloudMediaAdapter().setDataList(mCloudClipsInfo);
                // the cloud list was not restored, so get the data again
                if (mCloudClipsInfo == null) {
                    executeDownloadClipsListTask(true);
                }
            } else {
                if (mRadioIndex == 0) {
                    setListAdapter(getLocalVideoAdapter());
                    getLocalVideoAdapter().setDataList(mLocalClipsInfo);
                } else {
                    setListAdapter(getLocalImageAdapter());
                    getLocalImageAdapter().setDataList(mLocalClipsInfo);
                }

                // In local mode the cloud adapter is refilled too, so switching back to cloud
                // shows the saved list without a new fetch.
                if (mCloudClipsInfo != null) {
                    getCloudMediaAdapter().setDataList(mCloudClipsInfo);
                }
            }
            mListener.onClipsDetailController_onClickSwitchAction(mToggleIndex);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (DEBUG) Log.d(TAG, "onDetach");
        // This retained fragment is detached on a rotation too; its task then goes on for the new
        // activity.
        if (getActivity() != null && getActivity().isChangingConfigurations()) return;
        // A cancelled list task still gets onPostExecute, but its result is skipped. The pull
        // indicator it started is finished here directly.
        cancelCurrentTask();
        if (currentTask instanceof DownloadClipsListTask) pullRefreshFinish();
    }

    private void cancelCurrentTask() {
        if (currentTask != null) {
            // Cancelling does not clear currentTask. Each task's onPostExecute checks isCanceled()
            // before handling a result.
            currentTask.cancel();
        }
    }

    /**
     * All three adapters share one zone so the dates they show agree. Calling this creates any
     * adapter that does not exist yet.
     */
    public void setTimeZoneForAdapters(TimeZone timeZone) {
        getCloudMediaAdapter().setTimeZone(timeZone);
        getLocalImageAdapter().setTimeZone(timeZone);
        getLocalVideoAdapter().setTimeZone(timeZone);
    }

    @Override
    protected void onListItemClick(int position) {
        if (DEBUG) Log.d(TAG, "onListItemClick >> position=" + position);

        // get the info and check its type
        ClipsInfo info = (ClipsInfo) getListAdapter().getItem(position);
        if (DEBUG) Log.d(TAG, "onListItemClick >> info=\n" + info.toString());

        switch (info.getType()) {
            case 1:
                executeDownloadClipsVideoTask(true, info, false);
                break;

            case 2:
                Uri uri = Uri.fromFile(new File(info.getLocation()));
                SnapshotViewerActivity.startActivity(getActivity(), uri);
                break;

            case 3:
                playVideo(info.getLocation());
                break;

            default:
                if (DEBUG) Log.w(TAG, "onListItemClick >> unknown type=" + info.getType());
                break;
        }
    }

    @Override
    protected void onClickRadioOptionAction(int position) {
        // Each radio change reloads the chosen folder from storage instead of using a cached list.
        mRadioIndex = position;
        setLocalMediaDataList();
    }

    @Override
    protected void onClickSwitchAction(int position) {
        mToggleIndex = position;
        // The host is notified before the list changes.
        mListener.onClipsDetailController_onClickSwitchAction(position);

        switch (position) {
            case 0: // cloud
                setCameraEmptyText(getResources().getString(R.string.has_no_clips));
                setListAdapter(getCloudMediaAdapter());
                // Pull-up is enabled only when events exceed one page and the next page exists.
                // For example, with 45 events and 3 pages, mNowPage 2 gives BOTH, and after the
                // third page mNowPage is 4, which gives PULL_FROM_START. A request still in flight
                // gets its refreshing indicator shown again.
                if (isNoMoreEvent() || !isNowPageInRange()) {
                    setPullRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    setPullRefreshMode(PullToRefreshBase.Mode.BOTH);

                    if (mIsLoading) {
                        setRefreshing();
                    }
                }
                break;

            case 1: // local
                // The local list is reloaded from storage, any pull indicator is stopped, and
                // pulling is turned off because local folders have no paging.
                setLocalMediaDataList();
                pullRefreshFinish();
                setPullRefreshMode(PullToRefreshBase.Mode.DISABLED);
                break;

            default:
                throw new RuntimeException("onClickSwitchAction >> unknown position=" + position);
        }
    }

    @Override
    protected void onClickCalendarAction() {
        // A new dialog is built only when none is showing, so repeated taps don't stack dialogs.
        // Picking a day replaces the selected date, resets paging to page 1, and fetches that day
        // with a progress dialog.
        if (mCalendarDialog == null || !mCalendarDialog.isShowing()) {
            calculateLimitDate(this.timeZone);
            mCalendarDialog = new CalendarDialog(getActivity(), new CalendarDialog.Listener() {
                @Override
                public void onDayClick(Date dateClicked) {
                    Log.d(TAG, "onClickCalendarAction >> dateClicked = " + dateClicked);
                    mSelectedDate = dateClicked;
                    mNowPage = 1;
                    executeDownloadClipsListTask(true);
                }
            }, mSelectedDate);
            mCalendarDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            Log.d(TAG, "onClickCalendarAction >> maxCalendar=" + mMaxCalendar);
            Log.d(TAG, "onClickCalendarAction >> minCalendar=" + mMinCalendar);
            // The range is passed with the maximum first and the minimum second.
            mCalendarDialog.setCalendarRange(mMaxCalendar.getTime(), mMinCalendar.getTime());
            mCalendarDialog.show();
        }
    }

    /**
     * The maximum is now in the given zone. The minimum is a fixed first day at midnight in that
     * zone. If the clock is not later than the minimum, the maximum moves to day 31 of the
     * minimum's month so the range is not empty.
     */
    private void calculateLimitDate(final TimeZone timeZone) {
        mMaxCalendar = Calendar.getInstance();
        mMaxCalendar.setTimeZone(timeZone);
        mMaxCalendar.setTimeInMillis(System.currentTimeMillis());

        mMinCalendar = Calendar.getInstance();
        mMinCalendar.setTimeZone(timeZone);
        mMinCalendar.set(2016, Calendar.JANUARY, FIRST_DAY, 00, 00);
        if (mMinCalendar.getTimeInMillis() >= mMaxCalendar.getTimeInMillis()) {
            mMaxCalendar.set(2016, Calendar.JANUARY, 31, 00, 00);
        }
    }

    @Override
    protected void onClickEmptyViewAction() {
        if (DEBUG) Log.d(TAG, "onClickEmptyViewAction.");
    }

    // for loading more items
    @Override
    protected void onPullUpRefreshAction() {
        if (DEBUG) Log.d(TAG, "onPullUpRefreshAction.");

        // Only the cloud list pages. A pull-up while loading, in local mode, or past the last page
        // does nothing. The request runs without a progress dialog because the pull indicator is
        // already shown.
        if (!mIsLoading) {
            switch (getCurrentToggleIndex()) {
                case 0:
                    if (isNowPageInRange()) {
                        executeDownloadClipsListTask(false);
                    }
                    break;
                // local do not have pull up action
            }
        }
    }

    // for loading latest items
    @Override
    protected void onPullDownRefreshAction() {
        if (DEBUG) Log.d(TAG, "onPullDownRefreshAction.");

        if (!mIsLoading) {
            switch (getCurrentToggleIndex()) {
                case 0:
                    // Pull-down in cloud mode restarts at page 1 for today. In local mode it
                    // rereads the current folder.
                    mNowPage = 1;
                    updateSelectedDateToToday();
                    executeDownloadClipsListTask(false);
                    break;
                case 1:
                    setLocalMediaDataList();
                    break;
            }
        }
    }

    /**
     * The folder is derived from the app name and the camera's simple peer id: the recording
     * folder for index 0, the snapshot folder for index 1. The scanned result replaces
     * mLocalClipsInfo, fills the matching adapter and sets it on the list. Any other index throws.
     */
    public void setLocalMediaDataList() {
        File directory;
        switch (getCurrentRadioIndex()) {
            case 0:
                setCameraEmptyText(getResources().getString(R.string.has_no_local_videos));
                directory = com.norvevia.common.Paths.getRecordingDirectory(
                        getActivity(),
                        R.string.app_name,
                        mCameraInfo.getSimplePeerId()
                );
                mLocalClipsInfo = com.norvevia.app.MainApplication.getLocalMediaManager().getVideos(directory);
                Log.d(TAG, "set local Videos to list.");
                getLocalVideoAdapter().setDataList(mLocalClipsInfo);
                setListAdapter(getLocalVideoAdapter());
                break;
            case 1:
                setCameraEmptyText(getResources().getString(R.string.has_no_local_images));
                directory = com.norvevia.common.Paths.getSnapshotDirectory(
                        getActivity(),
                        R.string.app_name,
                        mCameraInfo.getSimplePeerId()
                );
                mLocalClipsInfo = com.norvevia.app.MainApplication.getLocalMediaManager().getSnapshots(directory);
                getLocalImageAdapter().setDataList(mLocalClipsInfo);
                setListAdapter(getLocalImageAdapter());
                break;
            default:
                throw new RuntimeException("onClickRadioOptionAction >> unknown position=" + getCurrentRadioIndex());
        }
    }

    /**
     * The local adapters get no item listener, so their rows have no download action.
     */
    public ClipsDetailAdapter getLocalVideoAdapter() {
        if (mLocalVideoAdapter == null) {
            mLocalVideoAdapter = new ClipsDetailAdapter(getActivity().getApplicationContext(),
                    MainApplication.getBitmapCache());
        }
        return mLocalVideoAdapter;
    }

    public ClipsDetailAdapter getLocalImageAdapter() {
        if (mLocalImageAdapter == null) {
            mLocalImageAdapter = new ClipsDetailAdapter(getActivity().getApplicationContext(),
                    MainApplication.getBitmapCache());
        }
        return mLocalImageAdapter;
    }

    private void executeDownloadClipsVideoTask(boolean enableProgress) {
        executeDownloadClipsVideoTask(enableProgress, null, false);
    }

    private void executeDownloadClipsListTask(boolean enableProgress) {
        // The empty view is hidden while the request runs. onPostExecute shows it again whether
        // the request succeeded, failed or was cancelled.
        showEmptyView(false);

        AppRegInfo appRegInfo = MainApplication.getAppRegInfo();
        C2CRegInfo c2cRegInfo = MainApplication.getAppPreferences().loadC2CRegInfo();
        if (DEBUG) {
            Log.d(TAG, "executeDownloadClipsListTask >> eacHandle=" + MainApplication.getEACHandle());
            Log.d(TAG, "executeDownloadClipsListTask >> Viewer=" + MainApplication.getViewer());
            Log.d(TAG, "executeDownloadClipsListTask >> StreamListHandle=" + MainApplication.getStreamListHandle());
            Log.d(TAG, "executeDownloadClipsListTask >> mCameraInfo=" + mCameraInfo);
            Log.d(TAG, "executeDownloadClipsListTask >> TimeZone=" + getCloudMediaAdapter().getTimeZone());
            Log.d(TAG, "executeDownloadClipsListTask >> account=" + appRegInfo.getAccount());
            Log.d(TAG, "executeDownloadClipsListTask >> branch=" + appRegInfo.getAppBranch());
            Log.d(TAG, "executeDownloadClipsListTask >> c2cServer=" + c2cRegInfo.getServer());
            Log.d(TAG, "executeDownloadClipsListTask >> c2cAccount=" + c2cRegInfo.getAccount());
            Log.d(TAG, "executeDownloadClipsListTask >> mSelectedDate.getTime()=" + mSelectedDate.getTime());
            Log.d(TAG, "executeDownloadClipsListTask >> startTime=" + getDayStartMillis());
        }

        long endTime;
        // The request always starts at the start of the selected day. Page 1 ends at the end of
        // that day. Later pages end at mSelectedDate, which the first page moved to its newest
        // event. For example, if page 1's newest event is 18:02, page 2 asks for midnight to 18:02
        // with page number 2.
        if (isFirstPage()) {
            if (DEBUG) Log.d(TAG, "executeDownloadClipsListTask >> is first page.");
            endTime = getDayEndMillis();
        } else {
            if (DEBUG) Log.d(TAG, "executeDownloadClipsListTask >> is not first page.");
            endTime = mSelectedDate.getTime();
        }

        if (DEBUG) Log.d(TAG, "executeDownloadClipsListTask >> endTime=" + endTime);

        // The previous task is cancelled before mIsLoading is set. Its callback then sees it is no
        // longer currentTask and leaves the new loading state alone.
        cancelCurrentTask();
        mIsLoading = true;
        this.mDownloadClipsListTask = new DownloadClipsListTask(
                MainApplication.getEACHandle(),
                MainApplication.getViewer(),
                MainApplication.getStreamListHandle(),
                mCameraInfo,
                getCloudMediaAdapter().getTimeZone(),
                appRegInfo.getAccount(),
                appRegInfo.getAppBranch(),
                c2cRegInfo.getServer(),
                c2cRegInfo.getAccount(),
                AppConfig.getC2CHost(),
                mPageLimit,
                mNowPage,
                getDayStartMillis(),
                endTime
        );
        // The callback holds this local copy so it checks and handles its own task even after the
        // field points to a newer one.
        final DownloadClipsListTask listTask = this.mDownloadClipsListTask;
        currentTask = listTask;


        final ProgressDialogTask progressDialogTask = new ProgressDialogTask(getActivity(), this.mDownloadClipsListTask, R.string.DownloadingStreamList_dot3, enableProgress);

        // The 404 and slow-network codes handed to the error wrapper are the same two reasons
        // onDownloadClipsListResult reacts to.
        final WebErrorDialogTask webErrorDialogTask = new WebErrorDialogTask(
                (AppCompatActivity) getActivity(),
                progressDialogTask,
                true,
                new int[]{HttpURLConnection.HTTP_NOT_FOUND, CSBC_ERROR}
        );

        final TaskCallback taskCallback = new TaskCallback() {
            @Override
            public void onPreExecute(Task task) {
                if (mTaskCallback != null) {
                    mTaskCallback.onPreExecute(task);
                }
            }

            @Override
            public void onPostExecute(Task task, boolean result) {
                // An uncancelled result is handled normally. A cancelled task that is still
                // current ends the loading state. A cancelled task that a newer one has replaced
                // changes nothing.
                if (!listTask.isCanceled()) {
                    onDownloadClipsListResult(listTask, result);
                } else if (listTask == currentTask) {
                    // A canceled list request ends the loading; a newer one sets it again.
                    mIsLoading = false;
                    pullRefreshFinish();
                }
                showEmptyView(true);
                if (mTaskCallback != null) {
                    mTaskCallback.onPostExecute(task, result);
                }
            }
        };

        webErrorDialogTask.execute(taskCallback);
    }

    private void onDownloadClipsListResult(final DownloadClipsListTask task, boolean result) {
        // The zone reported by the task replaces the current one for all adapters and the title,
        // so later day boundaries are computed in it.
        this.timeZone = task.getTimeZone();
        setTimeZoneForAdapters(this.timeZone);
        setCalendarText(CalendarDialog.getDateTitle(mSelectedDate, getCloudMediaAdapter().getTimeZone()));

        if (result) {
            savePageAndEventCount(task);

            // This is checked before mNowPage++ below. Page 1 replaces the list and moves the
            // selected date to its newest event, while later pages are appended.
            if (isFirstPage()) {
                mCloudClipsInfo = task.getClips();
                updateSelectedDateToLatestEventTime(mCloudClipsInfo);
            } else {
                mCloudClipsInfo = AppUtils.combineTwoClipsInfoArray(mCloudClipsInfo, task.getClips());
            }

            // The page counter moves only on success, so a retry after a failure requests the same
            // page again.
            mNowPage++;
            getCloudMediaAdapter().setDataList(mCloudClipsInfo);

        } else {
            // clear the data list of the cloud adapter
            if (isFirstPage()) {
                mCloudClipsInfo = null;
                clearAdapterListData();
            }
            switch (task.getReason()) {
                case HttpURLConnection.HTTP_NOT_FOUND:
                    mCloudClipsInfo = null;
                    break;
                case CSBC_ERROR:
                    // The retry fetches the same page again without a progress dialog.
                    showDialog_slowNetworkConnection();
                    break;
            }
        }

        // The pull mode is recomputed and mIsLoading cleared after both success and failure.
        checkNoMoreEvent();
        mIsLoading = false;
    }

    private void showDialog_slowNetworkConnection() {
        AppDialogs.showError_slowNetworkConnection(getActivity(), new AppDialogs.OnRetryListener() {
            @Override
            public void onRetry() {
                executeDownloadClipsListTask(false);
            }
        });
    }

    private void executeDownloadClipsVideoTask(boolean enableProgress, ClipsInfo clipsInfo, final boolean downloadToDCIM) {
        // A null clip only logs and returns, leaving any running task untouched.
        if (clipsInfo == null) {
            Log.e(TAG, "mCloudClipsInfo");
            return;
        }

        // This cancels the tracked task, so starting a video download stops an in-flight list
        // load. That load's callback then clears mIsLoading and finishes the pull indicator.
        cancelCurrentTask();
        mDownloadClipsVideoTask = new DownloadClipsVideoTask(
                getActivity(),
                MainApplication.getViewer(),
                MainApplication.getStreamListHandle(),
                MainApplication.getAppPreferences().loadC2CRegInfo(),
                clipsInfo,
                mHttpsUtils,
                mMp4Utils
        );
        ProgressDialogTask progressDialogTask = new ProgressDialogTask(
                getActivity(),
                mDownloadClipsVideoTask,
                R.string.DownloadingVideo_dot3,
                enableProgress
        );
        WebErrorDialogTask webErrorDialogTask = new WebErrorDialogTask(
                (AppCompatActivity) getActivity(),
                progressDialogTask,
                true,
                new int[]{HttpURLConnection.HTTP_NOT_FOUND}
        );
        TaskCallback taskCallback = new TaskCallback() {
            @Override
            public void onPreExecute(Task task) {
                if (mDownloadClipsVideoTaskCallback != null) {
                    mDownloadClipsVideoTaskCallback.onPreExecute(task);
                }
            }

            @Override
            public void onPostExecute(Task task, boolean result) {
                if (!mDownloadClipsVideoTask.isCanceled()) {
                    onDownloadClipsVideoResult(mDownloadClipsVideoTask, result, downloadToDCIM);
                }
                if (mDownloadClipsVideoTaskCallback != null) {
                    mDownloadClipsVideoTaskCallback.onPostExecute(task, result);
                }
            }

            @Override
            public void onUpdateExecute(Task task, int result) {
                if (mDownloadClipsVideoTaskCallback != null) {
                    mDownloadClipsVideoTaskCallback.onUpdateExecute(task, result);
                }
            }
        };
        webErrorDialogTask.execute(taskCallback);
    }

    private void onDownloadClipsVideoResult(DownloadClipsVideoTask downloadClipsVideoTask, boolean result, final boolean downloadToDCIM) {
        // On failure only a 404 gets a toast. On success the returned URL goes to playVideo.
        if (!result) {
            if (downloadClipsVideoTask.getReason() == HttpURLConnection.HTTP_NOT_FOUND) {
                Toast.makeText(getActivity(), R.string.NoVideo, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (DEBUG) Log.d(TAG, "onDownloadClipsVideoResult >> success=" + result);

            playVideo(downloadClipsVideoTask.getVideoURL());
        }
    }

    private void executeDownloadClipsVideoToPathTask(boolean enableProgress, boolean percent, ClipsInfo clipsInfo) {
        // The video is saved to the public DCIM directory. The progress dialog also receives the
        // percent flag, and onUpdateExecute forwards progress values to the test callback.
        File dcimDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        cancelCurrentTask();
        this.mDownloadClipsVideoToPathTask = new DownloadClipsVideoToPathTask(
                getActivity(),
                MainApplication.getViewer(),
                MainApplication.getStreamListHandle(),
                MainApplication.getAppPreferences().loadC2CRegInfo(),
                clipsInfo,
                mHttpsUtils,
                mMp4Utils,
                dcimDirectory.getPath()
        );
        ProgressDialogTask progressDialogTask = new ProgressDialogTask(
                getActivity(),
                mDownloadClipsVideoToPathTask,
                R.string.DownloadingVideo_dot3,
                enableProgress,
                percent
        );
        WebErrorDialogTask webErrorDialogTask = new WebErrorDialogTask(
                (AppCompatActivity) getActivity(),
                progressDialogTask,
                true,
                new int[]{HttpURLConnection.HTTP_NOT_FOUND}
        );
        TaskCallback taskCallback = new TaskCallback() {
            @Override
            public void onPreExecute(Task task) {
                if (mDownloadClipsVideoToPathTaskCallback != null) {
                    mDownloadClipsVideoToPathTaskCallback.onPreExecute(task);
                }
            }

            @Override
            public void onPostExecute(Task task, boolean result) {
                if (!mDownloadClipsVideoToPathTask.isCanceled()) {
                    onDownloadClipsVideoToPathResult(mDownloadClipsVideoToPathTask, result);
                }
                if (mDownloadClipsVideoToPathTaskCallback != null) {
                    mDownloadClipsVideoToPathTaskCallback.onPostExecute(task, result);
                }
            }

            @Override
            public void onUpdateExecute(Task task, int result) {
                if (mDownloadClipsVideoToPathTaskCallback != null) {
                    mDownloadClipsVideoToPathTaskCallback.onUpdateExecute(task, result);
                }
            }
        };
        webErrorDialogTask.execute(taskCallback);
    }

    private void onDownloadClipsVideoToPathResult(DownloadClipsVideoToPathTask task, boolean result) {
        if (result) {
            File videoFile = new File(task.getDownloadVideoPath());
            // The media scan and the saved toast run only if the reported file really exists after
            // a successful download.
            if (videoFile.exists()) {
                Paths.mediaScan(getContext(), videoFile);
                toastFileSaved();
            }
        } else {
            // As with playback, only a 404 produces a user message. Other failures are only
            // logged.
            if (task.getReason() == HttpURLConnection.HTTP_NOT_FOUND) {
                Toast.makeText(getActivity(), R.string.NoVideo, Toast.LENGTH_SHORT).show();
            }
            if (DEBUG)
                Log.d(TAG, "onHttpVideoDownloadResult >> download failed at " + task.getDownloadVideoPath());
        }
    }

    private void savePageAndEventCount(DownloadClipsListTask task) {
        // Both counts are replaced by the latest successful response and drive isNoMoreEvent and
        // isNowPageInRange.
        mEventCount = task.getEventCount();
        if (DEBUG) Log.d(TAG, "savePageAndEventCount >> onPostExecute mEventCount=" + mEventCount);
        mPageCount = task.getPageCount();
        if (DEBUG) Log.d(TAG, "savePageAndEventCount >> onPostExecute mPageCount=" + mPageCount);
    }

    private void playVideo(String videoFilePath) {
        // The string is parsed as a Uri, so it serves both local file paths from the list and the
        // remote URL returned by the download task.
        if (disableVideoPlayback == false) {
            Uri uri = Uri.parse(videoFilePath);
            VideoPlayActivity.startActivity(getActivity(), uri);
        }
    }

    public TimeZone getTimeZone() {
        return this.timeZone;
    }

    /**
     * Clears the cloud adapter's list, whichever adapter is currently set on the list.
     */
    private void clearAdapterListData() {
        ClipsDetailAdapter cloudLE = getCloudMediaAdapter();
        cloudLE.clearDataList();
    }

    private boolean isFirstPage() {
        // Values of 0 or below also count as the first page.
        return mNowPage <= 1;
    }

    private boolean isNoMoreEvent() {
        // For example, 20 events gives true and 21 gives false.
        return mEventCount <= mPageLimit;
    }

    private boolean isNowPageInRange() {
        // mNowPage is the next page to fetch. With 3 pages, mNowPage 4 means all pages are loaded.
        return mNowPage <= mPageCount;
    }

    /**
     * The pull indicator is finished first, then, while the cloud list is shown, pull-up stays
     * enabled only while more cloud pages remain; the local list keeps pulling off.
     */
    private void checkNoMoreEvent() {

        pullRefreshFinish();

        // In local mode pulling stays off, as set by onClickSwitchAction.
        if (getCurrentToggleIndex() != 0) {
            return;
        }

        if (isNoMoreEvent() || !isNowPageInRange()) {
            setPullRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            setPullRefreshMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * This listener is given only to the cloud adapter. A download icon asks for confirmation, and
     * OK starts the DCIM download with a progress dialog and percent display.
     */
    private ClipsDetailAdapter.Listener mClipsDetailAdapterListener = new ClipsDetailAdapter.Listener() {
        @Override
        public void onClickDownloadIcon(final ClipsInfo info) {
            FragmentManager fragmentManager = getFragmentManager();
            final CustomDialog askDialog = CustomDialog.newInstance(getActivity(),
                    getResources().getString(R.string.Clips_download_tips),
                    getResources().getString(R.string.ok),
                    getResources().getString(R.string.cancel));
            askDialog.setDialogObserver(new CustomDialog.DialogObserver() {
                @Override
                public void onPositiveButtonClick() {
                    Log.e(TAG, "onClickDownloadIcon info = " + info);
                    executeDownloadClipsVideoToPathTask(true, true, info);
                }

                @Override
                public void onNegativeButtonClick() {
                    //nothing
                }
            });
            askDialog.show(fragmentManager, "customDialog");
        }
    };

    private void toastFileSaved() {
        Toast.makeText(getActivity(), R.string.toast_video_saved_in_album, Toast.LENGTH_SHORT).show();
    }

    /**
     * The host activity implements this and is told whenever the cloud/local toggle changes or is
     * restored.
     */
    public interface Listener {
        void onClipsDetailController_onClickSwitchAction(int position);
    }

    private long getDayStartMillis() {
        return computeDayStartMillis(mSelectedDate.getTime());
    }

    /**
     * This gives midnight of the day containing timeMillis, in the current zone. For example,
     * 14:25:07.500 becomes 00:00:00.000 of the same day.
     */
    private long computeDayStartMillis(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(this.timeZone);
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private long getDayEndMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(this.timeZone);
        calendar.setTimeInMillis(getDayStartMillis());
        // Adding a calendar day rather than a fixed 24 hours keeps the boundary right on days with
        // clock changes. Subtracting 1000 ms makes the end 23:59:59.000, one second before the
        // next midnight.
        calendar.add(java.util.Calendar.DATE, 1);
        return calendar.getTimeInMillis() - 1000;
    }
}
