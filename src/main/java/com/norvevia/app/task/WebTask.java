/*
 * Generic web task: performWork posts its pre-execute event, then, in the Runnable given to
 * ThreadUtils.run, calls doInBackground with the constructor's handle and input, stores the output
 * and passes it to postResult, where subclasses post the result.
 */
package com.norvevia.app.task;

import com.norvevia.task.Task;
import com.norvevia.utils.ThreadUtils;

abstract class WebTask<HANDLE, INPUT, OUTPUT> extends Task {

    private OUTPUT mResult;
    private HANDLE mIHandle;
    private INPUT mData;

    public WebTask(HANDLE EACHandler, INPUT eacData) {
        mIHandle = EACHandler;
        mData = eacData;
    }

    @Override
    protected void performWork() {
        postPreExecute();
        ThreadUtils.run(new Runnable() {
            public void run() {
                
                // Stored before postResult, so getResult returns the output from then on and null
                // before the call returns.
                mResult = doInBackground(mIHandle, mData);
                postResult(mResult);
            }
        });
    }

    protected abstract OUTPUT doInBackground(HANDLE handle, INPUT inputData);

    protected abstract void postResult(OUTPUT output);

    public OUTPUT getResult() {
        return mResult;
    }
}
