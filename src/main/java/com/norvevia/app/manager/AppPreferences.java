/*
 * Persists account, server login, peer, user profile, token and flag values in SharedPreferences.
 * Single values live in one file named by FILE_NAME. Peer records go in per-index files named with
 * BELLINFO_FILENAME_PREFIX plus the index, and user records in per-account files named with
 * APPINFO_FILENAME_PREFIX plus the lowercased account. Writers use apply, which is asynchronous
 * and reports nothing, except saveGCMTokens, which uses commit and returns its result. Readers
 * default missing keys to "" or false, so a record that was never saved loads as an object of
 * empty fields rather than null.
 */
package com.norvevia.app.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norvevia.app.data.AppRegInfo;
import com.norvevia.c2c.extension.data.C2CRegInfo;
import com.norvevia.c2c.extension.data.PeerInfo;

public class AppPreferences implements IAppPreferences
{
    private static final boolean                  DEBUG                   = false;
    private static final String                   TAG                     = AppPreferences.class.getSimpleName();
    /**
     * Name of the shared file that holds the single-value keys below.
     */
    private final        String                   FILE_NAME               = "AppPreferences";
    /**
     * The account is appended in lower case, so each account gets its own file.
     */
    private final        String                   APPINFO_FILENAME_PREFIX = "appInfo.";
    /**
     * The index is appended, e.g. index 2 opens the file "peerInfo.2".
     */
    private final        String                   BELLINFO_FILENAME_PREFIX = "peerInfo.";
    /**
     * Entries are stored as "tokens.0", "tokens.1" and so on, with the count under
     * GCM_TOKENS_LENGTH; "tokens.length" is not numeric, so it cannot collide with an entry key.
     */
    private final        String                   GCM_TOKENS              = "tokens.";
    private final        String                   GCM_TOKENS_LENGTH       = "tokens.length";
    private final        String                   IS_LIVEVIEWING          = "liveviewing";
    private SharedPreferences mSharedPreferences;
    private final String                   CURRENT_ACCOUNT         = "CurrentAccount";
    private final String                   OLD_ACCOUNT             = "OldAccount";
    private final String                   OLD_BRANCH             = "OldBranch";
    private final String                   EULAState                = "EULA_State";
    /**
     * Kept so the per-peer and per-account files can be opened on demand.
     */
    private Context mContext;

    /**
     * 构造方法.
     */
    public AppPreferences(Context context)
    {
        mSharedPreferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        mContext = context;
    }

    /**
     * 保存当前用户帐号.
     * @param acc 帐号
     */
    @Override
    public void saveCurrentAccount(String acc)
    {
        // apply updates the in-memory copy at once, so getCurrentAccount sees the new value
        // immediately even before the disk write finishes.
        mSharedPreferences.edit().putString(CURRENT_ACCOUNT, acc).apply();
    }

    /**
     * 返回当前帐号.
     */
    @Override
    public String getCurrentAccount()
    {
        // Returns "" when no account has been saved.
        String acc = mSharedPreferences.getString(CURRENT_ACCOUNT, "");
        return acc;
    }

    /**
     * 保存C2C服务器登录信息.
     *
     * @param c2cRegInfo C2C信息类
     */
    @Override
    public void saveC2CRegInfo(C2CRegInfo c2cRegInfo)
    {
        String server   = c2cRegInfo.getServer();
        String acc      = c2cRegInfo.getAccount();
        String pwd      = c2cRegInfo.getPassword();

        // All three keys go through one editor so they are written together.
        mSharedPreferences.edit()
                .putString("C2CRegServer", server)
                .putString("C2CRegAccount", acc)
                .putString("C2CRegPassword", pwd)
                .apply();
    }

    /**
     * 获取C2C服务器登录信息
     *
     * @return c2cRegInfo C2C信息类
     */
    @Override
    public C2CRegInfo loadC2CRegInfo()
    {
        String server = mSharedPreferences.getString("C2CRegServer", "");
        String acc = mSharedPreferences.getString("C2CRegAccount", "");
        String pwd = mSharedPreferences.getString("C2CRegPassword", "");

        // Never null; each field is "" if nothing was saved.
        C2CRegInfo result = new C2CRegInfo(server, acc, pwd);
        return result;
    }

    @Override
    public boolean savePeerInfo(int index, PeerInfo info)
    {
        String peerId    = info.getPeerId();
        String authAcc    = info.getAuthAccount();
        String autnPwd       = info.getAuthPassword();

        // Any int works as index, including negatives, which give a name like "peerInfo.-1".
        SharedPreferences sp = mContext.getSharedPreferences(this.BELLINFO_FILENAME_PREFIX + index, mContext.MODE_PRIVATE);

        sp.edit()
          .putString("PeerId", peerId)
          .putString("AuthAccount", authAcc)
          .putString("AuthPassword", autnPwd)
          .apply();

        // Always true, since apply gives no success result to pass on.
        return true;
    }

