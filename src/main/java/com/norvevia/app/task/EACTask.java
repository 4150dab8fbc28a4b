/*
 * Base for single-call EAC tasks: each subclass makes one IEACHandle call in doInBackground, and
 * postResult maps the returned state, posting success with reason 200 for state 200 and failure
 * with the state itself as the reason otherwise.
 */
package com.norvevia.app.task;

import com.norvevia.web.EACData;
import com.norvevia.web.EACInfo;
import com.norvevia.web.IEACHandle;

abstract class EACTask extends WebTask<IEACHandle, EACData, EACInfo> {
	public static int REASON_SUCCESS = 200;

	public EACTask(IEACHandle eacHandler, EACData eacData) {
		super(eacHandler, eacData);
	}

	@Override
	protected void postResult(EACInfo eacInfo) {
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

	@Override
	abstract protected EACInfo doInBackground(IEACHandle eacHandle,
			EACData eacData);

}
