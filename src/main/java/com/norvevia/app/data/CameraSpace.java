/*
 * Wraps a single TimeZone that is read from and written to a camera-space JSON object under the
 * key TimeZone. The constructor, parseJson and setTimeZone all reject ids that TimeZone does not
 * recognise, throwing IllegalArgumentException. copy gives a deep copy whose TimeZone is a
 * separate object from the original's.
 */
package com.norvevia.app.data;

import android.util.Log;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraSpace implements Cloneable{
    private static final boolean DEBUG = false;
    private static final String TAG = CameraSpace.class.getSimpleName();
    private TimeZone timeZone = null;
    public CameraSpace() {}

    public CameraSpace(String timeZoneId) {
        timeZone = getTimeZoneById(timeZoneId);
    }

    public static CameraSpace parseJson(String jsonString) throws IllegalArgumentException{
        try {
            // cam_space holds JSON text, not a nested object, so that text is parsed a second time
            // to reach TimeZone.
            String cameraSpaceString = (new JSONObject(jsonString)).getString("cam_space");
            String timeZoneString = (new JSONObject(cameraSpaceString)).getString("TimeZone");
            return new CameraSpace(timeZoneString);

        } catch (JSONException e) {
            throw new IllegalArgumentException("parse json failed. jsonString=\n" + jsonString, e);
        }
    }
    private TimeZone getTimeZoneById(String timeZoneId) throws IllegalArgumentException {
        TimeZone tempTimeZone = TimeZone.getTimeZone(timeZoneId);
        // An exact id match is required. For example "Europe/Paris" comes back with the same id
        // and is accepted, while "Europe/Pari" comes back under a different id and is rejected.
        if (tempTimeZone.getID().equals(timeZoneId)) {
            return tempTimeZone;
        } else {
            // unknown ids fall back to GMT in TimeZone.getTimeZone, so reject them
            Log.w(TAG, "getTimeZoneById >> invlid timeZoneId=" + "\'"+timeZoneId+"\'" +" use DefaultTimeZone="+ TimeZone.getDefault().getID());

            throw new IllegalArgumentException("getTimeZoneById >> invlid timeZoneId=" + "\'"+timeZoneId+"\'");
        }
    }

    public JSONObject getCameraSpaceJSON(){

        JSONObject jsonObject = new JSONObject();

        // With no time zone set, the result is an empty object rather than an error.
        if (timeZone!=null) {
            Log.w(TAG, "getCameraSpaceJSON >> timeZoneId=" + timeZone.getID());
            try {
                jsonObject.put("TimeZone", timeZone.getID());
            } catch (JSONException e) {
                Log.w(TAG, "getCameraSpaceJSON >> invlid timeZoneId=" + "\'"+timeZone.getID());
            }
        }

        return jsonObject;
    }

    public String getCameraSpaceJSONString(){
        JSONObject jsonObject = getCameraSpaceJSON();
        Log.w(TAG, "getCameraSpaceJSONString >> jsonObject=" + "\'"+jsonObject.toString());

        return jsonObject.toString();
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZoneId) throws IllegalArgumentException{
        this.timeZone = getTimeZoneById(timeZoneId);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // super.clone copies the field by reference, so the TimeZone is cloned separately to keep
        // the copy independent.
        CameraSpace cameraSpace = (CameraSpace) super.clone();
        if (timeZone != null) {
            cameraSpace.timeZone = (TimeZone) timeZone.clone();
        }
        return cameraSpace;
    }

    public CameraSpace copy() {
        try {
            return  (CameraSpace) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
