/*
 * Stream-list task whose background work fetches the CVR event video list through the handle;
 * SLTask reports success only when the returned state is 200.
 */
package com.norvevia.app.task;

import com.norvevia.web.IStreamListHandle;
import com.norvevia.web.StreamListData;
import com.norvevia.web.StreamListInfo;

public class SLGetCVREventVideoListTask extends SLTask {

    public SLGetCVREventVideoListTask(IStreamListHandle handle, StreamListData inputData) {
        super(handle, inputData);
    }

    @Override
    protected StreamListInfo doInBackground(IStreamListHandle handle, StreamListData inputData) {
        return handle.getCVREventVideoList(inputData);
    }

}
