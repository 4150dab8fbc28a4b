/*
 * Holds one AR record with its status, dealer details, number, plan name and camera list. It is
 * built from a server JSON object or from a Parcel and can be written back to either form. Cameras
 * parsed from JSON get a link back to their owning record. Camera names arrive separately from a
 * ViewerSpace through updateCameraList and travel only in the Parcel form, never in JSON.
 */
package com.norvevia.app.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AR implements Parcelable {
    private int mStatus = -1;
    private String mDealerName = null;
    private String mDealerPhone = null;
    private String mARNumber = null;
    private List<CameraInfo> mCameras = null;
    private String mPlanType = null;

    private List<CameraNameInfo> mCameraNames = null;

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one side without
     * the other corrupts every later field.
     */
    protected AR(Parcel in) {
        mStatus = in.readInt();
        mDealerName = in.readString();
        mDealerPhone = in.readString();
        mARNumber = in.readString();
        mPlanType = in.readString();
        mCameras = in.createTypedArrayList(CameraInfo.CREATOR);
        mCameraNames = in.createTypedArrayList(CameraNameInfo.CREATOR);
    }

    public static final Creator<AR> CREATOR = new Creator<AR>() {
        @Override
        public AR createFromParcel(Parcel in) {
            return new AR(in);
        }

        @Override
        public AR[] newArray(int size) {
            return new AR[size];
        }
    };

    /**
     * Every key is required: a missing key or wrong type makes getInt, getString or getJSONArray
     * throw JSONException. No camera names are set here.
     */
    public AR(JSONObject arObject) throws JSONException {
        mStatus = arObject.getInt("status_id");
        mDealerPhone = arObject.getString("dealer_phone");
        mDealerName = arObject.getString("dealer_name");
        mCameras = parseCameraList(arObject.getJSONArray("camera_list"));
        mARNumber = arObject.getString("ar_number");
        mPlanType = arObject.getString("plan_name");

        // Each camera gets its back-reference to this record only after the whole list has been
        // parsed.
        for ( CameraInfo camera : mCameras) {
            camera.setAR(this);
        }
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("status_id", mStatus);
            json.put("dealer_phone", mDealerPhone);
            json.put("dealer_name", mDealerName);
            json.put("ar_number", mARNumber);
            json.put("plan_name", mPlanType);
            json.put("camera_list", getCameraListJSONArray());
        } catch (JSONException e) {
            // JSONException is wrapped in an unchecked exception so callers need no try block.
            throw new RuntimeException(e);
        }
        return json;
    }

    private List<CameraInfo> parseCameraList(JSONArray cameraArray) throws JSONException {
        List<CameraInfo> result = new ArrayList<>();
        for (int i = 0; i < cameraArray.length(); i++) {
            result.add(CameraInfo.parse(cameraArray.getJSONObject(i)));
        }
        return result;
    }

    public JSONArray getCameraListJSONArray() {
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i<mCameras.size(); i++){
                CameraInfo camera = mCameras.get(i);
                // Putting at index i keeps the array in list order.
                jsonArray.put(i, camera.toJSONObject());
            }
            return jsonArray;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public List<CameraInfo> getCameraList() {
        return mCameras;
    }

    public int getStatus() {
        return mStatus;
    }


    public String getNumber() {
        return mARNumber;
    }

    public String getDealerPhone(){
        return mDealerPhone;
    }

    public String getDealeName(){
        return mDealerName;
    }

    public String getPlanType(){
        return mPlanType;
    }

    /**
     * Replaces the stored name list and renames each camera whose peer id matches;
     * TextUtils.equals treats two nulls as equal, and when several names match one camera the last
     * one wins.
     */
    public void updateCameraList(ViewerSpace viewerSpace) {
        mCameraNames = viewerSpace.getCameraNameList();
        for (CameraInfo camera : mCameras) {
            for(CameraNameInfo cameraName : mCameraNames) {
                if(TextUtils.equals(camera.getPeerId(), cameraName.getPeerId())){
                    camera.setCameraName(cameraName.getCameraName());
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mStatus);
        dest.writeString(mDealerName);
        dest.writeString(mDealerPhone);
        dest.writeString(mARNumber);
        dest.writeString(mPlanType);
        // Cameras and names are written last, matching the read order in the Parcel constructor.
        dest.writeTypedList(mCameras);
        dest.writeTypedList(mCameraNames);
    }
}
