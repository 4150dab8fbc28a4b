/*
 * Client side of the OTA service. It validates an OTAData request, stamps it with this handle's
 * host, port and app name, and forwards it to the native OTALib under a per-handle lock. A null
 * request, or one that fails any check, gets a fresh OTAInfo without reaching native code. The
 * request object is modified in place, so a caller that reuses it sees the handle's values
 * afterwards.
 */
package com.norvevia.web;

import android.content.Context;
import android.util.Log;

public class OTAHandle implements IOTAHandle {
	private static final String TAG = OTAHandle.class.getSimpleName();
	/**
	 * Static, so setDebugOn on any handle turns Java logging on or off for all of them.
	 */
	private static boolean DEBUG = false;
	private String AppName = "test";
	private String Host = "";
	/**
	 * Default port, kept as a string; setPort replaces it, and it is copied into requests.
	 */
	private String Port = "443";
	private Context mContext;
	/**
	 * Per-handle lock around the checks and the native call, so concurrent requests on one handle
	 * run one at a time.
	 */
	protected Object Lock;

	private OTALib mOTALib;

	public OTAHandle(Context context, String appname) {
		this.mContext = context;
		Lock = new Object();
		mOTALib = new OTALib();
		setAppName(appname);
	} 

	/**
	 * A null name falls back to the application's label; if the context is also null, the initial
	 * name stays.
	 */
	private void setAppName(String appname) {
		if(appname != null) {
			this.AppName = appname;
		} else {
			if( mContext != null )
			this.AppName = mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();
		}
	}

	@Override
	public void setHost(String host) {
		this.Host = host;
	}

	@Override
	public void setPort(int port) {
		this.Port = port + "";
	}
	
	@Override
	public void setDebugOn(boolean on) {
		DEBUG = on;
		// Also switches native logging, which is separate from the static Java flag.
		mOTALib.setDebugOn(on);
	}

	@Override
	public OTAInfo getVersionInfo(OTAData otaData) {
		OTAInfo mOTAInfo = new OTAInfo();
		if (otaData == null) {
			return mOTAInfo;
		}
		// Unlike getDownloadBinFileCode, host and port always come from the handle here, replacing
		// any port the factory set.
		otaData.Host = this.Host;
		otaData.Port = this.Port;

		synchronized (this.Lock) {
			// checkLength runs first and rejects null, so Patterns.WEB_URL never sees a null
			// Domain; Host gets no length check, and a host that WEB_URL rejects makes every
			// request fail.
			if ((CheckRule.checkLength(128, otaData.Domain))
					&& (CheckRule.checkLength(128, otaData.Account))
					&& (CheckRule.checkLength(100, otaData.Model))
					&& ((CheckRule.domainValidate(otaData.Domain)) && (CheckRule.domainValidate(otaData.Host)))) {
				// The app name is stamped only on requests that pass validation.
				otaData.AppName = this.AppName;
				mOTAInfo = this.mOTALib.getVersionInfo(otaData);
			}
		}

		return mOTAInfo;
	}

	@Override
	public OTAInfo getDownloadBinFileCode(OTAData otaData) {
		OTAInfo mOTAInfo = new OTAInfo();

		if (otaData == null)
			return mOTAInfo;
		// The handle's host overwrites the request's; its port is used when the request carries none.
		otaData.Host = this.Host;
		if (otaData.Port == null) otaData.Port = this.Port;

		synchronized (this.Lock) {
			if (DEBUG) Log.d(TAG, "getDownloadBinFileCode otaData.Host = " + otaData.Host);
			if (DEBUG) Log.d(TAG, "getDownloadBinFileCode otaData.Port = " + otaData.Port);
			if (DEBUG) Log.d(TAG, "getDownloadBinFileCode otaData.Domain = " + otaData.Domain);
			if (DEBUG) Log.d(TAG, "getDownloadBinFileCode otaData.Account = " + otaData.Account);
			if (DEBUG) Log.d(TAG, "getDownloadBinFileCode otaData.Model = " + otaData.Model);
			if (DEBUG) Log.d(TAG, "getDownloadBinFileCode otaData.Version = " + otaData.Version);

			// Adds a 32 code point limit on Version, which getVersionInfo does not check.
			if ((CheckRule.checkLength(128, otaData.Domain)) && (CheckRule.checkLength(128, otaData.Account))
					&& (CheckRule.checkLength(100, otaData.Model)) && (CheckRule.checkLength(32, otaData.Version))) {
				if (DEBUG) Log.d(TAG, "getDownloadBinFileCode 1");
				// Checks this.Host, the same value just copied into the request; the numbered
				// debug logs show which stage was passed.
				if ((CheckRule.domainValidate(otaData.Domain)) && (CheckRule.domainValidate(this.Host))) {
					if (DEBUG) Log.d(TAG, "getDownloadBinFileCode 2");
					otaData.AppName = this.AppName;
					mOTAInfo = this.mOTALib.getDownloadBinFileCode(otaData);
				}
			}
		}

		return mOTAInfo;
	}
	
	/**
	 * This method and the two below pass straight to OTALib's native methods without taking Lock.
	 */
	public void setFakeResponse(String fakeResponse) {
		mOTALib.setFakeResponse(fakeResponse);
	}
	
	public String getRequest() {
		return mOTALib.getRequest();
	}
	
	public String getRequestDownloadBin() {
		return mOTALib.getRequestDownloadBin();
	}
}
