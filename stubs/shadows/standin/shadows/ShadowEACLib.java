/*
 * Every shadow instance sends its calls through call() to one shared Server, which is built on
 * first use from a fresh parse of the data and dropped by the resetter. Server.handle is
 * synchronized, so calls from several instances run one at a time against the same accounts. Each
 * instance keeps only its own session, which login sets on a 200 result and which goes along with
 * every later call.
 */
package standin.shadows;

import android.util.Log;

import com.norvevia.web.EACData;
import com.norvevia.web.EACInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import standin.StandInData;
import standin.StandInNotices;

/**
 * Stand-in for the account server (EAC) behind the native bridge {@code com.norvevia.web.EACLib}.
 * Starts from the accounts and cameras of {@code standin-data.json} and keeps its changes in memory
 * until the next {@link #reset()}. Accounts match case-insensitively. Activation and reset codes are
 * made here and "mailed" as a log line (tag {@value #MAIL_TAG}, also on System.out). A device
 * (app branch) is registered by its first login or device-info call while the account is under its
 * device limit (406 otherwise); a branch removed by replaceBranchUser answers 403 until it logs in
 * again, and so does a library whose last login was from such a branch, on the calls that carry no
 * branch (camera list, viewer and camera spaces): the session it holds is gone. Each account's
 * viewer space starts with its cameras' names, each camera's space with its time zone; a viewer
 * space upload is noticed to the camera server (513, {@link StandInNotices}).
 */
@Implements(className = "com.norvevia.web.EACLib", isInAndroidSdk = false)
public class ShadowEACLib {
    public static final String MAIL_TAG = "StandInMail";
    private static final String TAG = "StandInAccountServer";
    private static Server server;
    /** Account and branch of this library's last successful login: the session that it holds. */
    private String[] session;

    @Resetter
    public static synchronized void reset() {
        server = null;
    }

    private static synchronized Server server() {
        if (server == null) server = new Server(StandInData.load());
        return server;
    }

    @Implementation
    protected void setDebugOn(boolean on) {
    }

    @Implementation
    protected EACInfo login(EACData d) {
        EACInfo info = call("login", d);
        if (info.getState() == 200) session = new String[] {d.Account, d.AppBranch};
        return info;
    }

    private EACInfo call(String name, EACData d) {
        return server().handle(name, d, session);
    }

    @Implementation
    protected EACInfo logOut(EACData d) {
        return call("logOut", d);
    }

    @Implementation
    protected EACInfo modifyProfile(EACData d) {
        return call("modifyProfile", d);
    }

    @Implementation
    protected EACInfo modifyDeviceInfo(EACData d) {
        return call("modifyDeviceInfo", d);
    }

    @Implementation
    protected EACInfo branchListDownload(EACData d) {
        return call("branchListDownload", d);
    }

    @Implementation
    protected EACInfo forgotPassword(EACData d) {
        return call("forgotPassword", d);
    }

    @Implementation
    protected EACInfo forgotPasswordVerify(EACData d) {
        return call("forgotPasswordVerify", d);
    }

    @Implementation
    protected EACInfo modifyPassword(EACData d) {
        return call("modifyPassword", d);
    }

    @Implementation
    protected EACInfo enableAccount(EACData d) {
        return call("enableAccount", d);
    }

    @Implementation
    protected EACInfo enableAccountVerify(EACData d) {
        return call("enableAccountVerify", d);
    }

    @Implementation
    protected EACInfo enableModifyPassword(EACData d) {
        return call("enableModifyPassword", d);
    }

    @Implementation
    protected EACInfo replaceBranchUser(EACData d) {
        return call("replaceBranchUser", d);
    }

    @Implementation
    protected EACInfo camListDownload(EACData d) {
        return call("camListDownload", d);
    }

    @Implementation
    protected EACInfo viewerSpaceDownload(EACData d) {
        return call("viewerSpaceDownload", d);
    }

