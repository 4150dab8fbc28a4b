package com.norvevia.app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.norvevia.app.config.AppConfig;
import com.norvevia.app.data.AppRegInfo;
import com.norvevia.app.data.CameraSpace;
import com.norvevia.task.Task;
import com.norvevia.task.TaskCallback;
import com.norvevia.web.EACData;
import com.norvevia.web.EACHandle;
import com.norvevia.web.IEACHandle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The account server's answers as the login, activation, reset, device-limit and space tasks see them. */
@RunWith(RobolectricTestRunner.class)
public class EACAccountTasksTest {
    private static final String C2C = AppConfig.getC2CHost();
    private final IEACHandle eac = new EACHandle(RuntimeEnvironment.getApplication(),
            AppConfig.getAppNameForWeb(), AppConfig.getEacHost(), AppConfig.getEacPort());

    /** Runs a task to its end (callbacks come on the main looper) and returns its success. */
    static boolean run(Task task) throws InterruptedException {
        final Boolean[] result = {null};
        task.execute(new TaskCallback() {
            @Override
            public void onPostExecute(Task t, boolean success) {
                result[0] = success;
            }
        });
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return result[0];
    }

    private LoginTask login(String account, String password, String branch) throws InterruptedException {
        AppRegInfo info = new AppRegInfo(account, password, C2C, branch, "", "", "", "", "", "", "", false);
        LoginTask task = new LoginTask(eac, C2C, info, "", "", false);
        run(task);
        return task;
    }

    private static String mailedCode(String account) {
        List<ShadowLog.LogItem> mails = ShadowLog.getLogsForTag("StandInMail");
        Matcher m = Pattern.compile("code is (\\d+)").matcher(mails.get(mails.size() - 1).msg);
        assertTrue(mails.get(mails.size() - 1).msg.contains(account.toLowerCase()) && m.find());
        return m.group(1);
    }

    @Test
    public void loginChecksPasswordAndActivationAndReturnsTheProfile() throws Exception {
        assertEquals(403, login("alice@example.com", "wrong", "br000001").getReason());
        assertEquals(405, login("bob@example.com", "Bob12345", "br000002").getReason());
        LoginTask ok = login("Alice@Example.com", "Alice1234", eac.getRandomAccountBranch(8, false));
        assertEquals(200, ok.getReason());
        assertEquals("Alice", new JSONObject(ok.getResultData()).getString("first_name"));
    }

    @Test
    public void activationTakesOnlyTheMailedCode() throws Exception {
        assertTrue(run(new EACEnableAccountTask(eac, EACData.forEnableAccount(C2C, "Bob@example.com"))));
        String code = mailedCode("Bob@example.com");
        EACEnableAccountVerifyTask wrong = new EACEnableAccountVerifyTask(eac,
                EACData.forForgotPasswordVerify(C2C, "bob@example.com", code.equals("000000") ? "111111" : "000000"));
        assertFalse(run(wrong));
        assertEquals(403, wrong.getReason());
        assertTrue(run(new EACEnableAccountVerifyTask(eac, EACData.forForgotPasswordVerify(C2C, "bob@example.com", code))));
        assertTrue(run(new EACEnableModifyPasswordTask(eac, EACData.forModifyPassword(C2C, "bob@example.com", "NewBob123", code))));
        assertEquals(200, login("bob@example.com", "NewBob123", "bobbr001").getReason());
    }

    @Test
    public void passwordResetReplacesThePassword() throws Exception {
        assertTrue(run(new EACForgotPasswordTask(eac, EACData.forForgotPassword(C2C, "alice@example.com"))));
        String code = mailedCode("alice@example.com");
        assertTrue(run(new EACModifyPasswordTask(eac, EACData.forModifyPassword(C2C, "alice@example.com", "Alice5678", code))));
        assertEquals(403, login("alice@example.com", "Alice1234", "br000003").getReason());
        assertEquals(200, login("alice@example.com", "Alice5678", "br000003").getReason());
    }

    @Test
    public void aDeviceOverTheLimitReplacesAnotherWhichIsThenForcedOut() throws Exception {
        assertEquals(406, login("carol@example.com", "Carol1234", "newPhone").getReason());
        EACBranchListDownloadTask list = new EACBranchListDownloadTask(eac, EACData.forBranchListDownload(C2C, "Carol@example.com"));
        assertTrue(run(list));
        assertEquals(2, new JSONObject(list.getResult().getData()).getJSONArray("branch_list").length());

        EACData replace = EACData.forReplaceBranchUser(C2C, "Carol@example.com", "Carol1234", "newPhone", "pHone002");
        assertTrue(run(new EACReplaceBranchUserTask(eac, replace)));
        assertEquals(200, login("carol@example.com", "Carol1234", "newPhone").getReason());

        EACModifyDeviceInfoTask replaced = new EACModifyDeviceInfoTask(eac,
                EACData.forModifyDeviceInfo(C2C, "Carol@example.com", "pHone002", "Carol", "Old phone"));
        assertFalse(run(replaced));
        assertEquals(403, replaced.getReason());
        EACReplaceBranchUserTask stale = new EACReplaceBranchUserTask(eac,
                EACData.forReplaceBranchUser(C2C, "Carol@example.com", "Carol1234", "another1", "pHone002"));
        assertFalse(run(stale));
        assertEquals(408, stale.getReason());
    }

    @Test
    public void anUploadedCameraTimeZoneComesBack() throws Exception {
        String cam = "NVC0001A@" + C2C;
        assertTrue(run(new EACCamSpaceUploadTask(eac, EACData.forCamSpaceUpload(C2C, "Alice@example.com", cam, "{\"TimeZone\":\"Asia/Tokyo\"}"))));
        EACCamSpaceDownloadTask download = new EACCamSpaceDownloadTask(eac, EACData.forCamSpaceDownload(C2C, "alice@example.com", cam));
        assertTrue(run(download));
        assertEquals("Asia/Tokyo", CameraSpace.parseJson(download.getResult().getData()).getTimeZone().getID());
    }
}
