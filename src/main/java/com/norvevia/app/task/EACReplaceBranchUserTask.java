/*
 * Runs IEACHandle.replaceBranchUser; a failure posts the returned state as its reason, which
 * callers can compare with REASON_BRANCH_LIST_TOO_OLD (408).
 */
package com.norvevia.app.task;

import com.norvevia.web.EACData;
import com.norvevia.web.EACInfo;
import com.norvevia.web.IEACHandle;

public class EACReplaceBranchUserTask extends EACTask {
	public static final int REASON_BRANCH_LIST_TOO_OLD = 408;

	public EACReplaceBranchUserTask(IEACHandle EACHandler, EACData eacData) {
		super(EACHandler, eacData);
	}

	@Override
	protected EACInfo doInBackground(IEACHandle eacHandle, EACData eacData) {
		return eacHandle.replaceBranchUser(eacData);
	}
}
