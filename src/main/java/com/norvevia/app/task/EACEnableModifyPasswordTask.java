/*
 * Runs IEACHandle.enableModifyPassword with the given EACData; EACTask reports state 200 as
 * success and any other state as failure.
 */
package com.norvevia.app.task;

import com.norvevia.web.EACData;
import com.norvevia.web.EACInfo;
import com.norvevia.web.IEACHandle;

public class EACEnableModifyPasswordTask extends EACTask {
	
	public EACEnableModifyPasswordTask(IEACHandle EACHandler, EACData eacData) {
		super(EACHandler, eacData);
	}

	@Override
	protected EACInfo doInBackground(IEACHandle eacHandle, EACData eacData) {
		return eacHandle.enableModifyPassword(eacData);
	}
}
