/*
 * Loads one page of recorded event clips for a camera through three chained asynchronous tasks,
 * each started from the callback of the one before. A camera-space download supplies the time
 * zone. A service lookup supplies the stream-list host, port and token. The event-list request
 * then fills the clip array and the page and event counts. Failure paths end with
 * postPostExecute(false, reason), while success posts true with the list task's reason; the
 * getters return their initial field values until the matching step has run.
 */
package com.norvevia.app.task;

import android.text.TextUtils;
import android.util.Log;

import com.norvevia.app.data.CameraInfo;
import com.norvevia.app.data.CameraSpace;
import com.norvevia.app.data.ClipsInfo;
import com.norvevia.c2c.extension.IViewer;
import com.norvevia.c2c.extension.data.ServiceInfo;
import com.norvevia.c2c.extension.data.ServiceInfoProtocol;
import com.norvevia.c2c.extension.task.C2CFetchServiceInfoTask;
import com.norvevia.task.Task;
import com.norvevia.task.TaskCallback;
import com.norvevia.web.EACData;
import com.norvevia.web.IEACHandle;
import com.norvevia.web.IStreamListHandle;
import com.norvevia.web.StreamListData;

import java.util.TimeZone;

public class DownloadClipsListTask extends Task {
	private boolean DEBUG = true;
	private String TAG = DownloadClipsListTask.class.getSimpleName();

	private final IEACHandle eacHandle;
	private final IViewer viewer;
	private final IStreamListHandle sLHandle;

	private final String eacProxy;
	private final String appRegAccount;
	private final CameraInfo cameraInfo;
	/**
	 * Starts as the caller's time zone and is replaced only when the camera-space response parses,
	 * so a missing or unparseable response leaves the caller's value in place.
	 */
	private TimeZone timeZone;
	private final String appBranch;
	private final String server;

	private final String c2cAccount;
	private ServiceInfo serviceInfo;

	private ClipsInfo[] clipsInfo;
	private final int pageLimit;
	private final int nowPage;
	private final long startTimeMillis;
	private final long endTimeMillis;
	/**
	 * Stays -1, as does eventCount, until the event-list request succeeds, so -1 tells a caller
	 * that no page data was received.
	 */
	private int pageCount = -1;
	private int eventCount = -1;

	public DownloadClipsListTask(final IEACHandle eacHandle, final IViewer viewer, IStreamListHandle sLHandle, final CameraInfo cameraInfo,
			final TimeZone timeZone, final String appRegAccount, final String appBranch, final String server, final String c2cAccount,
			final String eacProxy, final int pageLimit, final int nowPage, final long startTimeMillis, final long endTimeMillis) {

		this.eacHandle = eacHandle;
		this.viewer = viewer;
		this.sLHandle = sLHandle;

		this.cameraInfo = cameraInfo;
		this.timeZone = timeZone;

		this.appRegAccount = appRegAccount;
		this.appBranch = appBranch;
		this.server = server;
		this.c2cAccount = c2cAccount;
		this.eacProxy = eacProxy;

		this.pageLimit = pageLimit;
		this.nowPage = nowPage;
		this.startTimeMillis = startTimeMillis;
		this.endTimeMillis = endTimeMillis;
	}

	@Override
	protected void performWork() {
		// Pre-execute is posted once here, and each path below ends in a single postPostExecute
		// call.
		postPreExecute();
		executeEACCamSpaceDownloadTask();
	}

	private void executeEACCamSpaceDownloadTask() {
		Log.e(TAG, "executeEACCamSpaceDownloadTask");
		final EACCamSpaceDownloadTask camSpaceDownloadTask = new EACCamSpaceDownloadTask(eacHandle, EACData.forCamSpaceDownload(eacProxy, appRegAccount, cameraInfo.getPeerId()));
		camSpaceDownloadTask.execute(new TaskCallback() {
			@Override
			public void onPreExecute(Task task) {
			}

			@Override
			public void onPostExecute(Task task, boolean result) {
				// Only reason 403 stops the chain; any other outcome, including a false result,
				// continues to the time-zone step and the service lookup.
				if (task.getReason() != 403) {
					onDownloadTimeZoneSuccess(camSpaceDownloadTask);
				} else
					onDownloadTimeZoneResponse403(camSpaceDownloadTask);
			}
		});
	}

	/**
	 * 下載時區成功
	 * 
	 * @param task
	 */
	private void onDownloadTimeZoneSuccess(EACCamSpaceDownloadTask task) {
		Log.e(TAG, "onDownloadTimeZoneSuccess");
		setTimeZone(task);
		executeFetchServiceInfoTask();
	}

	/**
	 * 下載時區失敗
	 * 
	 * @param task
	 */
	private void onDownloadTimeZoneResponse403(EACCamSpaceDownloadTask task) {
		postPostExecute(false, task.getReason());
	}

	/**
	 * 獲取雲空間時區
	 * 
	 * @param task
	 */
	private void setTimeZone(EACCamSpaceDownloadTask task) {
		// An empty body keeps the current time zone; a body that CameraSpace.parseJson rejects
		// with IllegalArgumentException is only logged, so the clip list still loads.
		if (!TextUtils.isEmpty(task.getResult().getData())) {
			try {
				CameraSpace cameraSpace = CameraSpace.parseJson(task.getResult().getData());
				timeZone = cameraSpace.getTimeZone();
			} catch (IllegalArgumentException e) {
				Log.d(TAG, "Get CameraSpace Error : " + e.getMessage());
			}
		}
	}

