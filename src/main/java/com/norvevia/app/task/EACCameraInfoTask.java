/*
 * Queries the camera list and then the viewer space for one account inside the runnable given to
 * ThreadUtils.run, and ends with a single result. The space query is skipped when the camera list
 * returns state 403. The posted state comes from the camera list unless the space query returns
 * 403. State 200 posts success; any other state posts failure with that state as the reason.
 */
package com.norvevia.app.task;

import com.norvevia.task.Task;
import com.norvevia.utils.ThreadUtils;
import com.norvevia.web.EACData;
import com.norvevia.web.EACInfo;
import com.norvevia.web.IEACHandle;

public class EACCameraInfoTask extends Task {
	private IEACHandle mEacHandler;
	private EACData mEacData;

	// 第一次查询设备
	private EACInfo resultOfCamListDownload;

	// 第二次查询空间
	private EACInfo resultOfViewerSpaceDownload;

	public EACCameraInfoTask(IEACHandle eacHandler, EACData eacData) {
		this.mEacHandler = eacHandler;
		this.mEacData = eacData;
	}

	@Override
	protected void performWork() {
		postPreExecute();
		ThreadUtils.run(new Runnable() {

			@Override
			public void run() {
				// 第一次查询设备
				resultOfCamListDownload = mEacHandler.camListDownload(EACData
						.forCamDownloadList(mEacData.Domain, mEacData.Account,
								mEacData.Page, mEacData.Limit));

				// Example: a camera list state of 200 with a space state of 500 still posts
				// success, because only a 403 from the space query replaces the first result.
				if (resultOfCamListDownload.getState() == 403) {
					postResult(resultOfCamListDownload);
				} else {
					// 第二次查询空间
					resultOfViewerSpaceDownload = mEacHandler
							.viewerSpaceDownload(EACData
									.forViewerSpaceDownload(mEacData.Domain,
											mEacData.Account));
					if (resultOfViewerSpaceDownload.getState() == 403) {
						postResult(resultOfViewerSpaceDownload);
					} else {
						postResult(resultOfCamListDownload);
					}
				}
			}
		});

	}

	private void postResult(EACInfo eacInfo) {
		switch (eacInfo.getState()) {
		case 200:
			postSuccess();
			break;
		default:
			postFailure(eacInfo.getState());
			break;
		}
	}

	private void postSuccess() {
		postPostExecute(true, 200);
	}

	private void postFailure(int reason) {
		postPostExecute(false, reason);
	}

	public EACInfo getResultOfCamListDownload() {
		return resultOfCamListDownload;
	}

	/**
	 * Stays null when the camera list query returned 403, since the space query then never runs.
	 */
	public EACInfo getResultOfViewerSpaceDownload() {
		return resultOfViewerSpaceDownload;
	}

}
