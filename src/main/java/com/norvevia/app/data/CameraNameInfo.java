/*
 * Pairs a camera peer id with an optional display name and moves the pair between Parcel form and
 * JSON, with the keys cam_account and cam_name. When no name is set, getCameraName falls back to
 * the part of the peer id before the first '@'.
 */
package com.norvevia.app.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraNameInfo implements Parcelable {

    private String mCameraName = null;
    private String mPeerId = null;

    public CameraNameInfo() {}

    protected CameraNameInfo(Parcel in) {
        mCameraName = in.readString();
        mPeerId = in.readString();
    }

    public CameraNameInfo(String peerId,String cameraName) {
        this.mPeerId = peerId;
        this.mCameraName = cameraName;
    }

    public static CameraNameInfo parse(JSONObject obj) throws JSONException {
        CameraNameInfo camera = new CameraNameInfo();
        camera.setPeerId(obj.optString("cam_account", null));
        camera.setCameraName(obj.optString("cam_name", null));
        return camera;
    }

    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();
            // Writes getCameraName rather than the raw field, so a nameless camera is saved under
            // its simple peer id.
            obj.put("cam_name", this.getCameraName());
            obj.put("cam_account", this.getPeerId());
            return obj;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void setCameraName(String cameraName) {
        mCameraName = cameraName;
    }

    public String getCameraName() {
        // Only null triggers the fallback; an empty name is returned as is. The fallback is itself
        // null when the peer id is empty or has no '@'.
        return mCameraName==null?this.getSimplePeerId():mCameraName;
    }

    public void setPeerId(String peerId) {
        mPeerId = peerId;
    }

    public String getPeerId() {
        return mPeerId;
    }

    public String getSimplePeerId() {
        // Example: "cam01@host" splits into "cam01" and "host", giving "cam01"; "a@b@c" gives "a";
        // "cam01" with no '@' gives null.
        return !TextUtils.isEmpty(this.mPeerId) && this.mPeerId.contains("@")?this.mPeerId.split("@")[0]:null;
    }

    public int describeContents() {
        return 0;
    }


    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mCameraName);
        dest.writeString(this.mPeerId);
    }

    public static final Creator<CameraNameInfo> CREATOR = new Creator<CameraNameInfo>() {
        public CameraNameInfo createFromParcel(Parcel in) {
            return new CameraNameInfo(in);
        }

        public CameraNameInfo[] newArray(int size) {
            return new CameraNameInfo[size];
        }
    };

}
