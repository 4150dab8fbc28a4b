/*
 * Runs IEACHandle.forgotPassword with the given EACData; EACTask reports state 200 as success and
 * other states as failure.
 */
package com.norvevia.app.task;

import com.norvevia.web.EACData;
import com.norvevia.web.EACInfo;
import com.norvevia.web.IEACHandle;

public class EACForgotPasswordTask extends EACTask {
	
	public EACForgotPasswordTask(IEACHandle EACHandler, EACData eacData) {
		super(EACHandler, eacData);
	}

	@Override
	protected EACInfo doInBackground(IEACHandle eacHandle, EACData eacData) {
		return eacHandle.forgotPassword(eacData);
	}
}
