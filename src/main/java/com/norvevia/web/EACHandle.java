package com.norvevia.web;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;

/**
 * Checks an EACData request, fills in the handle's AppName, Host and Port, and forwards it to the
 * native library, one call at a time. A null or rejected request is not sent and answers what the
 * server answers to bad parameters, PARMETER_FORMAT_FAILED (400); no call returns null.
 */
public class EACHandle implements IEACHandle {
	private static final String TAG = EACHandle.class.getSimpleName();
	private static boolean DEBUG = false;
	/**
	 * Longest account, password, branch, code or camera account text accepted.
	 */
	private static final int FIELD_LIMIT = 128;
	private static final CheckRule.Range LIMIT_RANGE = new CheckRule.Range(1, 100);
	private static final String BRANCH_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	private Context mContext;
	protected Object Lock;
	private EACLib mEACLib;
	private final SecureRandom mRandom = new SecureRandom();
	private String AppName = "test";
	private String Host = "";
	private String Port = "443";

	public EACHandle(Context context, String appname, String host, int port) {
		mContext = context;
		Lock = new Object();
		mEACLib = new EACLib();
		setAppName(appname);
		// A rejected host stays empty, and every request then fails its host check.
		if (host != null && CheckRule.domainValidate(host)) {
			Host = host;
		}
		// A rejected port leaves the default "443".
		if (CheckRule.checkLessLimit(65535, port)) {
			Port = "" + port;
		}
	}

	/**
	 * A null or empty name falls back to the application label when a context exists.
	 */
	private void setAppName(String appname) {
		if (appname != null && !appname.isEmpty()) {
			AppName = appname;
		} else if (mContext != null) {
			AppName = mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();
		}
	}

	@Override
	public void setDebugOn(boolean on) {
		DEBUG = on;
		mEACLib.setDebugOn(on);
	}

	/**
	 * Domain must be URL-shaped and Account an e-mail address; the handle's host must be valid.
	 * Only then are AppName, Host and Port written into the request.
	 */
	private boolean prepare(EACData data, boolean fieldsValid) {
		boolean valid = fieldsValid
				&& data.Domain != null && CheckRule.domainValidate(data.Domain)
				&& CheckRule.checkLength(FIELD_LIMIT, data.Account) && CheckRule.emailvalidate(data.Account)
				&& CheckRule.domainValidate(Host);
		if (!valid) {
			Log.e(TAG, "request rejected, account=" + data.Account);
			return false;
		}
		data.AppName = AppName;
		data.Host = Host;
		data.Port = Port;
		return true;
	}

	private static boolean field(String value) {
		return CheckRule.checkLength(FIELD_LIMIT, value);
	}

	private static EACInfo refused() {
		EACInfo info = new EACInfo();
		info.setState(EACState.STATE.PARMETER_FORMAT_FAILED);
		return info;
	}

	private static EACInfo result(EACInfo info) {
		return info != null ? info : new EACInfo();
	}

	@Override
	public EACInfo login(EACData data) {
		if (data == null) return refused();
		synchronized (Lock) {
			// OldAccount and OldBranch are empty when this device has no other login.
			if (!prepare(data, field(data.Password) && field(data.AppBranch)
					&& data.OldAccount != null && data.OldBranch != null)) return refused();
			if (DEBUG) Log.d(TAG, "login >> account=" + data.Account + " branch=" + data.AppBranch);
			return result(mEACLib.login(data));
		}
	}

	@Override
	public EACInfo logOut(EACData data) {
		if (data == null) return refused();
		synchronized (Lock) {
			if (!prepare(data, field(data.AppBranch))) return refused();
			return result(mEACLib.logOut(data));
		}
	}

	@Override
	public EACInfo modifyProfile(EACData data) {
		if (data == null) return refused();
		synchronized (Lock) {
			if (!prepare(data, field(data.Password) && field(data.OldPassword) && field(data.AppBranch))) return refused();
			return result(mEACLib.modifyProfile(data));
		}
	}

	@Override
	public EACInfo modifyDeviceInfo(EACData data) {
		if (data == null) return refused();
		synchronized (Lock) {
			if (!prepare(data, field(data.AppBranch) && data.NickName != null && data.DeviceName != null)) return refused();
			return result(mEACLib.modifyDeviceInfo(data));
		}
	}

