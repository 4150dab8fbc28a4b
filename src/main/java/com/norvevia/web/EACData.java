/*
 * Mutable request record for the EAC account calls. Each static factory starts from a blank
 * instance and fills only the fields its operation needs, leaving the rest null, or -1 for Page
 * and Limit. The filled object is what gets passed to EACLib's native methods, so a field a
 * factory skips reaches them unset. Only forLogin normalizes input, by lowercasing both account
 * names.
 */
package com.norvevia.web;

public class EACData {

	/**
	 * CamAccount and TargetSpace are not listed here, but as object fields they still start null.
	 */
	public EACData() {
		this.Domain = null;
		this.Account = null;
		this.TargetBranch = null;
		this.AppBranch = null;
		this.Password = null;
		this.OldPassword = null;
		this.Name = null;
		this.NickName = null;
		this.DeviceName = null;
		this.RandCode = null;
		this.AppName = null;
		this.Host = null;
		this.Port = null;
		// -1 marks paging as unset; only forCamDownloadList assigns Page and Limit.
		this.Page = -1;
		this.Limit = -1;
		this.OldAccount = null;
		this.OldBranch = null;
	}

	/**
	 * Lowercases account and oldaccount, so both must be non-null or toLowerCase throws; password
	 * and both branches are kept as given.
	 */
	public static EACData forLogin(String domain
	,String account
	,String password
	,String branch
	,String oldaccount
	,String oldbranch) {
		EACData data = new EACData();
		data.Domain = domain;
		data.Account = account.toLowerCase();
		data.Password = password;
		data.AppBranch = branch;
		data.OldAccount = oldaccount.toLowerCase();
		data.OldBranch = oldbranch;
		return data;
	}

	/**
	 * Unlike forLogin, the account is stored unchanged, so callers that need the lowercased form
	 * must supply it.
	 */
	public static EACData forLogout(String domain
	,String account
	,String branch) {
		EACData data = new EACData();
		data.Domain = domain;
		data.Account = account;
		data.AppBranch = branch;
		return data;
	}

	/**
	 * Carries the new password and the old one together, along with the branch.
	 */
	public static EACData forModifyProfile(String domain
	,String account
	,String password
	,String oldpassword
	,String branch) {
		EACData data = new EACData();
		data.Domain = domain;
		data.Account = account;
		data.Password = password;
		data.OldPassword = oldpassword;
		data.AppBranch = branch;
		return data;
	}

	/**
	 * Sets the branch, nickname and device name alongside domain and account; no password is sent.
	 */
	public static EACData forModifyDeviceInfo(String domain
	,String account
	,String branch
	,String nickname
	,String devicename) {
		EACData data = new EACData();
		data.Domain = domain;
		data.Account = account;
		data.AppBranch = branch;
		data.NickName = nickname;
		data.DeviceName = devicename;
		return data;
	}

	/**
	 * Domain and account only; forForgotPassword, forEnableAccount and forViewerSpaceDownload
	 * build the same shape.
	 */
	public static EACData forBranchListDownload(String domain, String account) {
		EACData data = new EACData();
		data.Domain = domain;
		data.Account = account;
		return data;
	}

	public static EACData forForgotPassword(String domain, String account) {
		EACData data = new EACData();
		data.Domain = domain;
		data.Account = account;
		return data;
	}

	/**
	 * Adds RandCode to domain and account; forEnableAccountVerify builds the identical shape.
	 */
	public static EACData forForgotPasswordVerify(String domain, String account, String randcode) {
		EACData data = new EACData();
		data.Domain = domain;
		data.Account = account;
		data.RandCode = randcode;
		return data;
	}

	/**
	 * Sets the new password with RandCode and no old password, unlike forModifyProfile;
	 * forEnableModifyPassword builds the identical shape.
	 */
	public static EACData forModifyPassword(String domain, String account, String password, String randcode) {
		EACData data = new EACData();
		data.Domain = domain;
		data.Account = account;
		data.Password = password;
		data.RandCode = randcode;
		return data;
	}

	public static EACData forEnableAccount(String domain, String account) {
		EACData data = new EACData();
		data.Domain = domain;
		data.Account = account;
		return data;
	}

	public static EACData forEnableAccountVerify(String domain, String account, String randcode) {
		EACData data = new EACData();
		data.Domain = domain;
		data.Account = account;
		data.RandCode = randcode;
		return data;
	}

	public static EACData forEnableModifyPassword(String domain, String account, String password, String randcode) {
		EACData data = new EACData();
		data.Domain = domain;
		data.Account = account;
		data.Password = password;
		data.RandCode = randcode;
		return data;
	}

	/**
	 * Carries both the current AppBranch and the TargetBranch, plus the password.
	 */
	public static EACData forReplaceBranchUser(String domain
	, String account
	, String password
	, String branch
	, String targetbranch) {
		EACData data = new EACData();
		data.Domain = domain;
		data.Account = account;
		data.Password = password;
		data.AppBranch = branch;
		data.TargetBranch = targetbranch;
		return data;
	}

	/**
	 * The only factory that sets Page and Limit; every other one leaves them at -1.
	 */
	public static EACData forCamDownloadList(String domain
	, String account
	, int page
	, int limit) {
		EACData data = new EACData();
		data.Domain = domain;
		data.Account = account;
		data.Page = page;
		data.Limit = limit;
		return data;
	}

	public static EACData forViewerSpaceDownload(String domain, String account) {
		EACData data = new EACData();
		data.Domain = domain;
		data.Account = account;
		return data;
	}

	/**
	 * TargetSpace is set only here and in forCamSpaceUpload.
	 */
	public static EACData forViewerSpaceUpload(String domain, String account, String targetSpace) {
		EACData data = new EACData();
		data.Domain = domain;
		data.Account = account;
		data.TargetSpace = targetSpace;
		return data;
	}

	/**
	 * CamAccount is set only here and in forCamSpaceUpload.
	 */
	public static EACData forCamSpaceDownload(String domain, String account, String camAccount) {
		EACData data = new EACData();
		data.Domain = domain;
		data.Account = account;
		data.CamAccount = camAccount;
		return data;
	}

	public static EACData forCamSpaceUpload(
	String domain, String account, String camAccount, String targetSpace) {
		EACData data = new EACData();
		data.Domain = domain;
		data.Account = account;
		data.CamAccount = camAccount;
		data.TargetSpace = targetSpace;
		return data;
	}

	/**
	 * Every field is public and set directly by the factories; nothing in this class checks their
	 * contents.
	 */
	public String CamAccount;
	public String TargetSpace;
	public String Domain;
	public String Account;
	public String TargetBranch;
	public String AppBranch;
	public String Password;
	public String OldPassword;
	/**
	 * No factory here sets Name, AppName, Host or Port, so they stay null unless assigned
	 * directly.
	 */
	public String Name;
	public String NickName;
	public String DeviceName;
	public String RandCode;
	public String AppName;
	public String Host;
	public String Port;
	public int Page;
	public int Limit;
	public String OldAccount;
	public String OldBranch;
}
