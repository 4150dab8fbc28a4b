package com.norvevia.c2c.extension;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norvevia.app.config.AppConfig;
import com.norvevia.c2c.extension.data.C2CRegInfo;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.task.Task;
import com.norvevia.task.TaskCallback;

import java.util.concurrent.Callable;

/** Shared steps of the C2C tests: a viewer logged in as the app logs in, a task run to its end. */
public final class C2CTestSupport {
    public static final String DOMAIN = AppConfig.getC2CHost();

    private C2CTestSupport() {
    }

    /** A new viewer that logs in as MainService does; each login starts the SDK afresh. */
    public static C2CViewer startLogin(String email, IViewer.OnRegisterListener listener) {
        C2CViewer viewer = new C2CViewer(C2CContext.getInstance());
        viewer.addOnRegisterListener(listener);
        viewer.login(new C2CRegInfo(DOMAIN, viewer.generateAccountWithBranch(email, DOMAIN, "tabLet01"), "secret"));
        return viewer;
    }

    public static C2CViewer login(String email) {
        final C2CViewer viewer = startLogin(email, new ViewerCallbacks.OnRegisterListener());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return viewer.isRegistered();
            }
        });
        return viewer;
    }

    /** Camera n (1..4) of the stand-in data, with its auth. */
    public static PeerInfo camera(int n) {
        return new PeerInfo("NVC000" + n + "ABCD".charAt(n - 1) + "@" + DOMAIN, "admin", "cam" + n + "pass");
    }

    /** Runs the task as the app's screens do and returns whether it succeeded. */
    public static boolean run(Task task) {
        runAll(task);
        return task.isSucceeded();
    }

    /** Starts the tasks together and waits until each one's result reached the main thread. */
    public static void runAll(Task... tasks) {
        final int[] finished = {0};
        for (Task task : tasks) {
            task.execute(new TaskCallback() {
                @Override
                public void onPostExecute(Task task, boolean success) {
                    finished[0]++;
                }
            });
        }
        final int count = tasks.length;
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                return finished[0] == count;
            }
        });
    }

    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 5000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) fail("timed out");
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
