/*
 * Holds a nickname and a device name together with an app branch; all three are fixed by the
 * constructor, have no setters and may be null.
 */
package com.norvevia.app.data;

public class BranchUser {
    private String nickName = null;
    private String deviceName = null;
    private String appBranch = null;

    public BranchUser(String nickname, String devicename, String app_branch) {
        nickName = nickname;
        deviceName = devicename;
        appBranch = app_branch;
    }

    public String getNickName(){
        return nickName;
    }

    public String getDeviceName(){
        return deviceName;
    }

    public String getBranch(){
        return appBranch;
    }
}
