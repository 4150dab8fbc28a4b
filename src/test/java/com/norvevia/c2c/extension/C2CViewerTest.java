package com.norvevia.c2c.extension;

import static com.norvevia.c2c.extension.C2CTestSupport.await;
import static com.norvevia.c2c.extension.C2CTestSupport.login;
import static com.norvevia.c2c.extension.C2CTestSupport.startLogin;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class C2CViewerTest {

    /** J14: an account of the account server registers and logs out; an unknown account fails. */
    @Test
    public void registersListedAccountsAndLogsOut() {
        C2CViewer viewer = login("alice@example.com");
        final List<String> events = new CopyOnWriteArrayList<>();
        viewer.addOnRegisterListener(new ViewerCallbacks.OnRegisterListener() {
            @Override
            public void onLogoutDone() {
                events.add("logout");
            }
        });
        viewer.logout();
        assertFalse(viewer.isRegistered());
        await(contains(events, "logout"));

        C2CViewer stranger = startLogin("mallory@example.com", new ViewerCallbacks.OnRegisterListener() {
            @Override
            public void onFailure() {
                events.add("failure");
            }
        });
        await(contains(events, "failure"));
        assertFalse(stranger.isRegistered());
    }

    private static Callable<Boolean> contains(final List<String> list, final String item) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.contains(item);
            }
        };
    }
}
