/*
 * Turns an access point's capability string into an authentication level and a cipher code. The
 * level and code are held in a value object that nothing changes after construction.
 * parseWiFiCapabilities finds both by substring tests, and isNeedAuthorization reports whether the
 * level is anything but none.
 */
package com.norvevia.wifi;

public class WiFiCapability {

    public static final int AUTH_TYPE_NONE  = 0;
    public static final int AUTH_TYPE_WEP   = AUTH_TYPE_NONE+1;
    public static final int AUTH_TYPE_WPA   = AUTH_TYPE_WEP+1;
    public static final int AUTH_TYPE_WPA2  = AUTH_TYPE_WPA+1;

    public static final int ENC_TYPE_CCMP = 0;
    public static final int ENC_TYPE_TKIP = ENC_TYPE_CCMP+1;

    private int authType;
    private int encType;

    public  WiFiCapability(int authType, int encType){
        this.authType=authType;
        this.encType=encType;
    }

    public boolean isNeedAuthorization(){
        return (authType!=AUTH_TYPE_NONE);
    }

    public int getAuthorizationType(){
        return authType;
    }

    public int getEncriptionType(){
        return encType;
    }


    static public WiFiCapability parseWiFiCapabilities(String wifiCapabilities){

        int authType=AUTH_TYPE_NONE;
        // WPA2 must be tested before WPA because any string containing "WPA2" also contains "WPA",
        // so "[WPA2-PSK-CCMP]" yields WPA2.
        if(wifiCapabilities.contains("WPA2")) authType=AUTH_TYPE_WPA2;
        else if(wifiCapabilities.contains("WPA")) authType=AUTH_TYPE_WPA;
        else if(wifiCapabilities.contains("WEP")) authType=AUTH_TYPE_WEP;

        // CCMP is the default and is also reported for open networks.
        int encType=ENC_TYPE_CCMP;
        if(wifiCapabilities.contains("TKIP")) encType=ENC_TYPE_TKIP;
        return new WiFiCapability(authType, encType);
    }

}
