/*
 * Contract for the EAC account client: one method per server operation, each taking an EACData
 * request built by its matching factory and returning an EACInfo. The operations share names and
 * signatures with EACLib's native methods. getRandomAccountBranch is the only addition, taking a
 * length and a lowercase flag and returning a String.
 */
package com.norvevia.web;

public abstract interface IEACHandle {

	public abstract void setDebugOn(boolean on);
	
	public abstract EACInfo login(EACData device);

	public abstract EACInfo logOut(EACData device);

	public abstract EACInfo modifyProfile(EACData device);

	public abstract EACInfo modifyDeviceInfo(EACData device);

	public abstract EACInfo branchListDownload(EACData device);

	public abstract EACInfo forgotPassword(EACData device);

	public abstract EACInfo forgotPasswordVerify(EACData device);

	public abstract EACInfo modifyPassword(EACData device);

	public abstract EACInfo enableAccount(EACData device);

	public abstract EACInfo enableAccountVerify(EACData device);

	public abstract EACInfo enableModifyPassword(EACData device);

	public abstract EACInfo replaceBranchUser(EACData device);

	public abstract EACInfo camListDownload(EACData device);

	public abstract EACInfo viewerSpaceDownload(EACData device);

	public abstract EACInfo camSpaceDownload(EACData device);

	public abstract EACInfo viewerSpaceUpload(EACData device);

	public abstract EACInfo camSpaceUpload(EACData device);
	
	public String getRandomAccountBranch(int length, boolean lowerCase);
}
