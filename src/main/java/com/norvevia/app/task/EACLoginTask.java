/*
 * Runs IEACHandle.login with the given EACData; EACTask turns state 200 into success and any other
 * state into a failure carrying that state.
 */
package com.norvevia.app.task;

import com.norvevia.web.EACData;
import com.norvevia.web.EACInfo;
import com.norvevia.web.IEACHandle;

public class EACLoginTask extends EACTask {
	private final boolean DEBUG = false;
	private final String TAG = EACLoginTask.class.getSimpleName();
	
	/**
	 * Failure reasons callers can compare with the state EACTask posts.
	 */
	public interface Reason {
		int IDENTITY_VERIFICATION_FAILED = 403;
		int UNVERIFIED_ACCOUNT = 405;
		int DEVICE_REACHED_LIMIT = 406;
	}

	public EACLoginTask(IEACHandle EACHandler, EACData eacData) {
		super(EACHandler, eacData);
	}

	@Override
	protected EACInfo doInBackground(IEACHandle eacHandle, EACData eacData) {
		return eacHandle.login(eacData);
	}
}