    @Override
    public PeerInfo loadPeerInfo(int index)
    {
        // An index that was never saved yields a PeerInfo whose three fields are "".
        SharedPreferences sp = mContext.getSharedPreferences(this.BELLINFO_FILENAME_PREFIX + index, mContext.MODE_PRIVATE);
        String peerId = sp.getString("PeerId", "");
        String authAcc = sp.getString("AuthAccount", "");
        String authPwd = sp.getString("AuthPassword", "");

        return new PeerInfo(peerId, authAcc, authPwd);
    }

    /**
     * 保存用户信息
     *
     * @param info   APP用户信息类
     */
    @Override
    public boolean saveAppRegInfo(AppRegInfo info)
    {
        // The account must be non-null, because it is lowercased below to build the file name.
        String domain    = info.getDomain();
        String authAcc    = info.getAccount();
        String autnPwd       = info.getPassword();
        String branch = info.getAppBranch();

        String nickname = info.getNickName();
        String devicename = info.getDeviceName();
        String addtime = info.getAddTime();
        String phone1 = info.getPhone1();
        String phone2 = info.getPhone2();
        String firstname = info.getFirstName();
        String lastename = info.getLastName();
        boolean haslogin = info.hasLogin();

        //保证文件名一律为小写
        String lower_case_acc = authAcc.toLowerCase();

        // Lowercasing maps "Alice" and "alice" to one file, while the account string with its
        // original case is still stored under AuthAccount.
        SharedPreferences sp = mContext.getSharedPreferences(this.APPINFO_FILENAME_PREFIX + lower_case_acc, mContext.MODE_PRIVATE);
        sp.edit()
                .putString("Domain", domain)
                .putString("AuthAccount", authAcc)
                .putString("AuthPassword", autnPwd)
                .putString("Branch", branch)
                .putString("NickName", nickname)
                .putString("DeviceName", devicename)
                .putBoolean("HasLogin", haslogin)
                .putString("AddTime", addtime)
                .putString("Phone1", phone1)
                .putString("Phone2", phone2)
                .putString("FirstName", firstname)
                .putString("LastName", lastename)
                .apply();


        // Always true, whatever the outcome of the asynchronous write.
        return true;
    }

    /**
     * 获取用户信息
     *
     * @return APP用户信息类
     */
    @Override
    public AppRegInfo loadAppRegInfo(String acc)
    {
        // Null and empty accounts return null before any file is opened.
        if(null == acc)
        {
            return null;
        }

        if(acc.isEmpty())
        {
            return null;
        }

        //保证文件名一律为小写
        String lower_case_acc = acc.toLowerCase();

        // Uses the same lowercased file name as saveAppRegInfo, so lookups ignore the account's
        // case.
        SharedPreferences sp = mContext.getSharedPreferences(this.APPINFO_FILENAME_PREFIX + lower_case_acc, mContext.MODE_PRIVATE);
        String domain = sp.getString("Domain", "");
        String authAcc = sp.getString("AuthAccount", "");
        String authPwd = sp.getString("AuthPassword", "");
        String branch = sp.getString("Branch", "");
        String nickname = sp.getString("NickName", "");
        String devicename = sp.getString("DeviceName", "");

        // An account never saved loads with hasLogin false and all strings "", not as null.
        boolean haslogin = sp.getBoolean("HasLogin", false);

        String addtime = sp.getString("AddTime", "");
        String phone1 = sp.getString("Phone1", "");
        String phone2 = sp.getString("Phone2", "");
        String firstname = sp.getString("FirstName", "");
        String lastename = sp.getString("LastName", "");

        // Argument order differs from the key order above: account, password, domain, branch,
        // nickname, device name, first name, last name, add time, phone1, phone2, hasLogin.
        return new AppRegInfo(authAcc, authPwd, domain, branch, nickname, devicename, firstname, lastename, addtime, phone1, phone2, haslogin);
    }

    /**
     * 判断是否有设置昵称
     *
     * @return 是否有设置昵称
     */
    @Override
    public boolean hasNickName(String acc)
    {
        boolean result = false;

        if(null == acc)
        {
            return false;
        }

        if(acc.isEmpty())
        {
            return false;
        }

        //保证文件名一律为小写
        String lower_case_acc = acc.toLowerCase();

        SharedPreferences sp = mContext.getSharedPreferences(this.APPINFO_FILENAME_PREFIX + lower_case_acc, mContext.MODE_PRIVATE);
        String nickname = sp.getString("NickName", "");

        // True only when a non-empty nickname is stored for the lowercased account.
        result = (!nickname.isEmpty());

        return result;
    }

