/*
 * Represents one recorded event clip from a JSON listing and carries it between components as a
 * Parcelable. parse turns the response's list array into clips, converting the event time from
 * seconds to milliseconds, mapping video_status to one of the TYPE_ codes and taking the first
 * thumbnail URL as the location. Static helpers rebuild typed arrays from Parcelable arrays and
 * filter clips by event code. checked is a selection flag that travels only through the parcel and
 * its setter.
 */
package com.norvevia.app.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClipsInfo implements Parcelable {
    private static final boolean DEBUG = false;

    private static final String TAG = ClipsInfo.class.getSimpleName();

    /**
     * Shared by getDateString and setDateByString, so a string from one parses back in the other
     * to minute precision, in the device's default time zone.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());


    /**
     * -1 marks an unset date; mType uses -1 the same way. parse fills both from the response.
     */
    private long mDateMillis = -1;
    private String mLocation = null;
    private int mType = -1;


    /**
     * TYPE_LOCAL_IMAGE and TYPE_LOCAL_VIDEO are never produced by getClipsType; only setType can
     * assign them.
     */
    public static final int TYPE_CLOUD_VIDEO_UPLOADING = 0;
    public static final int TYPE_CLOUD_VIDEO = 1;
    public static final int TYPE_LOCAL_IMAGE = 2;
    public static final int TYPE_LOCAL_VIDEO = 3;

    public static final int TYPE_CLOUD_VIDEO_UPLOADFAIL = 4;
    public static final int TYPE_CLOUD_VIDEO_NOVIDEO = 5;



    private String camAccount = "";
    private String camDomain = "";
    private String camName = "";
    private int event = -1;
    private String message = "";
    private String sessionId = "";
    /**
     * subEvent and videoStatus start at 0, unlike event, which starts at -1.
     */
    private int subEvent;
    private int videoStatus;
    private String triggerAccount = "";
    private String triggerBranch = "";
    private String triggerDomain = "";
    private String triggerName = "";

    /**
     * parse never sets this; only setChecked and the parcel change it.
     */
    private boolean checked = false;

    public ClipsInfo() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them, ending with checked as one
     * byte. Any new field must go at the same position on both sides.
     */
    protected ClipsInfo(Parcel in) {
        mDateMillis = in.readLong();
        mLocation = in.readString();
        mType = in.readInt();

        camAccount = in.readString();
        camDomain = in.readString();
        camName = in.readString();
        event = in.readInt();
        message = in.readString();
        sessionId = in.readString();
        subEvent = in.readInt();
        videoStatus = in.readInt();
        triggerAccount = in.readString();
        triggerBranch = in.readString();
        triggerDomain = in.readString();
        triggerName = in.readString();


        checked = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mDateMillis);
        dest.writeString(mLocation);
        dest.writeInt(mType);

        dest.writeString(camAccount);
        dest.writeString(camDomain);
        dest.writeString(camName);
        dest.writeInt(event);
        dest.writeString(message);
        dest.writeString(sessionId);
        dest.writeInt(subEvent);
        dest.writeInt(videoStatus);
        dest.writeString(triggerAccount);
        dest.writeString(triggerBranch);
        dest.writeString(triggerDomain);
        dest.writeString(triggerName);

        // checked goes out as a byte, 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte((byte) ((checked) ? 1 : 0));
    }

    public static final Creator<ClipsInfo> CREATOR = new Creator<ClipsInfo>() {
        @Override
        public ClipsInfo createFromParcel(Parcel in) {
            return new ClipsInfo(in);
        }

        @Override
        public ClipsInfo[] newArray(int size) {
            return new ClipsInfo[size];
        }
    };

    /**
     * Converts a Parcelable array into a ClipsInfo array of the same length. An element that is
     * not a ClipsInfo makes Arrays.copyOf throw ArrayStoreException.
     */
    public static ClipsInfo[] readArray(Parcelable[] array) {
        return Arrays.copyOf(array, array.length, ClipsInfo[].class);
    }


    public void setDateMillis(long dateMillis) {
        mDateMillis = dateMillis;
    }

    public long getDateMillis() {
        return mDateMillis;
    }

    public void setLocation(String url) {
        mLocation = url;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setChecked(boolean isChecked) {
        checked = isChecked;
    }

    public boolean getChecked() {
        return checked;
    }

    public String getDateString() {
        // Before any date is set, this formats -1 ms, one millisecond before the epoch, in local
        // time.
        return sdf.format(new Date(mDateMillis));
    }

    /**
     * A string that does not match the yyyy/MM/dd HH:mm pattern surfaces as an unchecked
     * RuntimeException rather than ParseException.
     */
    public void setDateByString(String dateString) {
        try {
            Date date = sdf.parse(dateString);
            mDateMillis = date.getTime();
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Expects an object with a list array. Every key read here except thumb_url is required, so
     * one missing or mistyped field aborts the whole parse with a RuntimeException. An empty list
     * gives an empty array.
     */
    public static ClipsInfo[] parse(String listString) {
        try {
            JSONObject root = new JSONObject(listString);
            JSONArray jsonArray = root.getJSONArray("list");
            ClipsInfo[] clips = new ClipsInfo[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject obj = jsonArray.getJSONObject(i);
                final ClipsInfo clip = new ClipsInfo();
                clips[i] = clip;

                clip.setCamAccount(obj.getString("cam_account"));
                clip.setCamDomain(obj.getString("cam_domain"));
                clip.setCamName(obj.getString("cam_name"));
                clip.setEvent(obj.getInt("event"));
                // event_time is in seconds
                clip.setDateMillis(obj.getLong("event_time") * 1000);
                clip.setMessage(obj.getString("message"));
                clip.setSessionId(obj.getString("session_id"));
                clip.setSubevent(obj.getInt("subevent"));
                clip.setTriggerAccount(obj.getString("trigger_account"));
                clip.setTriggerBranch(obj.getString("trigger_branch"));
                clip.setTriggerDomain(obj.getString("trigger_domain"));
                clip.setTriggerName(obj.getString("trigger_name"));
                clip.setVideoStatus(obj.getInt("video_status"));
                // The type is derived only after videoStatus is stored, since it is read back from
                // the clip.
                clip.setType(ClipsInfo.getClipsType(clip.getVideoStatus()));

                if(obj.has("thumb_url")){
                    final JSONArray thumbUrls = obj.getJSONArray("thumb_url");
                    parseThumbUrl(clip, thumbUrls);

                }


            }
            return clips;
        } catch (JSONException e) {
            throw new RuntimeException("JSON Parse Error", e);
        }
    }

    /**
     * Maps status 1 to uploading, 2 to uploaded video and 3 to upload failed. Any other value,
     * including 0 or a negative, becomes TYPE_CLOUD_VIDEO_NOVIDEO. Example: status 3 gives 4.
     */
    public static int getClipsType(int video_status) {
        int result = -1;

        switch (video_status) {
            case 1:
                result = ClipsInfo.TYPE_CLOUD_VIDEO_UPLOADING;
                break;
            case 2:
                result = ClipsInfo.TYPE_CLOUD_VIDEO;
                break;
            case 3:
                result = ClipsInfo.TYPE_CLOUD_VIDEO_UPLOADFAIL;
                break;
            default:
                result = ClipsInfo.TYPE_CLOUD_VIDEO_NOVIDEO;
                break;
        }

        return result;
    }

    /**
     * An empty thumb_url array leaves the location at null, its initial value.
     */
    private static void parseThumbUrl(ClipsInfo clip, JSONArray jsonArray) throws JSONException {
        // only the first thumbnail is used
        if (jsonArray.length() > 0) {
            clip.setLocation(jsonArray.getString(0));
        }
    }


    /**
     * These setters are private, so fields other than date, location, type and checked can be
     * filled only by parse or the Parcel constructor.
     */
    private void setCamAccount(String camAccount) {
        this.camAccount = camAccount;
    }

    public String getCamAccount() {
        return this.camAccount;
    }

    private void setCamDomain(String camDomain) {
        this.camDomain = camDomain;
    }

    public String getCamDomain() {
        return this.camDomain;
    }

    private void setCamName(String camName) {
        this.camName = camName;
    }

    public String getCamName() {
        return this.camName;
    }

    private void setEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return this.event;
    }

    private void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    private void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    private void setSubevent(int subEvent) {
        this.subEvent = subEvent;
    }

    public int getSubEvent() {
        return this.subEvent;
    }

    private void setTriggerAccount(String triggerAccount) {
        this.triggerAccount = triggerAccount;
    }

    public String getTriggerAccount() {
        return this.triggerAccount;
    }

    private void setTriggerBranch(String triggerBranch) {
        this.triggerBranch = triggerBranch;
    }

    public String getTriggerBranch() {
        return this.triggerBranch;
    }

    private void setTriggerDomain(String triggerDomain) {
        this.triggerDomain = triggerDomain;
    }

    public String getTriggerDomain() {
        return this.triggerDomain;
    }

    private void setTriggerName(String triggerName) {
        this.triggerName = triggerName;
    }

    public String getTriggerName() {
        return this.triggerName;
    }

    private void setVideoStatus(int videoStatus) {
        this.videoStatus = videoStatus;
    }

    public int getVideoStatus() {
        return this.videoStatus;
    }


    /**
     * Keeps matching clips in their input order and returns a new array, which is empty when
     * nothing matches; the input array is left as it was.
     */
    public static ClipsInfo[] filterByEvent(ClipsInfo[] infos, int event) {
        List<ClipsInfo> clips  = new ArrayList<ClipsInfo>();
        for (ClipsInfo clipsInfo : infos) {
            if(clipsInfo.getEvent() == event){
                clips.add(clipsInfo);
            }
        }
        return clips.toArray(new ClipsInfo[clips.size()]);
    }

    @Override
    public String toString() {
        String result= "DateMillis="+mDateMillis;
        result += "\nDateString=" + getDateString();
        result += "\nLocation="+ mLocation;
        result += "\nType="+ mType;


        result += "\nCamAccount="+camAccount;
        result += "\nCamDomain="+camDomain;
        result += "\nCamName="+camName;
        result += "\nEvent="+event;
        result += "\nmessage="+message;
        result += "\nsessionId="+sessionId;
        result += "\nsubEvent="+subEvent;
        result += "\nvideoStatus="+videoStatus;
        result += "\ntriggerAccount="+triggerAccount;
        result += "\ntriggerBranch="+triggerBranch;
        result += "\ntriggerDomain="+triggerDomain;
        result += "\ntriggerName="+triggerName;


        return result;
    }
}
