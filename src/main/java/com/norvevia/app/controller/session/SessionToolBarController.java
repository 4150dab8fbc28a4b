/*
 * Drives the session toolbar: snapshot, recording with a per-second counter, speaker mute, remote
 * microphone, camera flip and close. The fragment is retained and must receive its peer and
 * StreamingHandler through initialize() before onCreate. On a fresh start it registers a receiver
 * for "UPDATE_ACTION" and queries the camera's flip status. Remote commands run as tasks, and
 * their results are reported to static callbacks that every instance shares. The user's speaker
 * choice is kept in a field so it can be restored after the microphone has forced the speaker off.
 */
package com.norvevia.app.controller.session;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.govideo.govideo.R;
import com.norvevia.app.AppStrings;
import com.norvevia.app.AppUtils;
import com.norvevia.app.MainApplication;
import com.norvevia.app.data.CameraConfig;
import com.norvevia.app.fragments.session.SessionToolBarFragment;
import com.norvevia.app.task.ProgressDialogTask;
import com.norvevia.c2c.extension.IViewer;
import com.norvevia.c2c.extension.data.DeviceSupport;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.c2c.extension.media.StreamingHandler;
import com.norvevia.c2c.extension.task.C2CFlipTask;
import com.norvevia.c2c.extension.task.C2CRemotePlaybackTask;
import com.norvevia.common.Paths;
import com.norvevia.task.Task;
import com.norvevia.task.TaskCallback;
import com.norvevia.ui.CustomDialog;
import com.norvevia.utils.FileUtils;
import com.norvevia.utils.ThreadUtils;

import java.io.File;

import junit.framework.Assert;

public class SessionToolBarController extends SessionToolBarFragment {
	private static final String TAG = SessionToolBarController.class.getSimpleName();
	private static final boolean DEBUG = true;

	private PeerInfo mPeerInfo = null;
	private StreamingHandler mStreamingHandler = null;
	private File mRecordingFile = null;
	private long mStartRecordTime = 0;
	private Thread mCounterThread = null;
	private Task mProgressTask = null;
	/**
	 * Static, so one registration serves every instance, and each setter call replaces the
	 * previous callback.
	 */
	private static TaskCallback mTaskCallback = null;
	private static TaskCallback mGetFlipStatusCallback = null;

	private UpdateToolbarReceiver mUpdateToolbarReceiver = new UpdateToolbarReceiver();

	// Flip
	private int mNextFlipCommand = 2;
	private Task mGetFlipModeTask = null;

	/**
	 * This is the user's last speaker choice. It stays separate from the button so it survives the
	 * microphone forcing the speaker off.
	 */
	private boolean speakerState = true;

	public static void setTaskCallback(TaskCallback taskCallback) {
		mTaskCallback = taskCallback;
	}

	public static void setGetFlipStatusCallback(TaskCallback getFlipStatusCallback) {
		Log.d(TAG, "setGetFlipStatusCallback");
		mGetFlipStatusCallback = getFlipStatusCallback;
	}

	/**
	 * Must run before the fragment is created, because onCreate asserts both values are non-null.
	 */
	public void initialize(PeerInfo bellinfo, StreamingHandler streamingHandler) {
		mPeerInfo = bellinfo;
		mStreamingHandler = streamingHandler;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DEBUG) {
			Log.d(TAG, "onCreate savedInstanceState=" + savedInstanceState);
			Log.d(TAG, "onCreate >> mUpdateToolbarReceiver=" + mUpdateToolbarReceiver);
		}

		setRetainInstance(true);

		Assert.assertNotNull(mPeerInfo);
		Assert.assertNotNull(mStreamingHandler);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (DEBUG) {
			Log.d(TAG, "onViewCreated savedInstanceState=" + savedInstanceState);
		}

