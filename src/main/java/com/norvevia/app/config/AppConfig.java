/*
 * Holds fixed build-time settings as static constants and getters: a date pattern, display flags,
 * the server endpoints and port, an identifier sent to the web side, debug switches and a
 * thumbnail name prefix.
 */
package com.norvevia.app.config;

public class AppConfig {

    /**
     * The pattern uses a 12-hour clock (hh) with an AM/PM marker (aa), so it needs a locale that
     * has those markers.
     */
    public static final String DATE_FORMAT = "MM/dd/yyyy hh:mm aa";

    //=================== BUILD VERSION DISPLAY VALUES ====================================//
    public final static boolean DISPLAY_BUILD_VERSION = true;
    public final static float DISABLED_ITEM_ALPHA = 0.5f;

    // Configuration Values
    public static final boolean ENABLE_GET_CAMERA_LIST_FROM_SERVER = true;

    public static final boolean DISABLE_C2C_EDIT_LOGIN = true;

    public static String getEacHost() {
        return "eacctl.vendor-server.example";
    }

    public static int getEacPort() {
        // Port 443 is the standard HTTPS port.
        return 443;
    }

    public static String getC2CHost() {
        return "c2c.vendor-server.example";
    }

    public static String getAppNameForWeb() {
        return "com.example.videoapp";
    }

    public static final boolean DEBUG_WEB_API = false;

    /**
     * A flag indicating whether c2c debug messages should be output
     */
    public static final boolean DEBUG_C2C = false;

    public final static String CAMERA_THUMBNAIL_PREFIX = "CameraThumbnail";
}
