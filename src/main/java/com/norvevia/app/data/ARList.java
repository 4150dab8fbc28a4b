/*
 * Parses the "ar_list" array of a JSON document into AR records and serializes them back under the
 * same key, so toJson output can be read by fromJson. It can also flatten every record's cameras
 * into one list.
 */
package com.norvevia.app.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ARList {

    public interface Status {
        int ENABLED = 1;
        int DISABLED = 3;
    }

    private static final String TAG = "ARList";
    private static final boolean DEBUG = false;
    private List<AR> mARList = null;

    public static ARList parse(String jsonString) {
        ARList arList = new ARList();
        List<AR> arItems = new ArrayList<>();
        // The list is attached before parsing, so when a JSONException is caught the result keeps
        // the records parsed up to the failure, and a malformed document yields an empty list.
        arList.mARList = arItems;

        try {
            JSONObject jsons = new JSONObject(jsonString);

            JSONArray arArray = jsons.getJSONArray("ar_list");
            for (int i = 0; i < arArray.length(); i++) {
                AR ar = new AR(arArray.getJSONObject(i));
                arItems.add(ar);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return arList;
    }

    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            JSONArray arArray = new JSONArray();
            for (AR ar : mARList) {
                arArray.put(ar.toJSONObject());
            }
            json.put("ar_list", arArray);
            return json.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static ARList fromJson(String json) {
        return parse(json);
    }

    public int getARCount() {
        return mARList.size();
    }

    public List<CameraInfo> getCameraList() {
        List<CameraInfo> cameras = new ArrayList<>();

        for (int i = 0; i < mARList.size(); i++) {
            AR ar = mARList.get(i);
            // Cameras keep record order, then their order within each record.
            cameras.addAll(ar.getCameraList());
        }

        return cameras;
    }

    public List<AR> getARList() {
        // A read-only view: callers cannot change it, but it reflects this object's list.
        return Collections.unmodifiableList(mARList);
    }
}