		// The button starts selected, matching speakerState's initial true and the unmuted
		// playback the handler's creator sets.
		setSpeakerButtonSelected(true);
		if (DEBUG) {
			Log.d(TAG, "onViewCreated hasDeviceSupport=" + hasDeviceSupport());
		}
		if (hasDeviceSupport()) {
			showToolbarFunction();
		}
	}

	private boolean hasDeviceSupport() {
		// Reads the stored config for this peer on each call; the result is not cached.
		CameraConfig cameraConfig = MainApplication.getCameraPreferences().loadCameraConfig(mPeerInfo.getPeerId());
		return cameraConfig.hasDeviceSupport();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Only the most recent progress task is held, so an earlier task replaced by a later click
		// is not cancelled here.
		if (mProgressTask != null) {
			mProgressTask.cancel();
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (DEBUG) {
			Log.d(TAG, "onActivityCreated >> savedInstanceState=" + savedInstanceState);
		}

		// Registration happens only on a fresh start with the application context. It is paired
		// with the single unregister in onDestroy, which a retained fragment reaches only when it
		// really ends.
		if (savedInstanceState == null) {
			if (DEBUG) {
				Log.d(TAG, "onActivityCreated >> registerReceiver mUpdateToolbarReceiver=" + mUpdateToolbarReceiver);
			}
			getContext().getApplicationContext().registerReceiver(mUpdateToolbarReceiver,
					new IntentFilter("UPDATE_ACTION"));

			executeGetFlipModeTask();
		}
	}

	@Override
	public void onStop() {
		if (DEBUG) {
			Log.d(TAG, "onStop");
		}

		super.onStop();

		// The flip query is cancelled on every stop, including configuration changes.
		if (mGetFlipModeTask != null) {
			mGetFlipModeTask.cancel();
		}

		if (getActivity().isChangingConfigurations()) {
			Log.d(TAG, "onStop isChangingConfigurations");
			return;
		}

		// The counter thread and file bookkeeping are handled here. The stream itself is released
		// by SessionController.onStop.
		StopCountRecordTimer();

		if (mRecordingFile != null) {
			Paths.mediaScan(getActivity().getApplicationContext(), mRecordingFile);
			toastFileSaved(mRecordingFile);

			mRecordingFile = null;
		}
	}

	@Override
	public void onDestroy() {
		if (DEBUG) {
			Log.d(TAG, "onDestroy mUpdateToolbarReceiver=" + mUpdateToolbarReceiver);
		}
		getContext().getApplicationContext().unregisterReceiver(mUpdateToolbarReceiver);

		super.onDestroy();
	}

	private IViewer getViewer() {
		return MainApplication.getViewer();
	}

	@Override
	protected void onClickClosed() {
		Log.d(TAG, "onClickClosed");

		// The connection is torn down before the activity finishes, so the peer is released even
		// if the activity goes away first.
		getViewer().terminateConnection(mPeerInfo);

		getActivity().finish();
	}

	@Override
	protected void onClickSnapshot() {
		Log.d(TAG, "onClickSnapshot");

		// Snapshots are named from the current time and stored under a per-peer directory. A false
		// result leaves no file to scan or announce.
		String fileName = FileUtils.getFormattedName("snapshot", "jpg", System.currentTimeMillis());
		File appDir = Paths.getSnapshotDirectory(getActivity().getApplicationContext(), R.string.app_name,
				mPeerInfo.getSimplePeerId());
		File imageFile = new File(appDir, fileName);
		boolean result = mStreamingHandler.snapshot(imageFile);

		if (result) {
			Paths.mediaScan(getActivity().getApplicationContext(), imageFile);
			toastFileSaved(imageFile);
		} else {
			Log.d(TAG, "onClickSnapshot >> snapshot bitmap is unavailable.");
		}

		Log.d(TAG, "onClickSnapshot end");
	}

	@Override
	protected void onClickRecord(boolean isSelected) {
		Log.d(TAG, "onClickRecord");

		if (isSelected) {
			String fileName = FileUtils.getFormattedName("video", "mp4", System.currentTimeMillis());
			File appDir = Paths.getRecordingDirectory(getActivity().getApplicationContext(), R.string.app_name,
					mPeerInfo.getSimplePeerId());
			// The file is kept so that stopping, or onStop, can scan and announce it. The stop
			// branch therefore expects an earlier start to have set it.
			mRecordingFile = new File(appDir, fileName);
			mStreamingHandler.startRecording(mRecordingFile);
		} else {
			mStreamingHandler.stopRecording();

			Paths.mediaScan(getActivity().getApplicationContext(), mRecordingFile);
			toastFileSaved(mRecordingFile);

			mRecordingFile = null;
		}

		enableRecordTime(isSelected);
	}

	@Override
	protected void onClickSpeaker(boolean isSelected) {
		Log.d(TAG, "onClickSpeaker");
        speakerState = isSelected;
		setSpeakerAction(speakerState);
	}

	@Override
	protected void onClickFlip() {
		Log.d(TAG, "onClickFlip");
		executeC2CFlipCommandTask();
	}

	@Override
	protected void onClickMicrophone(boolean isSelected) {
		Log.d(TAG, "onClickMicrophone = "+isSelected);
		executeC2CRemotePlaybackTask(isSelected);
	}

	private void setSpeakerAction(boolean speakerState){
        if(mStreamingHandler != null){
            // Speaker on gives playback unmuted and headset off. Speaker off gives playback muted
            // and headset on.
            mStreamingHandler.setAudioPlaybackMute(!speakerState);
            mStreamingHandler.setAudioHeadsetOn(speakerState?false: true);
        }
	}

    private void setSpeakerState(boolean state){
		setSpeakerBtnState(state);
        setSpeakerAction(state);
    }

	/**
	 * Callers pass 100 together with disabling and 255 together with enabling.
	 */
	private void setSpeakerClickable(boolean state, int value){
		setSpeakerBtnDisableOrEnable(state);
		setSpeakerBtnAlpha(value);
	}

	private void enableRecordTime(boolean isRecording) {
		if (isRecording) {
			mStartRecordTime =System.currentTimeMillis();
            getVideoRecordingCounterTextView().setVisibility(View.VISIBLE);
            getVideoRecordingCounterTextView().setText(AppUtils.calculateRecordTime(0));
            StartCountRecordTimer();
        } else {
            getVideoRecordingCounterTextView().setVisibility(View.INVISIBLE);
			StopCountRecordTimer();
        }
	}

    /**
     * A background loop sleeps one second, then posts a UI update that recomputes elapsed time
     * from mStartRecordTime. Ticks are skipped while the fragment has no activity. The loop ends
     * when interrupted, either while sleeping or at the flag check.
     */
    private void StartCountRecordTimer(){
        mCounterThread = ThreadUtils.run(new Runnable() {
            @Override
            public void run() {

				// This outer value is computed once and only logged; the displayed time comes from
				// the inner recomputation.
				int session_time = AppUtils.getSessionTimeInINT(mStartRecordTime);
				Log.d(TAG, "StartCountRecordTimer>>>>> start session_time = " + session_time);
				Log.d(TAG, "mCounterThread start.");
				try {
                    while (!Thread.interrupted()) {
						Log.d(TAG, "StartCountRecordTimer>>>>> start session_time = " + session_time);
                        Thread.sleep(1000);
                        final Activity activity = getActivity();
                        if (activity == null) {
                            continue;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
								int session_time = AppUtils.getSessionTimeInINT(mStartRecordTime);
								getVideoRecordingCounterTextView().setText(AppUtils.calculateRecordTime(session_time));
                            }
                        });
                    }
                } catch (InterruptedException e) {
                }
				Log.d(TAG, "mCounterThread end.");
            }
        });
    }

    /**
     * Interrupting ends the loop. Clearing the field makes repeated calls, such as from onStop
     * after a stop click, do nothing.
     */
    private void StopCountRecordTimer(){
        if(mCounterThread != null) {
            mCounterThread.interrupt();
            mCounterThread = null;
        }
    }

	private void toggleMicrophoneButton() {
		getMicrophoneButton().setSelected(!getMicrophoneButton().isSelected());
	}

	private void setSpeakerButtonSelected(boolean isSelected) {
		getSpeakerButton().setSelected(isSelected);
	}

	private void executeC2CRemotePlaybackTask(boolean isEnable) {
		// true maps to 1 and false to 0. On success the task reports the mode back through
		// getReason.
		int playbackMode = isEnable == true ? 1 : 0;
		C2CRemotePlaybackTask task = new C2CRemotePlaybackTask(getViewer(), mPeerInfo, playbackMode);
		mProgressTask = new ProgressDialogTask(getActivity(), task, R.string.setting_dot3);
		mProgressTask.execute(new TaskCallback() {
			@Override
			public void onPreExecute(Task task) {
				if(mTaskCallback != null) {
					Log.d(TAG, "executeC2CRemotePlaybackTask >> mTaskCallback.onPreExecute");
					mTaskCallback.onPreExecute(task);
				}
			}

			@Override
			public void onPostExecute(Task task, boolean result) {
			    // Get Remote Playback On/Off.
				int mode = task.getReason();

				if (result == true) {

				    // Set microphone local status.
					boolean openMicrophone = mode == 1;
                    if (mStreamingHandler != null) {
                        mStreamingHandler.setAudioMicrophoneOn(openMicrophone);
                    }

					// Microphone on: speaker is muted and disabled
					if(mode == 1){
						// With the microphone on, the speaker is dimmed, disabled and forced off,
						// but speakerState is left alone so it can be restored later.
						setSpeakerClickable(false, 100);
						setSpeakerState(false);
					}
					// Microphone off: speaker is enabled with its last state
					else{
						setSpeakerClickable(true, 255);
						// With the microphone off, the speaker is re-enabled and returned to the
						// user's choice. For example, a speaker the user had turned off stays
						// muted.
						setSpeakerState(speakerState);
					}

				} else { // Failure case
					// Display Error.
					showSetFailureDialog(task.getReason());

					// Remote Playback status restore.
					toggleMicrophoneButton();

					// SpeakerMute status restore when changing to set remote playback to on.
					if(mode == 1) {
					    setSpeakerState(speakerState);
					}
				}

				if(mTaskCallback != null) {
					Log.d(TAG, "executeC2CRemotePlaybackTask >> mTaskCallback.onPostExecute");
					mTaskCallback.onPostExecute(task, result);
				}
			}
		});
	}

	private void toastFileSaved(File file) {
		Toast.makeText(getActivity(), "File saved at:\n" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
	}

	private void showSetFailureDialog(int errorCode) {
		String value=AppStrings.error(errorCode);
		CustomDialog customDialog = CustomDialog.newInstance(getActivity(),
				"" + value,
				getResources().getString(R.string.ok),
				"");
		customDialog.setDialogObserver(new CustomDialog.DialogObserver() {
			@Override
			public void onPositiveButtonClick() {
			}

			@Override
			public void onNegativeButtonClick() {
			}
		});
		customDialog.show(getFragmentManager(), "customDialog");
	}

	private void executeC2CFlipCommandTask() {
		// Sends the stored command. Only a successful result updates it from the reported status,
		// so a failed flip retries the same command next time.
		C2CFlipTask task = new C2CFlipTask(getViewer(), mPeerInfo, mNextFlipCommand);
		mProgressTask = new ProgressDialogTask(getActivity(), task, R.string.flipping_dot3);
		mProgressTask.execute(new TaskCallback() {
			@Override
			public void onPreExecute(Task task) {
				if(mTaskCallback != null) {
					Log.d(TAG, "executeC2CRemotePlaybackTask >> mTaskCallback.onPreExecute");
					mTaskCallback.onPreExecute(task);
				}
			}

			@Override
			public void onPostExecute(Task task, boolean result) {
				if (result) {
					final int flipStatus = task.getReason();
					changeNextFlipCommand(flipStatus);
				}

				if(mTaskCallback != null) {
					Log.d(TAG, "executeC2CRemotePlaybackTask >> mTaskCallback.onPostExecute");
					mTaskCallback.onPostExecute(task, result);
				}
			}
		});
	}

	// Command 0 queries the current flip status
	private void executeGetFlipModeTask() {
		Log.d(TAG, "executeGetFlipModeTask mGetFlipStatusCallback=" + mGetFlipStatusCallback);
		// Command 0 runs without a progress dialog and reports to its own static callback. The
		// task is stored so onStop can cancel it.
		C2CFlipTask task = new C2CFlipTask(getViewer(), mPeerInfo, 0);
		mGetFlipModeTask = task;
		task.execute(new TaskCallback() {
			@Override
			public void onPreExecute(Task task) {
				if (mGetFlipStatusCallback != null) {
					Log.d(TAG, "executeGetFlipModeTask >> mGetFlipStatusCallback.onPreExecute");
					mGetFlipStatusCallback.onPreExecute(task);
				}
			}

			@Override
			public void onPostExecute(Task task, boolean result) {
				if (result) {
					final int flipStatus = task.getReason();
					changeNextFlipCommand(flipStatus);
				} else {
					Log.d(TAG, "executeGetFlipModeTask >> failure. reason=" + task.getReason());
				}

				if (mGetFlipStatusCallback != null) {
					Log.d(TAG, "executeGetFlipModeTask >> mGetFlipStatusCallback.onPostExecute");
					mGetFlipStatusCallback.onPostExecute(task, result);
				}
			}
		});
	}

	// Use the analyse result, set the next command
	private void changeNextFlipCommand(int flipStatus) {
		// For example, status 1 gives next command 2, status 2 gives 1, and any other value, such
		// as 0, gives 2.
		switch (flipStatus) {
			case 1:
				mNextFlipCommand = 2;
				break;
			case 2:
				mNextFlipCommand = 1;
				break;
			default:
				mNextFlipCommand = 2;
				break;
		}

		if (DEBUG) {
			Log.d(TAG, "flipStatus=" + flipStatus + " nextCommand=" + mNextFlipCommand);
		}
	}

	/**
	 * Shows the function container and hides the microphone button when there is no device support
	 * or the camera lacks a speaker. This method never makes that button visible again.
	 */
	public void showToolbarFunction() {
		Log.d(TAG, "showToolbarFunction");
		CameraConfig cameraConfig = MainApplication.getCameraPreferences().loadCameraConfig(mPeerInfo.getPeerId());
		getToolbarContainer().setVisibility(View.VISIBLE);
		if (!cameraConfig.hasDeviceSupport()) {
			Log.d(TAG, "showToolbarFunction >> has no DeviceSupport");
			getMicrophoneButton().setVisibility(View.INVISIBLE);
		} else {
			DeviceSupport deviceSupport = cameraConfig.getDeviceSupport();
			if (!deviceSupport.hasSpeaker()) {
									Log.d(TAG, "showToolbarFunction >> Camera has no speaker.");
				getMicrophoneButton().setVisibility(View.INVISIBLE);
			}
		}
	}

	public void showSessionToolbar(boolean show) {
		// Toggles the toolbar itself, separately from the function container that
		// showToolbarFunction controls.
		showToolbar(show);
	}

	public boolean isToolBarFunctionShown() {
		return getToolbarContainer().getVisibility() == View.VISIBLE;
	}

	public boolean isToolBarShown() {
		return getToolbar().getVisibility() == View.VISIBLE;
	}

	private class UpdateToolbarReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Once the functions are visible, broadcasts are ignored. Otherwise the stored config
			// is reloaded, so the toolbar can appear even if hasDeviceSupport was false in
			// onViewCreated.
			if(isToolBarFunctionShown()){
				Log.d(TAG, "UpdateToolbarReceiver onReceive >> toolbar is shown, ignore this broadcast.");
			} else {
					showToolbarFunction();
			}
		}
	}
}