    /**
     * 保存GCM token.
     *
     * @param tokens   GCM token
     */
    @Override
    public boolean saveGCMTokens(String[] tokens)
    {
        // Null or empty input returns false and leaves any earlier tokens untouched.
        if (tokens == null)
        {
            return false;
        }
        if(tokens.length == 0)
        {
            return false;
        }

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // The count is written in the same editor as the entries. If a shorter list replaces a
        // longer one, the old higher entries stay on disk but are not read. Example: saving 3
        // tokens and then 2 leaves "tokens.2", while readGcmTokens returns only 2.
        editor.putInt(GCM_TOKENS_LENGTH, tokens.length);

        final int length = tokens.length;

        for (int index = 0; index < length; ++index)
        {
            editor.putString(GCM_TOKENS + index, tokens[index]);
        }

        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    /**
     * 是否GCM token 已经保存过.
     *
     * @return 已经保存过GCM token为 true ，否则 false.
     */
    @Override
    public boolean isGcmTokensSaved()
    {
        // The stored count is the only marker; tokens count as saved when it is above 0.
        int token_length = mSharedPreferences.getInt(GCM_TOKENS_LENGTH, 0);
        return token_length > 0;
    }

    /**
     * 获取GCM token.
     *
     * @return tokens GCM token数组
     */
    @Override
    public String[] readGcmTokens()
    {
        int         token_length = mSharedPreferences.getInt(GCM_TOKENS_LENGTH, 0);
        String[]    tokens;

        // Returns null rather than an empty array when no count is stored.
        if (token_length == 0)
        {
            tokens = null;
        }
        else
        {
            tokens = new String[token_length];
            for (int index = 0; index < tokens.length; ++index)
            {
                // A missing entry within the stored count becomes "".
                tokens[index] = mSharedPreferences.getString(GCM_TOKENS + index, "");
            }
        }

        return tokens;
    }

    /**
     * 设置LiveViewing状态.
     * @param isliveviewing 是否正在LiveViewing
     */
    @Override
    public void setLiveViewing(boolean isliveviewing)
    {
        // Stored in the preferences file, so the flag persists across process restarts until
        // reset.
        mSharedPreferences.edit().putBoolean(IS_LIVEVIEWING, isliveviewing).apply();
    }

    /**
     * 返回是否正在LiveViewing状态.
     *
     * @return true正在LiveViewing, false不在LiveViewing
     */
    @Override
    public boolean isLiveViewing()
    {
        boolean isliveviewing = mSharedPreferences.getBoolean(IS_LIVEVIEWING, false);
        return isliveviewing;
    }

    @Override
    public void saveOldAccountAndOldBranch(String acc, String br)
    {
        // Both values are written in one edit, so they are stored together.
        mSharedPreferences.edit().putString(this.OLD_ACCOUNT, acc)
                .putString(this.OLD_BRANCH, br)
                .apply();

        return;
    }

    @Override
    public String getOldAccount(String ac)
    {
        // Returns the stored old account only when ac is non-empty and differs from it
        // (case-sensitive). Example: if "a" is stored, ac "b" gives "a", while ac "a", null or ""
        // gives "".
        String oldacc = mSharedPreferences.getString(this.OLD_ACCOUNT, "");
        if(!TextUtils.isEmpty(ac))
        {
            if(TextUtils.equals(oldacc, ac))
            {
                oldacc = "";
            }
        }
        else
        {
            oldacc = "";
        }

        return oldacc;
    }

    @Override
    public String getOldBranch(String br)
    {
        // Same rule as getOldAccount, applied to the stored old branch.
        String oldbr = mSharedPreferences.getString(this.OLD_BRANCH, "");

        if(!TextUtils.isEmpty(br))
        {
            if(TextUtils.equals(oldbr, br))
            {
                oldbr = "";
            }
        }
        else
        {
            oldbr = "";
        }
        return oldbr;
    }

    /**
     * 设置EULAState
     */
    @Override
    public void setEULAState(boolean state)
    {
        mSharedPreferences.edit().putBoolean(this.EULAState, state)
                .apply();
        return ;
    }

    /**
     * 获取EULAState
     */
    @Override
    public boolean getEULAState()
    {
        boolean result = false;
        // false until setEULAState(true) has been stored.
        result = mSharedPreferences.getBoolean(this.EULAState, false);
        return result;
    }
}
