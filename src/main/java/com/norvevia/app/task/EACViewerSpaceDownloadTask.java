/*
 * Runs IEACHandle.viewerSpaceDownload with the given EACData; EACTask reports state 200 as success
 * and any other state as failure.
 */
package com.norvevia.app.task;

import com.norvevia.web.EACData;
import com.norvevia.web.EACInfo;
import com.norvevia.web.IEACHandle;

public class EACViewerSpaceDownloadTask extends EACTask {

	public EACViewerSpaceDownloadTask(IEACHandle EACHandler, EACData eacData) {
		super(EACHandler, eacData);
	}

	@Override
	protected EACInfo doInBackground(IEACHandle eacHandle, EACData eacData) {
		return eacHandle.viewerSpaceDownload(eacData);
	}
}
