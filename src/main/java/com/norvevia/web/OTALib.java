/*
 * JNI binding for the OTA service. It loads its native libraries once, at class initialization,
 * and exposes version lookup and download-code calls plus request and response natives.
 */
package com.norvevia.web;

class OTALib {
	final String TAG = "OTALib";

	static {
		// Loaded in this order, the shared C++ runtime first and the JNI bridge last; a missing
		// library throws UnsatisfiedLinkError.
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("secretWebPost");
		System.loadLibrary("ota");
		System.loadLibrary("otajni");
	}

	public native void setDebugOn(boolean on);
	public native OTAInfo getVersionInfo(OTAData otaData);
	public native OTAInfo getDownloadBinFileCode(OTAData otaData);
	native void setFakeResponse(String response);
	native String getRequest();
	native String getRequestDownloadBin();
}
