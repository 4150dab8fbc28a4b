/*
 * Logs in to the EAC service with the given registration info. When hasNickName is set, it then
 * sends the nickname and device name in a second request. The two tasks run in sequence through
 * their callbacks. The final postPostExecute carries the reason of whichever task ran last, and
 * the login's response data stays readable through getResultData.
 */
package com.norvevia.app.task;

import com.norvevia.app.data.AppRegInfo;
import com.norvevia.task.Task;
import com.norvevia.task.TaskCallback;
import com.norvevia.web.EACData;
import com.norvevia.web.IEACHandle;

public class LoginTask extends Task {

    private final IEACHandle eacHandle;
    private final String eacProxy;
    private final AppRegInfo appRegInfo;
    private final String oldAccount;
    private final String oldAppBranch;
    private final boolean hasNickName;
    private final boolean DEBUG = true;
    private final String TAG = LoginTask.class.getSimpleName();

    private String resultData = "";

    public LoginTask(IEACHandle ieacHandle, String eac, AppRegInfo newAppRegInfo, String oldAccount, String oldAppBranch, boolean hasNickName) {
        eacHandle = ieacHandle;
        eacProxy = eac;
        appRegInfo = newAppRegInfo;
        this.oldAccount = oldAccount;
        this.oldAppBranch = oldAppBranch;
        this.hasNickName = hasNickName;
    }

    @Override
    protected void performWork() {
        postPreExecute();
        executeEACLoginTask();
    }

    private void executeEACLoginTask() {
        // When the account is unchanged (ignoring case), the old-account argument is sent empty,
        // so oldAccount is passed only on a switch to a different account. oldAppBranch is sent in
        // both cases.
        EACLoginTask eacLoginTask;
        if (appRegInfo.getAccount().equalsIgnoreCase(oldAccount)) {
            eacLoginTask = new EACLoginTask(eacHandle,
                    EACData.forLogin(eacProxy, appRegInfo.getAccount(),
                            appRegInfo.getPassword(), appRegInfo.getAppBranch(),
                            "", oldAppBranch));
        } else {
            eacLoginTask = new EACLoginTask(eacHandle,
                    EACData.forLogin(eacProxy, appRegInfo.getAccount(),
                            appRegInfo.getPassword(), appRegInfo.getAppBranch(),
                            oldAccount, oldAppBranch));
        }

        // A final copy, so the anonymous callback can hand the task to the handlers.
        final EACLoginTask loginTaskRef = eacLoginTask;

        eacLoginTask.execute(new TaskCallback() {
            @Override
            public void onPostExecute(Task task, boolean isSuccess) {
                if (isSuccess) {
                    onLoginSuccess(loginTaskRef);
                } else {
                    onLoginFailed(loginTaskRef);
                }
            }
        });
    }

    /**
     * The response data is stored before the optional device-info step. It stays set even if that
     * step fails and this task reports false.
     */
    private void onLoginSuccess(EACLoginTask task) {
        resultData = task.getResult().getData();
        if(hasNickName){
            executeEACModifyDeviceInfoTask();
        }else{
            postPostExecute(true, task.getReason());
        }

    }

    private void onLoginFailed(EACLoginTask task) {
        postPostExecute(false, task.getReason());
    }

    public String getResultData() {
        return resultData;
    }

    private void executeEACModifyDeviceInfoTask() {
        final EACModifyDeviceInfoTask eacModifyDeviceInfoTask;
        eacModifyDeviceInfoTask = new EACModifyDeviceInfoTask(eacHandle, EACData.forModifyDeviceInfo(eacProxy, appRegInfo.getAccount(), appRegInfo.getAppBranch(), appRegInfo.getNickName(), appRegInfo.getDeviceName()));

        eacModifyDeviceInfoTask.execute(new TaskCallback() {
            @Override
            public void onPostExecute(Task task, boolean isSuccess) {
                if (isSuccess) {
                    onModifyDeviceInfoSuccess(eacModifyDeviceInfoTask);
                } else {
                    onModifyDeviceInfoFailed(eacModifyDeviceInfoTask);
                }
            }
        });
    }

    private void onModifyDeviceInfoSuccess(EACModifyDeviceInfoTask task){
        postPostExecute(true, task.getReason());
    }

    private void onModifyDeviceInfoFailed(EACModifyDeviceInfoTask task){
        postPostExecute(false, task.getReason());
    }

    public boolean hasNickName(){
        return hasNickName;
    }

    public AppRegInfo getAppRegInfo() {
        return appRegInfo;
    }

}