	private void executeFetchServiceInfoTask() {
		if (DEBUG)
			Log.d(TAG, "executeFetchServiceInfoTask >> c2cAccount=" + c2cAccount);
		// Asks the c2c service for the "streamlist" entries of c2cAccount; the domain, port and
		// token it returns are what let the event-list request reach its server.
		final C2CFetchServiceInfoTask c2cTask = new C2CFetchServiceInfoTask(viewer, new ServiceInfoProtocol("streamlist", c2cAccount, true));
		c2cTask.execute(new TaskCallback() {
			@Override
			public void onPreExecute(Task task) {
			}

			@Override
			public void onPostExecute(Task task, boolean result) {
				if (result)
					onCSBCSuccess(c2cTask);
				else
					onCSBCFailure(c2cTask);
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

		// Only the first service entry is used. Its domain and port must be set on sLHandle before
		// executeDownloadStreamListTask, which sends the request through that handle.
		// An empty array ends the task as a failure.
		if (result.getServiceInfoArray().length == 0) {
			onCSBCFailure(c2cTask);
			return;
		}
		serviceInfo = result.getServiceInfoArray()[0];

		if (DEBUG)
			Log.d(TAG, "setHost >> host=\n" + serviceInfo.getDomain());
		sLHandle.setHost(serviceInfo.getDomain());

		if (DEBUG)
			Log.d(TAG, "setPort >> result=\n" + serviceInfo.getPort());
		sLHandle.setPort(serviceInfo.getPort());

		executeDownloadStreamListTask(serviceInfo);
	}

	/**
	 * CSBC失敗
	 * 
	 * @param c2cTask
	 */
	private void onCSBCFailure(C2CFetchServiceInfoTask c2cTask) {
		postPostExecute(false, c2cTask.getReason());
	}

	private void executeDownloadStreamListTask(final ServiceInfo serviceInfo) {

		if (DEBUG)
			Log.d(TAG, "executeDownloadStreamList >> input branch=" + appBranch);
		if (DEBUG)
			Log.d(TAG, "executeDownloadStreamList >> input token='" + (TextUtils.isEmpty(serviceInfo.getToken()) ? "" : "***") + "'");
		if (DEBUG)
			Log.d(TAG, "executeDownloadStreamList >> input domain='" + server + "'");
		if (DEBUG)
			Log.d(TAG, "executeDownloadStreamList >> input camAccount='" + cameraInfo.getSimplePeerId() + "'");
		if (DEBUG)
			Log.d(TAG, "executeDownloadStreamList >> input startTimeMillis=" + startTimeMillis);
		if (DEBUG)
			Log.d(TAG, "executeDownloadStreamList >> input endTimeMillis=" + endTimeMillis);

		// The request takes seconds, so both millisecond bounds are divided by 1000 with integer
		// truncation, for example 90500 ms becomes 90 s; pageLimit and nowPage pass through
		// unchanged to select the page.
		final SLGetCVREventListTask streamListTask = new SLGetCVREventListTask(sLHandle, StreamListData.forCVREventList(appBranch, serviceInfo.getToken(), server,
				cameraInfo.getSimplePeerId(), pageLimit, startTimeMillis / 1000, endTimeMillis / 1000, nowPage));
		streamListTask.execute(new TaskCallback() {
			@Override
			public void onPreExecute(Task task) {
			}

			@Override
			public void onPostExecute(Task task, boolean result) {
				if (DEBUG)
					Log.d(TAG, "executeDownloadStreamList >> onPostExecute success=" + result);
				if (DEBUG)
					Log.d(TAG, "executeDownloadStreamList >> onPostExecute errorCode=" + task.getReason());

				if (result)
					onDownloadStreamListSuccess(streamListTask);
				else
					onDownloadStreamListFail(streamListTask);
			}

		});
	}

	private void onDownloadStreamListSuccess(SLGetCVREventListTask streamListTask) {
		// Clips, page count and event count all come from the same successful result and are set
		// before postPostExecute, so a callback reading the getters sees them.
		clipsInfo = ClipsInfo.parse(streamListTask.getResult().getData());
		pageCount = streamListTask.getResult().getPageCount();
		eventCount = streamListTask.getResult().getEventCount();
		postPostExecute(true, streamListTask.getReason());
	}

	private void onDownloadStreamListFail(SLGetCVREventListTask streamListTask) {
		postPostExecute(false, streamListTask.getReason());
	}

	/**
	 * Returns the camera-space time zone when one was parsed, otherwise the one given to the
	 * constructor.
	 */
	public TimeZone getTimeZone() {
		return timeZone;
	}

	/**
	 * Holds the first entry of the service lookup, or null when the lookup failed or returned no
	 * entries.
	 */
	public ServiceInfo getServiceInfo() {
		return serviceInfo;
	}

	public ClipsInfo[] getClips() {
		return clipsInfo;
	}

	public int getEventCount() {
		return eventCount;
	}

	public int getPageCount() {
		return pageCount;
	}
}
