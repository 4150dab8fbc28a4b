/*
 * Resolves one recorded clip into a playable video location. It looks up the stream-list service
 * to set host and port on the shared handle, asks that service for the clip's video list, and
 * reads the video URL and time from the reply. A URL whose format check gives MP4 or UNKNOWN is
 * reported as is. Any other format is first downloaded by HttpVideoDownloadTask, whose progress is
 * forwarded and whose local file path then replaces the URL.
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
import com.norvevia.utils.IHttpsUtils;
import com.norvevia.utils.IMp4Utils;
import com.norvevia.utils.Mp4Utils;
import com.norvevia.web.IStreamListHandle;
import com.norvevia.web.StreamListData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadClipsVideoTask extends Task {
	private boolean DEBUG = true;
	private String TAG = DownloadClipsVideoTask.class.getSimpleName();

	private final Activity mActivity;
	private final IViewer mViewer;
	private final IStreamListHandle mStreamListHandle;
	private final ClipsInfo mClipsInfo;
	private final IMp4Utils mMp4Utils;

	/**
	 * Set true in performWork and cleared on every path that posts a result, so isLoading reports
	 * whether a result is still pending.
	 */
	private boolean mIsLoading = false;
	/**
	 * Holds the remote URL after parsing, then the local file path if the video had to be
	 * downloaded; getVideoURL returns whichever was set last.
	 */
	private String mVideoURL = "";
	/**
	 * Raw video_time text, in seconds, from the reply; stays empty until parsing succeeds.
	 */
	private String mVideoTime = "";
	private final IHttpsUtils mHttpsUtils;

	private final C2CRegInfo c2cRegInfo;
	private ServiceInfo mServiceInfo;

	public static final int DOWNLOAD_FAIL = -1;
	public static final int TRANSFER_FAIL = -2;
	public static final int OFFLINE_FAIL = 0;

	public DownloadClipsVideoTask(Activity activity, IViewer viewer, IStreamListHandle streamListHandle, C2CRegInfo c2cRegInfo, ClipsInfo clipsInfo, IHttpsUtils HttpsUtils, IMp4Utils mp4Utils) {
		mActivity = activity;
		mViewer = viewer;
		mStreamListHandle = streamListHandle;
		this.c2cRegInfo = c2cRegInfo;
		mClipsInfo = clipsInfo;
		mHttpsUtils = HttpsUtils;
		mMp4Utils = mp4Utils;
	}

	@Override
	protected void performWork() {
		mIsLoading = true;
		postPreExecute();
		executeFetchServiceInfoTask();
	}

	private void executeFetchServiceInfoTask() {
		final C2CFetchServiceInfoTask c2cTask = new C2CFetchServiceInfoTask(mViewer, new ServiceInfoProtocol("streamlist", c2cRegInfo.getAccount(), true));

		mIsLoading = true;

		c2cTask.execute(new TaskCallback() {
			@Override
			public void onPostExecute(Task task, boolean result) {
				if (result)
					onCSBCSuccess(c2cTask);
				else
					onCSBCFail(c2cTask);
			}

		});
	}

	/**
	 * CSBC成功
	 * 
	 * @param c2cTask
	 */
	private void onCSBCSuccess(C2CFetchServiceInfoTask c2cTask) {
		final ServiceInfoProtocol result = c2cTask.getResult();
		if (DEBUG)
			Log.d(TAG, "executeFetchServiceInfoTask >> result=\n" + result.toString());

		// An empty array ends the task as a failure.
		if (result.getServiceInfoArray().length == 0) {
			onCSBCFail(c2cTask);
			return;
		}
		mServiceInfo = result.getServiceInfoArray()[0];

		if (DEBUG)
			Log.d(TAG, "setHost >> host=\n" + mServiceInfo.getDomain());
		mStreamListHandle.setHost(mServiceInfo.getDomain());

		if (DEBUG)
			Log.d(TAG, "setPort >> result=\n" + mServiceInfo.getPort());
		mStreamListHandle.setPort(mServiceInfo.getPort());

		executeDownloadVideoList();
	}

	/**
	 * CSBC失敗
	 * 
	 * @param c2cTask
	 */
	private void onCSBCFail(C2CFetchServiceInfoTask c2cTask) {
		mIsLoading = false;
		postPostExecute(false, c2cTask.getReason());
	}

	private void executeDownloadVideoList() {
		String token = mServiceInfo.getToken();

		// The clip's own camera account, session id and start time select the video; getDateMillis
		// is turned into whole seconds, for example 90500 becomes 90.
		final SLGetCVREventVideoListTask streamVideoListTask = new SLGetCVREventVideoListTask(mStreamListHandle, StreamListData.forCVREventVideoList(c2cRegInfo.getBranch(), token, c2cRegInfo.getServer(), mClipsInfo.getCamAccount(), mClipsInfo.getSessionId(), mClipsInfo.getDateMillis() / 1000));
		streamVideoListTask.execute(new TaskCallback() {
			@Override
			public void onPostExecute(Task task, boolean result) {
				if (result)
					onDownloadVideoListSuccess(streamVideoListTask);
				else
					onDownloadVideoListFail(streamVideoListTask);
			}

		});
	}

	private void onDownloadVideoListSuccess(SLGetCVREventVideoListTask task) {
		try {
			executeDownloadVideo(task);
		} catch (JSONException e) {
			onParseVideoUrlFail();
		}

	}

	private void onDownloadVideoListFail(SLGetCVREventVideoListTask task) {
		mIsLoading = false;
		postPostExecute(false, task.getReason());
	}

	private String parseVideoUrl(String data) throws JSONException {
		String url = "";
		JSONObject json = new JSONObject(data);
		if (DEBUG)
			Log.d(TAG, "parse >> json=\n" + json.toString(3));

		JSONArray jaContact = json.getJSONArray("list");

		// Each entry overwrites url, so the last entry of "list" wins, and an empty list returns
		// "".
		for (int i = 0; i < jaContact.length(); i++) {

			JSONObject contactItem = jaContact.getJSONObject(i);
			url = contactItem.getString("video_url");
		}
		return url;
	}

	private String parseVideoTime(String data) throws JSONException {
		String time = "";
		JSONObject json = new JSONObject(data);
		if (DEBUG)
			Log.d(TAG, "parse >> json=\n" + json.toString(3));

		JSONArray jaContact = json.getJSONArray("list");

		for (int i = 0; i < jaContact.length(); i++) {

			JSONObject contactItem = jaContact.getJSONObject(i);
			time = contactItem.getString("video_time");
		}
		return time;
	}

	private void executeDownloadVideo(SLGetCVREventVideoListTask task) throws JSONException {
		// Both parsers read the same response body independently, and either one throwing aborts
		// before any format check.
		mVideoURL = parseVideoUrl(task.getResult().getData());
		mVideoTime = parseVideoTime(task.getResult().getData());

		if (DEBUG)
			Log.d(TAG, "parse >> video_url=\n" + mVideoURL);

		if (DEBUG)
			Log.d(TAG, "parse >> video_time=\n" + mVideoTime);

		Mp4Utils.VideoType video_type = mMp4Utils.checkURLFileFormat(mVideoURL);
		// MP4 and UNKNOWN URLs are handed back without downloading; only other formats go through
		// HttpVideoDownloadTask.
		if (video_type == Mp4Utils.VideoType.UNKNOWN || video_type == Mp4Utils.VideoType.MP4) {
			onParseVideoUrlSuccess(mVideoURL);
		} else {
			final HttpVideoDownloadTask videoDownloadTask = new HttpVideoDownloadTask(mActivity, mMp4Utils, mHttpsUtils, mVideoURL);
			videoDownloadTask.execute(new TaskCallback() {

				@Override
				public void onPostExecute(Task task, boolean result) {
					if (result)
						onDownloadVideoSuccess(videoDownloadTask);
					else
						onDownloadVideoFail(videoDownloadTask);
				}

				@Override
				public void onUpdateExecute(Task task, int rate) {
					// Download progress is passed straight through to this task's listener.
					postUpdateExecute(rate);
				}

			});
		}
	}

	private void onParseVideoUrlFail() {
		mIsLoading = false;
		postPostExecute(false, 404);
	}

	private void onParseVideoUrlSuccess(String url) {
		mIsLoading = false;
		mVideoURL = url;
		// 200 is posted as the reason here because no download task produced one.
		postPostExecute(true, 200);
	}

	private void onDownloadVideoSuccess(HttpVideoDownloadTask task) {
		mIsLoading = false;
		mVideoURL = task.getDownloadVideoPath();
		postPostExecute(true, task.getReason());
	}

	private void onDownloadVideoFail(HttpVideoDownloadTask task) {
		mIsLoading = false;
		postPostExecute(false, task.getReason());
	}

	public String getVideoURL() {
		return mVideoURL;
	}

	public long getVideoTime() {
		// video_time holds seconds, so "120" gives 120000 ms; an empty value falls back to the
		// current time, and text that is not a whole number makes Long.parseLong throw
		// NumberFormatException.
		return TextUtils.isEmpty(mVideoTime) ? System.currentTimeMillis() : Long.parseLong(mVideoTime) * 1000;
	}

	public boolean isLoading() {
		return mIsLoading;
	}
}
