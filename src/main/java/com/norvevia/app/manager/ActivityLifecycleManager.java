/*
 * Tracks the latest lifecycle state of each Activity in a map that is filled by an
 * Application.ActivityLifecycleCallbacks, which the constructor registers. Each callback
 * overwrites the activity's entry with its new state, and onActivityDestroyed removes the entry.
 * The query methods read that map, and any activity without an entry is reported as DESTROYED.
 * Every created activity also gets the keep-screen-on window flag. Callbacks arrive only after
 * construction, so an activity that was already running enters the map at its next lifecycle
 * transition.
 */
package com.norvevia.app.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 监控Activity生命周期
 */
public class ActivityLifecycleManager
{
    /**
     * Log tag taken from the class's simple name.
     */
    private final String TAG = ActivityLifecycleManager.class.getSimpleName();
    /**
     * Because this is true, every lifecycle callback writes a debug log line.
     */
    private final boolean DEBUG = true;

    /**
     * 是否设置保持屏幕常亮
     */
    private final boolean KEEP_SCREEN_ON_FOR_ALL_ACTIVITY = true;

    private final Application                                                            mApplication;
    /**
     * Keyed by the Activity instance itself, so the map holds a reference to each activity until
     * onActivityDestroyed removes it; its size is the number of tracked activities.
     */
    private final       Map<Activity, ActivityState>                                     mActivityMap;
    /**
     * The callback object that the constructor registers with the Application.
     */
    private             Application.ActivityLifecycleCallbacks                           onActivityLifecycleListener;

    /**
     * DESTROYED is never stored in the map; getActivityState returns it as the fallback for any
     * activity that has no entry.
     */
    public enum ActivityState
    {
        CREATED,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        DESTROYED
    }


    /**
     * Registration happens last, after the map and listener exist, so the first callback always
     * finds both ready.
     */
    public ActivityLifecycleManager(Application application)
    {
        mActivityMap = new HashMap<>();

        onActivityLifecycleListener = new Application.ActivityLifecycleCallbacks()
        {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState)
            {
                // Puts the activity in the map, so the logged count already includes this
                // activity.
                mActivityMap.put(activity, ActivityState.CREATED);

                if (DEBUG)
                {
                    Log.d(TAG, "onActivityCreated >> activityName=" + activity.getClass().getSimpleName() +
                            " activityCount=" + mActivityMap.size() +
                            " activityState=" + getActivityState(activity));
                }

                // The flag is added once at creation and stays on the window for its lifetime.
                if (KEEP_SCREEN_ON_FOR_ALL_ACTIVITY)
                {
                    //设置保持屏幕常亮
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }

            @Override
            public void onActivityStarted(Activity activity)
            {
                // put both adds and overwrites, so an activity created before registration starts
                // being tracked here.
                mActivityMap.put(activity, ActivityState.STARTED);
                if (DEBUG)
                {
                    Log.d(TAG, "onActivityStarted >> activityName=" + activity.getClass().getSimpleName() +
                            " activityCount=" + mActivityMap.size() +
                            " activityState=" + getActivityState(activity));
                }
            }

            @Override
            public void onActivityResumed(Activity activity)
            {
                mActivityMap.put(activity, ActivityState.RESUMED);
                if (DEBUG)
                {
                    Log.d(TAG, "onActivityResumed >> activityName=" + activity.getClass().getSimpleName() +
                            " activityCount=" + mActivityMap.size() +
                            " activityState=" + getActivityState(activity));
                }
            }

            @Override
            public void onActivityPaused(Activity activity)
            {
                mActivityMap.put(activity, ActivityState.PAUSED);
                if (DEBUG)
                {
                    Log.d(TAG, "onActivityPaused >> activityName=" + activity.getClass().getSimpleName() +
                            " activityCount=" + mActivityMap.size() +
                            " activityState=" + getActivityState(activity));
                }
            }

            @Override
            public void onActivityStopped(Activity activity)
            {
                mActivityMap.put(activity, ActivityState.STOPPED);
                if (DEBUG)
                {
                    Log.d(TAG, "onActivityStopped >> activityName=" + activity.getClass().getSimpleName() +
                             " activityCount=" + mActivityMap.size() +
                             " activityState=" + getActivityState(activity));
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState)
            {
                // Saving instance state does not change the recorded state; it only logs.
                if (DEBUG)
                {
                    Log.d(TAG, "onActivitySaveInstanceState >> activityName=" + activity.getClass().getSimpleName() +
                            " activityCount=" + mActivityMap.size() +
                            " activityState=" + getActivityState(activity));
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity)
            {
                // After removal the log below reports DESTROYED through the getActivityState
                // fallback, and the count has already dropped.
                mActivityMap.remove(activity);
                if (DEBUG)
                {
                    Log.d(TAG, "onActivityDestroyed >> activityName=" + activity.getClass().getSimpleName() +
                            " activityCount=" + mActivityMap.size() +
                            " activityState=" + getActivityState(activity));
                }
            }
        };

        mApplication = application;
        mApplication.registerActivityLifecycleCallbacks(onActivityLifecycleListener);
    }

    @NonNull
    public ActivityState getActivityState(@NonNull Activity activity)
    {
        // Example: a paused activity returns PAUSED; once destroyed, or if never seen, it returns
        // DESTROYED.
        return mActivityMap.containsKey(activity) ? mActivityMap.get(activity) : ActivityState.DESTROYED;
    }

    public boolean hasForegroundActivity()
    {
        // Linear scan over the values; true if at least one tracked activity is currently RESUMED.
        return mActivityMap.containsValue(ActivityState.RESUMED);
    }

    public boolean isForeground(@NonNull Activity activity)
    {
        // True only when the recorded state is exactly RESUMED, so a STARTED but not yet resumed
        // activity gives false.
        return ActivityState.RESUMED == getActivityState(activity);
    }

    /**
     * Returns the first RESUMED entry in HashMap iteration order, or null if none; when several
     * are resumed, which one is returned is not defined.
     */
    public Activity getForegroundActivity()
    {
        Activity resultActivity = null;
        for (Map.Entry<Activity, ActivityState> entry : mActivityMap.entrySet())
        {
            Activity activity = entry.getKey();
            ActivityState state = entry.getValue();
            if (state == ActivityState.RESUMED)
            {
                resultActivity = activity;
                break;
            }
        }

        return resultActivity;
    }
}
