/*
 * Downloads one cloud clip video to a given path through a chain of three asynchronous tasks. Step
 * one fetches streamlist service info for the registered account and points the stream list handle
 * at its host and port. Step two requests the event video list for the clip's camera, session and
 * time. Step three reads the clip's URL and time from that list and runs an HTTP video download.
 * Each step starts the next from its success callback, each failure handler clears the loading
 * flag and posts a false result with a reason, and progress from the download is forwarded to this
 * task's callback.
 */
package com.norvevia.app.task;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.norvevia.app.data.ClipsInfo;
import com.norvevia.c2c.extension.IViewer;
import com.norvevia.c2c.extension.data.C2CRegInfo;
import com.norvevia.c2c.extension.data.ServiceInfo;
import com.norvevia.c2c.extension.data.ServiceInfoProtocol;
import com.norvevia.c2c.extension.task.C2CFetchServiceInfoTask;
import com.norvevia.task.Task;
import com.norvevia.task.TaskCallback;
import com.norvevia.utils.FileUtils;
import com.norvevia.utils.IHttpsUtils;
import com.norvevia.utils.IMp4Utils;
import com.norvevia.web.IStreamListHandle;
import com.norvevia.web.StreamListData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadClipsVideoToPathTask extends Task {
	private boolean DEBUG = true;
	private String TAG = DownloadClipsVideoToPathTask.class.getSimpleName();

    public static final int OFFLINE_FAIL = 0;
	public static final int DOWNLOAD_FAIL = -1;
	public static final int TRANSFER_FAIL = -2;

	/**
	 * Set in step one from the first service entry; step two reads its token, so it is only
	 * non-null after onCSBCSuccess has run.
	 */
	private ServiceInfo mServiceInfo;
	private final Activity mActivity;
	private final IViewer mViewer;
	private final IStreamListHandle mStreamListHandle;
	private final C2CRegInfo c2cRegInfo;
	private final ClipsInfo mClipsInfo;
	private final IHttpsUtils mHttpsUtils;
	private final IMp4Utils mMp4Utils;

	/**
	 * True from performWork until a success or failure handler posts the final result.
	 */
	private boolean mIsLoading = false;
	private String mVideoURL = "";
	private String mVideoPath = "";
	/**
	 * Video time in seconds as a decimal string from the list response; getDownloadVideoTime
	 * converts it to milliseconds.
	 */
	private String mVideoTime = "";
    /**
     * Target path passed, with the generated file name, to HttpVideoDownloadTask.
     */
    private String mSavedPath = "";

	public DownloadClipsVideoToPathTask(Activity activity, IViewer viewer, IStreamListHandle sLHandle, C2CRegInfo c2cRegInfo,
			ClipsInfo clipsInfo, IHttpsUtils httpsUtils, IMp4Utils mp4Utils, String savedPath) {
		this.mActivity = activity;
		this.mViewer = viewer;
		this.mStreamListHandle = sLHandle;
		this.c2cRegInfo = c2cRegInfo;
		this.mClipsInfo = clipsInfo;
		this.mHttpsUtils = httpsUtils;
		this.mMp4Utils = mp4Utils;
		mSavedPath = savedPath;

	}

	@Override
	protected void performWork() {
		mIsLoading = true;
		// postPreExecute fires once before the chain starts; the matching postPostExecute comes
		// from whichever step handler ends the chain.
		postPreExecute();
		executeFetchServiceInfoTask();
	}

	// ============================
	// Task Step1: Fetch ServiceInfo
	// ============================
	private void executeFetchServiceInfoTask() {
		final C2CFetchServiceInfoTask c2cFetchServiceInfoTask = new C2CFetchServiceInfoTask(
				mViewer, new ServiceInfoProtocol("streamlist",
				c2cRegInfo.getAccount(), true));
		mIsLoading = true;
		c2cFetchServiceInfoTask.execute(new TaskCallback() {
			@Override
			public void onPostExecute(Task task, boolean isSuccess) {
				if (isSuccess) {
					onCSBCSuccess(c2cFetchServiceInfoTask);
				} else {
					onCSBCFail(c2cFetchServiceInfoTask);
				}
			}
		});
	}

	private void onCSBCSuccess(C2CFetchServiceInfoTask c2cTask) {
		final ServiceInfoProtocol result = c2cTask.getResult();

		if (DEBUG)
			Log.d(TAG, "executeFetchServiceInfoTask >> result=\n"
					+ result.toString());

		// Only the first service entry is used. An empty array ends the task as a failure.
		if (result.getServiceInfoArray().length == 0) {
			onCSBCFail(c2cTask);
			return;
		}
		mServiceInfo = result.getServiceInfoArray()[0];

        if (DEBUG)
            Log.d(TAG, "setHost >> host=\n" + mServiceInfo.getDomain());
        // Host and port must be set before step two, because its request goes through this same
        // handle.
        mStreamListHandle.setHost(mServiceInfo.getDomain());

		if (DEBUG)
			Log.d(TAG, "setPort >> result=\n" + mServiceInfo.getPort());
		mStreamListHandle.setPort(mServiceInfo.getPort());

		executeDownloadVideoList();
	}

	private void onCSBCFail(C2CFetchServiceInfoTask c2cTask) {
        mIsLoading = false;
		postPostExecute(false, c2cTask.getReason());
	}

	// ============================
	// Task Step2: Download Cloud Video List
	// ============================
	private void executeDownloadVideoList() {

		if (DEBUG)
			Log.d(TAG, "executeDownloadVideoList");

		// The clip date is sent in seconds: a getDateMillis() of 1500 gives 1, since long division
		// truncates.
		final SLGetCVREventVideoListTask streamVideoListTask = new SLGetCVREventVideoListTask(
				mStreamListHandle, StreamListData.forCVREventVideoList(
						c2cRegInfo.getBranch(),
						mServiceInfo.getToken(),
						c2cRegInfo.getServer(),
						mClipsInfo.getCamAccount(),
						mClipsInfo.getSessionId(),
						mClipsInfo.getDateMillis() / 1000L
						));
		streamVideoListTask.execute(new TaskCallback() {

			@Override
			public void onPostExecute(Task task, boolean isSuccess) {
				if (isSuccess) {
					onDownloadVideoListSuccess(streamVideoListTask);
				} else {
					onDownloadVideoListFail(streamVideoListTask);
				}
			}
		});
	}

	private void onDownloadVideoListSuccess(SLGetCVREventVideoListTask streamVideoListTask) {
		// Malformed JSON or a missing "list", "video_url" or "video_time" key throws JSONException
		// and ends the task with reason 404 through onParseVideoUrlFail.
		try {
			executeDownloadVideo(streamVideoListTask);

		} catch (JSONException e) {
			onParseVideoUrlFail();
		}
	}

	private void onDownloadVideoListFail(SLGetCVREventVideoListTask streamVideoListTask) {
		mIsLoading = false;
		postPostExecute(false, streamVideoListTask.getReason());
	}

	/**
	 * Each loop pass overwrites url, so the video_url of the last item in "list" is returned; an
	 * empty list yields an empty string.
	 */
	private String parseVideoUrl(String Jdata) throws JSONException {
		String url = "";
		JSONObject root = new JSONObject(Jdata);

		if (DEBUG)
			Log.d(TAG, "parse >> json=\n" + root.toString(3));

		JSONArray data = root.getJSONArray("list");
		for (int i = 0; i < data.length(); i++) {
			JSONObject dataItem = data.getJSONObject(i);
			url = dataItem.getString("video_url");
		}
		return url;
	}

	/**
	 * Like parseVideoUrl, keeps the video_time of the last list item and returns an empty string
	 * for an empty list.
	 */
	private String parseVideoTime(String Jdata) throws JSONException {
		String time = "";
		JSONObject root = new JSONObject(Jdata);

		if (DEBUG)
			Log.d(TAG, "parse >> json=\n" + root.toString(3));

		JSONArray data = root.getJSONArray("list");
		for (int i = 0; i < data.length(); i++) {
			JSONObject dataItem = data.getJSONObject(i);
			time = dataItem.getString("video_time");
		}
		return time;
	}

	private String getFileName(long time) {

		return FileUtils.getFormattedName("download", null, time);
	}
	
	// ============================
	// Task Step3: Download Video
	// ============================
	private void executeDownloadVideo(SLGetCVREventVideoListTask streamVideoListTask)
			throws JSONException {
		mVideoURL = parseVideoUrl(streamVideoListTask.getResult().getData());
		// mVideoTime must be set before getDownloadVideoTime runs on the next line, or the file
		// name would be built from the current clock time.
		mVideoTime = parseVideoTime(streamVideoListTask.getResult().getData());
		String fileName = getFileName(getDownloadVideoTime());

		if (DEBUG)
			Log.d(TAG, "parse >> video_url=\n" + mVideoURL);
		if (DEBUG)
			Log.d(TAG, "parse >> video_time=\n" + mVideoTime);

		final HttpVideoDownloadTask videoDownloadTask = new HttpVideoDownloadTask(
				mActivity, mMp4Utils, mHttpsUtils, mVideoURL, mSavedPath, fileName);
		
		videoDownloadTask.execute(new TaskCallback() {
			@Override
			public void onPostExecute(Task task, boolean isSuccess) {
				if (isSuccess) {
					onDownloadVideoSuccess(videoDownloadTask);
				} else {
					onDownloadVideoFail(videoDownloadTask);
				}
			}
            
            @Override
			public void onUpdateExecute(Task task, int progress) {
                // Passes the downloader's progress value unchanged to this task's callback.
                postUpdateExecute(progress);
            }
		});
	}

	private void onParseVideoUrlFail() {
	    mIsLoading = false;
		// 404 is the reason reported for any JSON failure while reading the video list.
		postPostExecute(false, 404);
	}

	private void onDownloadVideoSuccess(HttpVideoDownloadTask videoDownloadTask) {
		mIsLoading = false;
		// The path is stored before postPostExecute, so a success callback can already read it
		// through getDownloadVideoPath.
		mVideoPath = videoDownloadTask.getDownloadVideoPath();

		postPostExecute(true, videoDownloadTask.getReason());
	}

	private void onDownloadVideoFail(HttpVideoDownloadTask videoDownloadTask) {
		mIsLoading = false;
		postPostExecute(false, videoDownloadTask.getReason());
	}

	public String getDownloadVideoURL() {
		return mVideoURL;
	}

	/**
	 * Seconds become milliseconds, e.g. "90" gives 90000; with no parsed time the current clock
	 * time is used instead.
	 */
	public long getDownloadVideoTime() {
		return TextUtils.isEmpty(mVideoTime) ? System.currentTimeMillis()
				: Long.parseLong(mVideoTime) * 1000L;
	}

	public boolean isLoading() {
		return mIsLoading;
	}

	/**
	 * @return empty string until the download has succeeded
	 */
	public String getDownloadVideoPath() {
		return mVideoPath;
	}
}
