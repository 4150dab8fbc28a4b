/*
 * Runs a camera session screen as a retained fragment that reads peer info and a battery-tips flag
 * from its arguments. It creates one StreamingHandler with the microphone off, playback unmuted
 * and the headset off, and passes that same handler to a video child and a toolbar child. It adds
 * those children only on a fresh start. A click on the video display is forwarded to the toolbar
 * to show or hide it. When the screen pauses or stops for a reason other than a configuration
 * change, it saves the latest frame as a JPEG thumbnail and then releases the handler.
 */
package com.norvevia.app.controller.session;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.govideo.govideo.R;
import com.norvevia.app.AppUtils;
import com.norvevia.app.MainApplication;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.c2c.extension.media.StreamingHandler;
import com.norvevia.utils.BitmapUtils;

import java.io.File;

import junit.framework.Assert;

public class SessionController extends Fragment {
	private static final String TAG = SessionController.class.getSimpleName();
	private static final boolean DEBUG = true;

	private StreamingHandler mStreamingHandler = null;
	private PeerInfo mPeerInfo = null;
	private boolean mIsBatteryTipsOn = false;

	private SessionVideoController mSessionVideoController = null;
	private SessionToolBarController mSessionToolBarController = null;

	/**
	 * onCreate reads the values back under the same "PeerInfo" and "BatteryTips" keys and asserts
	 * the peer is present, so build instances here rather than with the bare constructor.
	 */
	public static SessionController newInstance(PeerInfo bellinfo, boolean isBatteryTipsOn) {
		SessionController f = new SessionController();
		Bundle args = new Bundle();
		args.putParcelable("PeerInfo", bellinfo);
		args.putBoolean("BatteryTips", isBatteryTipsOn);
		f.setArguments(args);
		return f;
	}

	public SessionController() {
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DEBUG) {
			Log.d(TAG, "onCreate savedInstanceState=" + savedInstanceState);
		}

		// Retaining keeps the handler and both child controllers alive across rotation, which is
		// why onPause and onStop return early while configurations change.
		setRetainInstance(true);

		mPeerInfo = getArguments().getParcelable("PeerInfo");
		Assert.assertNotNull(mPeerInfo);

		// getBoolean yields false when the key is absent.
		mIsBatteryTipsOn = getArguments().getBoolean("BatteryTips");
		Assert.assertNotNull(mIsBatteryTipsOn);

		// The application context outlives activity recreation, matching the lifetime of this
		// retained fragment.
		mStreamingHandler = new StreamingHandler(getActivity().getApplicationContext());

        // set the default audio status
        mStreamingHandler.setAudioMicrophoneOn(false);
        mStreamingHandler.setAudioPlaybackMute(false);
        mStreamingHandler.setAudioHeadsetOn(false);
    }

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (DEBUG) {
			Log.d(TAG, "onCreateView savedInstanceState=" + savedInstanceState);
		}
		return inflater.inflate(R.layout.controller_session, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (DEBUG) {
			Log.d(TAG, "onActivityCreated savedInstanceState=" + savedInstanceState);
		}

		// Child fragments are only added on a fresh start, not when restored
		if (savedInstanceState == null) {
			addFragments();
		}
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause");

		super.onPause();

		// A rotation pauses the fragment too; the stream keeps running for the recreated activity,
		// so no thumbnail is taken then.
		if (getActivity().isChangingConfigurations()) {
			Log.d(TAG, "onPause isChangingConfigurations");
			return;
		}

		// getLatestImage may return null, which saveThumbnail ignores.
		saveThumbnail(mStreamingHandler.getLatestImage());
	}

	@Override
	public void onStop() {
		super.onStop();

		if (getActivity().isChangingConfigurations()) {
			Log.d(TAG, "onStop isChangingConfigurations");
			return;
		}

		// The handler is released only on a real stop; after release it is not recreated by this
		// fragment.
		mStreamingHandler.release();
	}

	/**
	 * Writes the frame into the app's private files directory under a name derived from the peer
	 * ID, at JPEG quality 100. The bitmap is recycled afterwards, so the caller must not use it
	 * again. Removing the cache entry keyed by the file's absolute path makes the next load read
	 * the new file.
	 */
	private void saveThumbnail(Bitmap bitmap) {
		if (bitmap != null) {
			String fileName = AppUtils.getCameraThumbnailFileName(mPeerInfo.getPeerId());
			Log.d(TAG, "saveThumbnail >> output fileName=" + fileName);

			File file = getActivity().getApplicationContext().getFileStreamPath(fileName);

			boolean result = BitmapUtils.save(file, bitmap, Bitmap.CompressFormat.JPEG, 100);
			Log.d(TAG, "saveThumbnail >> output result=" + result);

			bitmap.recycle();

			MainApplication.getBitmapCache().remove(file.getAbsolutePath());
		}
	}

	private void addFragments() {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// The children go into the activity's fragment manager, in containers inside this
		// fragment's layout. Those containers exist by now because onCreateView runs before
		// onActivityCreated.
		fragmentTransaction.add(R.id.controller_session_video, getSessionVideoController());
		fragmentTransaction.add(R.id.controller_session_bar, getSessionToolBarController());
		fragmentTransaction.commit();
	}

	/**
	 * Created lazily once and shared with the toolbar through the listener; both children receive
	 * the same StreamingHandler.
	 */
	private SessionVideoController getSessionVideoController() {
		if (mSessionVideoController == null) {
			mSessionVideoController = new SessionVideoController();
			mSessionVideoController.initialize(mPeerInfo, mStreamingHandler, mIsBatteryTipsOn);
			mSessionVideoController.setListener(new SessionVideoController.Listener() {
				@Override
				public void onSessionVideoController_displayClicked(boolean isShow) {
					// This may create the toolbar controller if it does not exist yet, so the
					// listener works regardless of creation order.
					getSessionToolBarController().showSessionToolbar(isShow);
				}
			});
		}
		return mSessionVideoController;
	}

	private SessionToolBarController getSessionToolBarController() {
		if (mSessionToolBarController == null) {
			mSessionToolBarController = new SessionToolBarController();
			mSessionToolBarController.initialize(mPeerInfo, mStreamingHandler);
		}
		return mSessionToolBarController;
	}

	/**
	 * Calling this before addFragments creates the video controller early; the same instance is
	 * reused when it is added later.
	 */
	public boolean isShowBatteryTipsOn() {
		return getSessionVideoController().isShowBatteryTipsOn();
	}
}
