/*
 * Base for stream-list web tasks: postResult maps state 200 to success with reason 200, and any
 * other state to failure with that state as the reason, e.g. 404 gives (false, 404).
 */
package com.norvevia.app.task;

import com.norvevia.web.IStreamListHandle;
import com.norvevia.web.StreamListData;
import com.norvevia.web.StreamListInfo;

abstract class SLTask extends WebTask<IStreamListHandle, StreamListData, StreamListInfo> {

    public SLTask(IStreamListHandle handle, StreamListData inputData) {
        super(handle, inputData);
    }

    @Override
    protected void postResult(StreamListInfo result) {
        switch (result.getState()) {
            case 200:
                postPostExecute(true, 200);
                break;
            default:
                postPostExecute(false, result.getState());
                break;
        }
    }
}