	@Override
	public EACInfo branchListDownload(EACData data) {
		if (data == null) return refused();
		synchronized (Lock) {
			if (!prepare(data, true)) return refused();
			return result(mEACLib.branchListDownload(data));
		}
	}

	@Override
	public EACInfo forgotPassword(EACData data) {
		if (data == null) return refused();
		synchronized (Lock) {
			if (!prepare(data, true)) return refused();
			return result(mEACLib.forgotPassword(data));
		}
	}

	@Override
	public EACInfo forgotPasswordVerify(EACData data) {
		if (data == null) return refused();
		synchronized (Lock) {
			if (!prepare(data, field(data.RandCode))) return refused();
			return result(mEACLib.forgotPasswordVerify(data));
		}
	}

	@Override
	public EACInfo modifyPassword(EACData data) {
		if (data == null) return refused();
		synchronized (Lock) {
			if (!prepare(data, field(data.Password) && field(data.RandCode))) return refused();
			return result(mEACLib.modifyPassword(data));
		}
	}

	@Override
	public EACInfo enableAccount(EACData data) {
		if (data == null) return refused();
		synchronized (Lock) {
			if (!prepare(data, true)) return refused();
			return result(mEACLib.enableAccount(data));
		}
	}

	@Override
	public EACInfo enableAccountVerify(EACData data) {
		if (data == null) return refused();
		synchronized (Lock) {
			if (!prepare(data, field(data.RandCode))) return refused();
			return result(mEACLib.enableAccountVerify(data));
		}
	}

	@Override
	public EACInfo enableModifyPassword(EACData data) {
		if (data == null) return refused();
		synchronized (Lock) {
			if (!prepare(data, field(data.Password) && field(data.RandCode))) return refused();
			return result(mEACLib.enableModifyPassword(data));
		}
	}

	@Override
	public EACInfo replaceBranchUser(EACData data) {
		if (data == null) return refused();
		synchronized (Lock) {
			if (!prepare(data, field(data.Password) && field(data.AppBranch) && field(data.TargetBranch))) return refused();
			return result(mEACLib.replaceBranchUser(data));
		}
	}

	@Override
	public EACInfo camListDownload(EACData data) {
		if (data == null) return refused();
		synchronized (Lock) {
			// Page counts from 1; Limit is the number of ARs on a page.
			if (!prepare(data, CheckRule.checkOverLimit(1, data.Page) && CheckRule.checkRange(LIMIT_RANGE, data.Limit))) return refused();
			return result(mEACLib.camListDownload(data));
		}
	}

	@Override
	public EACInfo viewerSpaceDownload(EACData data) {
		if (data == null) return refused();
		synchronized (Lock) {
			if (!prepare(data, true)) return refused();
			return result(mEACLib.viewerSpaceDownload(data));
		}
	}

	@Override
	public EACInfo camSpaceDownload(EACData data) {
		if (data == null) return refused();
		synchronized (Lock) {
			if (!prepare(data, field(data.CamAccount))) return refused();
			return result(mEACLib.camSpaceDownload(data));
		}
	}

	@Override
	public EACInfo viewerSpaceUpload(EACData data) {
		if (data == null) return refused();
		synchronized (Lock) {
			// The space is JSON text of any length.
			if (!prepare(data, data.TargetSpace != null && !data.TargetSpace.isEmpty())) return refused();
			return result(mEACLib.viewerSpaceUpload(data));
		}
	}

	@Override
	public EACInfo camSpaceUpload(EACData data) {
		if (data == null) return refused();
		synchronized (Lock) {
			if (!prepare(data, field(data.CamAccount) && data.TargetSpace != null && !data.TargetSpace.isEmpty())) return refused();
			return result(mEACLib.camSpaceUpload(data));
		}
	}

	/**
	 * A random branch of letters and digits naming this app install, e.g. "aZ3kQ9mB" for
	 * (8, false); lowerCase keeps only lower-case letters and digits.
	 */
	@Override
	public String getRandomAccountBranch(int length, boolean lowerCase) {
		String chars = lowerCase ? BRANCH_CHARS.substring(26) : BRANCH_CHARS;
		StringBuilder branch = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			branch.append(chars.charAt(mRandom.nextInt(chars.length())));
		}
		return branch.toString();
	}
}
