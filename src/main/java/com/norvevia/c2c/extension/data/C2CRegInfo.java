/*
 * Immutable holder for the server, account and password used for registration; the branch is
 * derived from the account name.
 */
package com.norvevia.c2c.extension.data;

public class C2CRegInfo {
    private final String mServer;
    private final  String mAccount;
    private final String mPassword;

    public C2CRegInfo(String server, String account, String password) {
        mServer = server;
        mAccount = account;
        mPassword = password;
    }

    public String getServer() {
        return mServer;
    }

    public String getAccount() {
        return mAccount;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getBranch() {
        // Returns everything after the first '~'. For example, "user~east" gives "east", "a~b~c"
        // gives "b~c", "user~" gives an empty string, and an account with no '~' gives null.
        int index = mAccount.indexOf("~");
        return (index == -1) ? null : mAccount.substring(index + 1);
    }
}