    @Implementation
    protected EACInfo camSpaceDownload(EACData d) {
        return call("camSpaceDownload", d);
    }

    @Implementation
    protected EACInfo viewerSpaceUpload(EACData d) {
        return call("viewerSpaceUpload", d);
    }

    @Implementation
    protected EACInfo camSpaceUpload(EACData d) {
        return call("camSpaceUpload", d);
    }

    private static final class Account {
        String name;
        String password;
        boolean activated;
        int deviceLimit;
        JSONObject record;
        List<JSONObject> branches = new ArrayList<>();
        Set<String> replaced = new HashSet<>();
        JSONArray ars;
        String viewerSpace;
        String activationCode;
        String resetCode;

        JSONObject branch(String appBranch) {
            for (JSONObject b : branches) if (b.optString("appbranch").equals(appBranch)) return b;
            return null;
        }

        JSONObject addBranch(String appBranch) throws JSONException {
            JSONObject b = new JSONObject().put("appbranch", appBranch).put("nickname", "").put("devicename", "");
            branches.add(b);
            return b;
        }

        boolean ownsCamera(String id) {
            for (int i = 0; i < ars.length(); i++) {
                JSONArray cams = ars.optJSONObject(i).optJSONArray("cameras");
                for (int j = 0; j < cams.length(); j++) if (cams.optString(j).equalsIgnoreCase(id)) return true;
            }
            return false;
        }
    }

    private static final class Server {
        final String c2cDomain;
        final Map<String, Account> accounts = new HashMap<>();
        final Map<String, JSONObject> cameras = new HashMap<>();
        final Map<String, String> camSpaces = new HashMap<>();
        final SecureRandom random = new SecureRandom();

        Server(JSONObject data) {
            try {
                c2cDomain = data.getString("c2cDomain");
                JSONArray cams = data.getJSONArray("cameras");
                for (int i = 0; i < cams.length(); i++) {
                    JSONObject cam = cams.getJSONObject(i);
                    String id = cam.getString("id").toUpperCase(Locale.ROOT);
                    cameras.put(id, cam);
                    if (cam.has("timeZone")) camSpaces.put(id, new JSONObject().put("TimeZone", cam.getString("timeZone")).toString());
                }
                JSONArray list = data.getJSONArray("accounts");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.getJSONObject(i);
                    Account a = new Account();
                    a.name = o.getString("account");
                    a.password = o.getString("password");
                    a.activated = o.getBoolean("activated");
                    a.deviceLimit = o.getInt("deviceLimit");
                    a.record = o;
                    JSONArray branches = o.getJSONArray("branches");
                    for (int j = 0; j < branches.length(); j++) a.branches.add(new JSONObject(branches.getJSONObject(j).toString()));
                    a.ars = o.getJSONArray("ars");
                    a.viewerSpace = initialViewerSpace(a);
                    accounts.put(a.name.toLowerCase(Locale.ROOT), a);
                }
            } catch (JSONException e) {
                throw new IllegalStateException("standin-data.json: bad account data", e);
            }
        }

        /** The names of the account's cameras, as the app stores them in the viewer space. */
        private String initialViewerSpace(Account a) throws JSONException {
            JSONArray names = new JSONArray();
            for (int i = 0; i < a.ars.length(); i++) {
                JSONArray ids = a.ars.getJSONObject(i).getJSONArray("cameras");
                for (int j = 0; j < ids.length(); j++) {
                    JSONObject cam = cameras.get(ids.getString(j).toUpperCase(Locale.ROOT));
                    if (cam != null) names.put(new JSONObject().put("cam_account", cam.getString("id") + "@" + c2cDomain).put("cam_name", cam.getString("name")));
                }
            }
            return names.length() == 0 ? null : new JSONObject().put("cam_name_list", names).toString();
        }

