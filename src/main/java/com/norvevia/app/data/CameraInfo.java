/*
 * Holds one camera's peer credentials from PeerInfo plus an update time, a display name and an
 * optional AR record, and converts them to and from JSON and Parcel forms. parse and toJSONObject
 * use the same keys, with cam_account carrying the peer id. The AR getters forward to the AR
 * object, which only setAR supplies, so setAR must be called before any of them.
 */
package com.norvevia.app.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.norvevia.c2c.extension.data.PeerInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraInfo extends PeerInfo implements Parcelable {
    /**
     * -1 means no update time is known; parse and the Parcel constructor both keep that sentinel.
     */
    private int mUpdateTime = -1;
    private String mCameraName = null;
    private AR mAR = null;

    public CameraInfo() {}

    public CameraInfo(String peerId) {
        setPeerId(peerId);
    }

    public CameraInfo(String peerId, String authAccount, String authPassword) {
        super(peerId, authAccount, authPassword);
    }

    protected CameraInfo(Parcel in) {
        super(in);
        this.mUpdateTime = in.readInt();
        this.mCameraName = in.readString();
    }

    /**
     * Produces the layout parse reads. A -1 update time is put as null rather than as a number,
     * and a null name is replaced by the simple peer id, though an empty name is written as is.
     */
    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();
            if(this.mUpdateTime == -1) {
                obj.put("update_time", (Object)null);
            } else {
                obj.put("update_time", this.mUpdateTime);
            }

            obj.put("auth_account", this.getAuthAccount());
            obj.put("auth_password", this.getAuthPassword());
            obj.put("cam_account", this.getPeerId());
            if(this.mCameraName == null) {
                obj.put("cam_name", this.getSimplePeerId());
            } else {
                obj.put("cam_name", this.mCameraName);
            }

            return obj;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * auth_account and auth_password are required, since getString throws when they are missing;
     * update_time, cam_name and cam_account fall back to -1, null and null.
     */
    public static CameraInfo parse(JSONObject obj) throws JSONException {
        CameraInfo camera = new CameraInfo();
        camera.mUpdateTime = obj.optInt("update_time", -1);
        camera.mCameraName = obj.optString("cam_name", (String)null);
        camera.setAuthAccount(obj.getString("auth_account"));
        camera.setAuthPassword(obj.getString("auth_password"));
        camera.setPeerId(obj.optString("cam_account", (String)null));
        return camera;
    }

    private static int parseUpdateTime(JSONObject obj) {
        int update_time = -1;

        try {
            update_time = obj.getInt("update_time");
        } catch (JSONException e) {
            // missing or invalid value keeps -1
        }

        return update_time;
    }

    public int getUpdateTime() {
        return this.mUpdateTime;
    }

    public void setCameraName(String cameraName) {
        this.mCameraName = cameraName;
    }

    public String getCameraName() {
        // Unlike toJSONObject, both a null and an empty name fall back to the simple peer id here.
        return TextUtils.isEmpty(this.mCameraName)?this.getSimplePeerId():this.mCameraName;
    }

    public int getStatus() {
        return this.mAR.getStatus();
    }

    public void setAR(AR ar) {
        this.mAR = ar;
    }

    public String getARNumber() {
        return this.mAR.getNumber();
    }

    public String getDealerPhone() {
        return this.mAR.getDealerPhone();
    }

    public String getDealerName() {
        return this.mAR.getDealeName();
    }

    public String getPlanType(){
        return this.mAR.getPlanType();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The super fields come first, then update time and name, matching the Parcel constructor. The
     * AR object is not written, so a copy rebuilt from a parcel needs setAR again before the AR
     * getters are used.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.mUpdateTime);
        dest.writeString(this.mCameraName);
    }

    public static final Creator<CameraInfo> CREATOR = new Creator<CameraInfo>() {
        public CameraInfo createFromParcel(Parcel in) {
            return new CameraInfo(in);
        }

        public CameraInfo[] newArray(int size) {
            return new CameraInfo[size];
        }
    };
}
