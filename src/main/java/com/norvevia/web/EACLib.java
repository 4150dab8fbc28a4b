/*
 * JNI binding for the EAC account service, with one native method per operation that takes an
 * EACData request and returns an EACInfo. The static block loads the native libraries once, when
 * the class is initialized and before any native method can run. If one of them is missing,
 * System.loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
 */
package com.norvevia.web;

class EACLib {
	final String TAG = "EACLib";

	static {// only load once
		// Loaded in this order, the shared C++ runtime first and the JNI bridge last.
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("secretWebPost");
		System.loadLibrary("eac");
		System.loadLibrary("eacjni");
	}
	public native void setDebugOn(boolean on);

	public native EACInfo login(EACData device);

	public native EACInfo logOut(EACData device);

	public native EACInfo modifyProfile(EACData device);

	public native EACInfo modifyDeviceInfo(EACData device);

	public native EACInfo branchListDownload(EACData device);

	public native EACInfo forgotPassword(EACData device);

	public native EACInfo forgotPasswordVerify(EACData device);

	public native EACInfo modifyPassword(EACData device);

	public native EACInfo enableAccount(EACData device);

	public native EACInfo enableAccountVerify(EACData device);

	public native EACInfo enableModifyPassword(EACData device);

	public native EACInfo replaceBranchUser(EACData device);

	public native EACInfo camListDownload(EACData device);

	public native EACInfo viewerSpaceDownload(EACData device);

	public native EACInfo camSpaceDownload(EACData device);

	public native EACInfo viewerSpaceUpload(EACData device);

	public native EACInfo camSpaceUpload(EACData device);

	/**
	 * getRequest and the package-private setFakeResponse work on native state apart from the
	 * EACInfo results.
	 */
	public native String getRequest();

	native void setFakeResponse(String response);
}
