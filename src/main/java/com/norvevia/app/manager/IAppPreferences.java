package com.norvevia.app.manager;

import com.norvevia.app.data.AppRegInfo;
import com.norvevia.c2c.extension.data.C2CRegInfo;
import com.norvevia.c2c.extension.data.PeerInfo;

public interface IAppPreferences
{
    /**
     * 保存当前用户帐号.
     * @param acc 帐号
     */
    void saveCurrentAccount(String acc);

    /**
     * 返回当前帐号.
     */
    String getCurrentAccount();

    /**
     * 保存C2C服务器登录信息.
     *
     * @param c2cRegInfo C2C信息类
     */
    void saveC2CRegInfo(C2CRegInfo c2cRegInfo);

    /**
     * 获取C2C服务器登录信息
     *
     * @return c2cRegInfo C2C信息类
     */
    C2CRegInfo loadC2CRegInfo();

    /**
     * In AppPreferences each index has its own preference file, and saving returns true once the
     * write is queued.
     */
    boolean savePeerInfo(int index, PeerInfo info);

    /**
     * In AppPreferences an index that was never saved yields empty strings rather than null.
     */
    PeerInfo loadPeerInfo(int index);

    /**
     * 保存用户信息
     *
     * @param info   APP用户信息类
     */
    boolean saveAppRegInfo(AppRegInfo info);

    /**
     * 获取用户信息
     *
     * @return APP用户信息类
     */
    AppRegInfo loadAppRegInfo(String acc);

    /**
     * 判断是否有设置昵称
     *
     * @return 是否有设置昵称
     */
    boolean hasNickName(String acc);

    /**
     * 保存GCM token.
     *
     * @param tokens   GCM token
     */
    boolean saveGCMTokens(String[] tokens);

    /**
     * 是否GCM token 已经保存过.
     *
     * @return 已经保存过GCM token为 true ，否则 false.
     */
    boolean isGcmTokensSaved();

    /**
     * 获取GCM token.
     *
     * @return tokens GCM token数组
     */
    String[] readGcmTokens();

    /**
     * 设置LiveViewing状态.
     * @param isliveviewing 是否正在LiveViewing
     */
    void setLiveViewing(boolean isliveviewing);

    /**
     * 返回是否正在LiveViewing状态.
     *
     * @return true正在LiveViewing, false不在LiveViewing
     */
    boolean isLiveViewing();

    /**
     * In AppPreferences, getOldAccount and getOldBranch return the saved value only when the
     * argument is non-empty and differs from it; otherwise they return "".
     */
    void saveOldAccountAndOldBranch(String acc, String br);

    String getOldAccount(String ac);

    String getOldBranch(String br);

    /**
     * 设置EULAState
     */
    void setEULAState(boolean state);

    /**
     * 获取EULAState
     */
    boolean getEULAState();

}
