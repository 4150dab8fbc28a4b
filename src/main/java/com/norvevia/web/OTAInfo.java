package com.norvevia.web;

import java.io.Serializable;

/**
 * Result of an OTA call, filled by the native side. Until it is filled, State is
 * SYSTEM_ABNORMALITIES (503) and the strings are empty. Serializable, because it travels in
 * Bundles and Parcels with the firmware check result.
 */
public class OTAInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int State = EACState.STATE.SYSTEM_ABNORMALITIES;
	private String Version = "";
	private String MD5 = "";
	private String Size = "";
	/**
	 * The firmware download URL returned by getDownloadBinFileCode.
	 */
	private String Data = "";

	public int getState() {
		return State;
	}

	public void setState(int state) {
		State = state;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public String getMD5() {
		return MD5;
	}

	public void setMD5(String md5) {
		MD5 = md5;
	}

	public String getSize() {
		return Size;
	}

	public void setSize(String size) {
		Size = size;
	}

	public String getData() {
		return Data;
	}

	public void setData(String data) {
		Data = data;
	}

	@Override
	public String toString() {
		return "OTAInfo{State=" + State + ", Version=" + Version + ", MD5=" + MD5 + ", Size=" + Size
				+ ", Data=" + Data + "}";
	}
}
