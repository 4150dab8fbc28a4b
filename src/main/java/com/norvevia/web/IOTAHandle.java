/*
 * Contract for the OTA version and firmware-download client, which OTAHandle implements.
 */
package com.norvevia.web;

public abstract interface IOTAHandle {
	void setDebugOn(boolean on);

	void setHost(String host);

	void setPort(int port);

	OTAInfo getVersionInfo(OTAData otaData);

	OTAInfo getDownloadBinFileCode(OTAData otaData);
}
