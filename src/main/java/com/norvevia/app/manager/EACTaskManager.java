/*
 * Builds a login task from the stored registration info and the handle that MainApplication
 * provides, and returns null when no registration info exists.
 */
package com.norvevia.app.manager;

import android.support.annotation.Nullable;
import android.util.Log;

import com.norvevia.app.MainApplication;
import com.norvevia.app.config.AppConfig;
import com.norvevia.app.data.AppRegInfo;
import com.norvevia.app.task.EACLoginTask;
import com.norvevia.web.EACData;
import com.norvevia.web.IEACHandle;

/**
 * EAC任务管理.
 */
public class EACTaskManager
{
    private static final boolean    DEBUG                = true;
    private static final String     TAG                  = "EACTaskManager";

    @Nullable
    public static EACLoginTask createEACLoginTask()
    {
        if(DEBUG == true)
        {
            Log.d(TAG, "createEACLoginTask");
        }

        EACLoginTask    eacLoginTask;

        // Either value may be null; only a null registration info is checked here.
        AppRegInfo      appRegInfo = MainApplication.getAppRegInfo();
        IEACHandle      eacHandle = MainApplication.getEACHandle();

        if (appRegInfo == null)
        {
            if (DEBUG)
            {
                Log.d(TAG, "createEACLoginTask >> return null, because appRegInfo is null.");
            }
            eacLoginTask = null;
        }
        else
        {
            // The old account and branch come from AppPreferences and are "" unless the stored old
            // values are non-empty and differ from the current account and branch.
            EACData eacData = EACData.forLogin(
                    AppConfig.getC2CHost(),
                    appRegInfo.getAccount(),
                    appRegInfo.getPassword(),
                    appRegInfo.getAppBranch(),
                    MainApplication.getAppPreferences().getOldAccount(appRegInfo.getAccount()),
                    MainApplication.getAppPreferences().getOldBranch(appRegInfo.getAppBranch()));

            // The task is only constructed here; running it is left to the caller.
            eacLoginTask = new EACLoginTask(eacHandle, eacData);
        }

        return eacLoginTask;
    }
}