        synchronized EACInfo handle(String call, EACData d, String[] session) {
            EACInfo info = new EACInfo();
            try {
                if (d.Host == null || d.Host.isEmpty()) {
                    info.setState(1006); // no server to resolve
                } else {
                    Account a = d.Account == null ? null : accounts.get(d.Account.toLowerCase(Locale.ROOT));
                    boolean gone = a != null && session != null && a.name.equalsIgnoreCase(session[0])
                            && a.replaced.contains(session[1]);
                    info.setState(gone && d.AppBranch == null && !call.equals("branchListDownload") ? 403 : run(call, d, a, info));
                }
            } catch (JSONException e) {
                info.setState(400);
            }
            Log.d(TAG, call + " " + d.Account + " -> " + info.getState());
            return info;
        }

        private int run(String call, EACData d, Account a, EACInfo info) throws JSONException {
            switch (call) {
                case "login": return login(d, a, info);
                case "forgotPassword": return a == null ? 404 : sendCode(a, false);
                case "forgotPasswordVerify":
                    return a == null ? 404 : codeMatches(a.resetCode, d.RandCode) ? 200 : 403;
                case "modifyPassword":
                    if (a == null) return 404;
                    if (!codeMatches(a.resetCode, d.RandCode)) return 403;
                    a.password = d.Password;
                    a.resetCode = null;
                    return 200;
                case "enableAccount":
                    return a == null ? 404 : a.activated ? 407 : sendCode(a, true);
                case "enableAccountVerify":
                    if (a == null) return 404;
                    if (a.activated) return 407;
                    return codeMatches(a.activationCode, d.RandCode) ? 200 : 403;
                case "enableModifyPassword":
                    if (a == null) return 404;
                    if (a.activated) return 407;
                    if (!codeMatches(a.activationCode, d.RandCode)) return 403;
                    a.password = d.Password;
                    a.activated = true;
                    a.activationCode = null;
                    return 200;
                default:
                    return a == null ? 403 : accountCall(call, d, a, info);
            }
        }

        private int login(EACData d, Account a, EACInfo info) throws JSONException {
            if (a == null) return 404;
            if (!a.password.equals(d.Password)) return 403;
            if (!a.activated) return 405;
            // This device's earlier login (under another account, or another branch) ends here.
            if (!d.OldBranch.isEmpty() && !(d.OldAccount.isEmpty() && d.OldBranch.equals(d.AppBranch))) {
                Account old = d.OldAccount.isEmpty() ? a : accounts.get(d.OldAccount.toLowerCase(Locale.ROOT));
                if (old != null) old.branches.remove(old.branch(d.OldBranch));
            }
            if (a.branch(d.AppBranch) == null) {
                a.replaced.remove(d.AppBranch);
                if (a.branches.size() >= a.deviceLimit) return 406;
                a.addBranch(d.AppBranch);
            }
            info.setData(new JSONObject().put("addtime", a.record.getString("addtime"))
                    .put("first_name", a.record.getString("firstName")).put("last_name", a.record.getString("lastName"))
                    .put("phone1", a.record.getString("phone1")).put("phone2", a.record.getString("phone2")).toString());
            return 200;
        }

