/*
 * Holds a list of camera name records and converts it to and from a JSON object whose
 * cam_name_list key holds an array of CameraNameInfo objects. toMD5String passes that same JSON
 * text to AppUtils.getMD5.
 */
package com.norvevia.app.data;

import com.norvevia.app.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewerSpace {
    private static final boolean DEBUG = false;
    private static final String TAG = ViewerSpace.class.getSimpleName();

    private ArrayList<CameraNameInfo> mCameras = new ArrayList<>();

    public ViewerSpace() {}

    /**
     * Keeps the caller's list itself, so later changes by either side are shared. A null list
     * makes addCameraNameInfo do nothing.
     */
    public ViewerSpace(ArrayList<CameraNameInfo> cameras) {
        this.mCameras = cameras;

    }

    public ViewerSpace(JSONObject viewerSpaceObject) throws JSONException {

        mCameras = parseCameraNameList(viewerSpaceObject.getJSONArray("cam_name_list"));
    }

    public void addCameraNameInfo(CameraNameInfo cameraNameInfo) {
        if (mCameras != null) {
            this.mCameras.add(cameraNameInfo);
        }
    }


    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("cam_name_list", this.getCameraNameListJSONArray());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return jsonObject;
    }

    public String toMD5String() {
        // Builds the JSON twice, once for the null check and once for hashing; both give the same
        // text for an unchanged list.
        return this.toJSONObject().toString() != null ? AppUtils.getMD5(this.toJSONObject().toString()) : null;
    }


    /**
     * Each element must be a JSON object, else getJSONObject throws. An empty array gives an empty
     * list.
     */
    private ArrayList<CameraNameInfo> parseCameraNameList(JSONArray cameraArray) throws JSONException {
        ArrayList<CameraNameInfo> result = new ArrayList<>();

        for (int i = 0; i < cameraArray.length(); ++i) {
            result.add(CameraNameInfo.parse(cameraArray.getJSONObject(i)));
        }

        return result;
    }

    public JSONArray getCameraNameListJSONArray() {
        try {
            JSONArray jsonArray = new JSONArray();

            for (int i = 0; i < mCameras.size(); ++i) {

                CameraNameInfo camera = this.mCameras.get(i);

                // Index i in the array matches index i in the list, so camera order is kept.
                jsonArray.put(i, camera.toJSONObject());
            }

            return jsonArray;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public ArrayList<CameraNameInfo> getCameraNameList() {
        return this.mCameras;
    }


}
