/*
 * Mutable request record for OTA calls. The factories fill domain, account and model, plus version
 * and optionally port. OTAHandle then fills Host and AppName, and fills Port when it is unset.
 */
package com.norvevia.web;

public class OTAData {
	public OTAData() {
		// AppName starts empty rather than null; OTAHandle replaces it before any native call.
		this.AppName = "";
		this.Domain = null;
		this.Account = null;
		this.Model = null;
		this.Version = null;
		this.Host = null;
		this.Port = null;
	}

	public static OTAData forGetVersionInfo(String domain
	, String account
	, String model) {
		OTAData data = new OTAData();
		data.Domain = domain;
		data.Account = account;
		data.Model = model;
		return data; 
	}

	public static OTAData forGetDownloadBinFileCode(String domain, String account, String model, String version) {
		OTAData data = new OTAData();
		data.Domain = domain;
		data.Account = account;
		data.Model = model;
		data.Version = version;
		return data; 
	}
	
	/**
	 * Stores the port as a decimal string, e.g. 8443 gives "8443"; getDownloadBinFileCode keeps a
	 * Port that is already set, but getVersionInfo overwrites it.
	 */
	public static OTAData forGetDownloadBinFileCode(String domain, int port, String account, String model, String version) {
		OTAData data = forGetDownloadBinFileCode(domain, account, model, version);
		data.Port = port + "";
		return data;
	}
	
	public String AppName;
	public String Domain;
	public String Account;
	public String Model;
	public String Version;
	public String Host;
	public String Port;
}
