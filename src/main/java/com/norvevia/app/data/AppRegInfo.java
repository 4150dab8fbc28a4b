/*
 * Holds one app registration: account, password, domain, branch, names, phones, an add time and a
 * logged-in flag. Most string setters ignore null or empty input, so those values can be replaced
 * but never cleared once set. copy builds a separate holder with the same values.
 */
package com.norvevia.app.data;

public class AppRegInfo {
    private String mDomain = null;
    private String mAccount = null;
    private String mPassword = null;
    private String mAppBranch = null;
    private String mNickName = null;
    private String mDeviceName = null;
    private String mFirstName = null;
    private String mLastName = null;
    private String mAddTime = null;
    private String mPhone1 = null;
    private String mPhone2 = null;
    private boolean mHasLogin = false;

    /**
     * Parameters come in a different order from the fields: account and password precede domain,
     * and the login flag is last.
     */
    public AppRegInfo(String account, String password, String domain, String appBranch,
                      String nickName, String deviceNamed, String firstName, String lastName,
                      String addTime, String phone1, String phone2, boolean haslogined){
        mDomain = domain;
        mAccount = account;
        mPassword = password;
        mAppBranch = appBranch;
        mNickName = nickName;
        mDeviceName = deviceNamed;
        mAddTime = addTime;
        mFirstName = firstName;
        mLastName = lastName;
        mPhone1 = phone1;
        mPhone2 = phone2;
        mHasLogin = haslogined;
    }

    public String getDomain(){
        return mDomain;
    }

    public void setDomain(String domain){
        // A null or empty domain is ignored and the current value kept; every other string setter
        // follows this rule except setAppBranch.
        if (domain==null || domain.isEmpty()) {
            return;
        }
        mDomain = domain;
    }

    public String getAccount(){
        return mAccount;
    }

    public void setAccount(String account){
        if (account == null || account.isEmpty()) {
            return;
        }
        mAccount = account;
    }

    public String getPassword(){
        return mPassword;
    }

    public void setPassword(String password){
        if (password == null || password.isEmpty()) {
            return;
        }
        mPassword = password;
    }

    public String getAppBranch(){
        return mAppBranch;
    }

    public String getNickName(){
        return mNickName;
    }

    public void setNickName(String nickName){
        if (nickName == null || nickName.isEmpty()) {
            return;
        }
        mNickName = nickName;
    }

    public String getDeviceName(){
        return mDeviceName;
    }

    public void setDeviceName(String deviceName){
        if (deviceName == null || deviceName.isEmpty()) {
            return;
        }
        mDeviceName = deviceName;
    }

    public boolean hasLogin(){
        return mHasLogin;
    }

    /**
     * Unlike the string setters, this accepts either value.
     */
    public void setHasLogin(boolean haslogin){
        mHasLogin = haslogin;
    }

    /**
     * There is no empty check here, so null or an empty branch replaces the current value.
     */
    public void setAppBranch(String appBranch) {
        mAppBranch = appBranch;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName){
        if (firstName == null || firstName.isEmpty()) {
            return;
        }
        mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName){
        if (lastName == null || lastName.isEmpty()) {
            return;
        }
        mLastName = lastName;
    }

    public String getPhone1() {
        return mPhone1;
    }

    public void setPhone1(String phone1){
        if (phone1 == null || phone1.isEmpty()) {
            return;
        }
        mPhone1 = phone1;
    }

    public String getPhone2() {
        return mPhone2;
    }

    public void setPhone2(String phone2){
        if (phone2 == null || phone2.isEmpty()) {
            return;
        }
        mPhone2 = phone2;
    }

    public String getAddTime() {
        return mAddTime;
    }

    public void setAddTime(String addTime){
        if (addTime == null || addTime.isEmpty()) {
            return;
        }
        mAddTime = addTime;
    }

    /**
     * A null source gives null; otherwise the getters feed the constructor in its own parameter
     * order, so the copy holds the same strings, but setting a field on one holder does not change
     * the other.
     */
    public static AppRegInfo copy(AppRegInfo appRegInfo){
        if (appRegInfo == null)
            return null;
        else
            return new AppRegInfo(appRegInfo.getAccount(),appRegInfo.getPassword(),
                    appRegInfo.getDomain(),appRegInfo.getAppBranch(),appRegInfo.getNickName(),
                    appRegInfo.getDeviceName(),appRegInfo.getFirstName(), appRegInfo.getLastName(),
                    appRegInfo.getAddTime(), appRegInfo.getPhone1(), appRegInfo.getPhone2(),
                    appRegInfo.hasLogin());
    }
}
