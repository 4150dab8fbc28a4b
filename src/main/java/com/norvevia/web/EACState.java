/*
 * Defines the result codes carried in EACInfo and turns any code into a readable label. Named
 * codes use HTTP-style numbers such as 200 and 403. Codes shifted by WEB_EVENT_OFFSET are labeled
 * as curl or HTTP status errors, and anything else is labeled unknown.
 */
package com.norvevia.web;

public class EACState {
    /**
     * Added to raw error numbers to keep them apart from the named statuses, e.g. 6 becomes 1006.
     */
    private final static int WEB_EVENT_OFFSET = 1000;

    /**
     * Interface fields are implicitly public static final, so these are compile-time constants
     * usable as switch labels.
     */
    public interface STATE {
        final int IDENTITY_VERIFICATION_OK = 200;
        final int IDENTITY_VERIFICATION_FAILED = 403;
        final int SYSTEM_ABNORMALITIES = 503;
        final int PARMETER_FORMAT_FAILED = 400;
        final int NO_DATA_IN_DB = 404;
        final int UNVERIFIED_ACCOUNT = 405;
        final int DEVICE_REACHED_LIMIT = 406;
        final int ACCOUNT_HAS_ACTIVED = 407;
        final int NEED_UPDATE_LIMIT_LIST = 408;
        /**
         * These are 1006, 1007 and 1028, matched by name before the generic ranges in the default
         * branch.
         */
        final int COULDNT_RESOLVE_HOST = WEB_EVENT_OFFSET + 6;
        final int COULDNT_CONNECT = WEB_EVENT_OFFSET + 7;
        final int OPERATION_TIMEDOUT = WEB_EVENT_OFFSET + 28;
    }

    public static String getStateDescription(int state) {
        String state_description = "";

        switch (state) {
            case STATE.IDENTITY_VERIFICATION_OK:
                state_description = "IDENTITY_VERIFICATION_OK";
                break;

            case STATE.IDENTITY_VERIFICATION_FAILED:
                state_description = "IDENTITY_VERIFICATION_FAILED";
                break;

            case STATE.SYSTEM_ABNORMALITIES:
                state_description = "SYSTEM_ABNORMALITIES";
                break;

            case STATE.PARMETER_FORMAT_FAILED:
                state_description = "PARMETER_FORMAT_FAILED";
                break;

            case STATE.NO_DATA_IN_DB:
                state_description = "NO_DATA_IN_DB";
                break;

            case STATE.UNVERIFIED_ACCOUNT:
                state_description = "UNVERIFIED_ACCOUNT";
                break;

            case STATE.DEVICE_REACHED_LIMIT:
                state_description = "DEVICE_REACHED_LIMIT";
                break;

            case STATE.ACCOUNT_HAS_ACTIVED:
                state_description = "ACCOUNT_HAS_ACTIVED";
                break;

            case STATE.NEED_UPDATE_LIMIT_LIST:
                state_description = "NEED_UPDATE_LIMIT_LIST";
                break;

            case STATE.COULDNT_RESOLVE_HOST:
                state_description = "COULDNT_RESOLVE_HOST";
                break;

            case STATE.COULDNT_CONNECT:
                state_description = "COULDNT_CONNECT";
                break;

            case STATE.OPERATION_TIMEDOUT:
                state_description = "OPERATION_TIMEDOUT";
                break;

            default:

                // Strictly between 1100 and 1600 the offset is removed and the rest reported as an
                // HTTP status, e.g. 1404 gives "HTTP_STATUS_ERROR 404".
                if ((state < 1600) && (state > 1100)) {
                    state_description = "HTTP_STATUS_ERROR " + (state - WEB_EVENT_OFFSET);
                } else {
                    // Strictly between 1000 and 1100 is a curl error, e.g. 1035 gives "CURL_ERROR
                    // 35"; exactly 1000, 1100 or 1600 matches neither range and falls to
                    // UNKNOWN_FAIL, as does any unnamed code below 1000.
                    if ((state > WEB_EVENT_OFFSET) && (state < 1100)) {
                        state_description = "CURL_ERROR " + (state - WEB_EVENT_OFFSET);
                    } else {
                        state_description = "UNKNOWN_FAIL";
                    }
                }
                break;
        }

        return state_description;
    }
}