        /** Calls of a known account. */
        private int accountCall(String call, EACData d, Account a, EACInfo info) throws JSONException {
            switch (call) {
                case "logOut":
                    return a.branch(d.AppBranch) == null ? 403 : 200;
                case "modifyProfile":
                    if (a.branch(d.AppBranch) == null || !a.password.equals(d.OldPassword)) return 403;
                    a.password = d.Password;
                    return 200;
                case "modifyDeviceInfo": {
                    if (a.replaced.contains(d.AppBranch)) return 403;
                    JSONObject b = a.branch(d.AppBranch);
                    if (b == null) {
                        if (a.branches.size() >= a.deviceLimit) return 406;
                        b = a.addBranch(d.AppBranch);
                    }
                    b.put("nickname", d.NickName).put("devicename", d.DeviceName);
                    return 200;
                }
                case "branchListDownload":
                    if (a.branches.isEmpty()) return 404;
                    info.setData(new JSONObject().put("branch_list", new JSONArray(a.branches)).toString());
                    return 200;
                case "replaceBranchUser": {
                    if (!a.password.equals(d.Password)) return 403;
                    if (d.TargetBranch.equals(d.AppBranch)) return 400;
                    JSONObject target = a.branch(d.TargetBranch);
                    if (target == null) return 408; // the list the user picked from is out of date
                    a.branches.remove(target);
                    a.replaced.add(d.TargetBranch);
                    a.replaced.remove(d.AppBranch);
                    if (a.branch(d.AppBranch) == null) a.addBranch(d.AppBranch);
                    return 200;
                }
                case "camListDownload":
                    return camList(d, a, info);
                case "viewerSpaceDownload":
                    if (a.viewerSpace == null) return 404;
                    info.setData(new JSONObject().put("viewer_space", a.viewerSpace).toString());
                    return 200;
                case "viewerSpaceUpload":
                    a.viewerSpace = new JSONObject(d.TargetSpace).toString();
                    StandInNotices.post(a.name, StandInNotices.VIEWER_SPACE_CHANGED);
                    return 200;
                default: {
                    String id = d.CamAccount.split("@")[0].toUpperCase(Locale.ROOT);
                    if (!a.ownsCamera(id)) return 403;
                    if (call.equals("camSpaceUpload")) {
                        camSpaces.put(id, new JSONObject(d.TargetSpace).toString());
                        return 200;
                    }
                    if (!camSpaces.containsKey(id)) return 404;
                    info.setData(new JSONObject().put("cam_space", camSpaces.get(id)).toString());
                    return 200;
                }
            }
        }

        /** Limit counts ARs on a page; pages count from 1. */
        private int camList(EACData d, Account a, EACInfo info) throws JSONException {
            if (d.Page < 1 || d.Limit < 1) return 400;
            int pages = (a.ars.length() + d.Limit - 1) / d.Limit;
            if (d.Page > Math.max(pages, 1)) return 404;
            JSONArray arList = new JSONArray();
            for (int i = (d.Page - 1) * d.Limit; i < Math.min(a.ars.length(), d.Page * d.Limit); i++) {
                JSONObject ar = a.ars.getJSONObject(i);
                JSONArray camList = new JSONArray();
                JSONArray ids = ar.getJSONArray("cameras");
                for (int j = 0; j < ids.length(); j++) {
                    JSONObject cam = cameras.get(ids.getString(j).toUpperCase(Locale.ROOT));
                    if (cam == null) continue;
                    camList.put(new JSONObject().put("auth_account", cam.getString("auth_account"))
                            .put("auth_password", cam.getString("auth_password"))
                            .put("cam_account", cam.getString("id") + "@" + c2cDomain)
                            .put("cam_name", cam.getString("name")));
                }
                arList.put(new JSONObject().put("status_id", ar.getInt("status_id"))
                        .put("dealer_phone", ar.getString("dealer_phone")).put("dealer_name", ar.getString("dealer_name"))
                        .put("ar_number", ar.getString("ar_number")).put("plan_name", ar.getString("plan_name"))
                        .put("camera_list", camList));
            }
            info.setPageCount(pages);
            info.setData(new JSONObject().put("ar_list", arList).toString());
            return 200;
        }

        /** Makes a new six-digit code, replacing any earlier one, and "mails" it. */
        private int sendCode(Account a, boolean activation) {
            String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
            if (activation) a.activationCode = code;
            else a.resetCode = code;
            String mail = "mail to " + a.name + ": your " + (activation ? "activation" : "password reset")
                    + " code is " + code;
            System.out.println(MAIL_TAG + ": " + mail);
            Log.i(MAIL_TAG, mail);
            return 200;
        }

        private static boolean codeMatches(String expected, String given) {
            return expected != null && expected.equals(given == null ? null : given.trim());
        }
    }
}
