package standin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the push service's token provider, an outside service that can't run here: it gives
 * this install its registration token, made once and kept, as the push service does. No message is
 * ever pushed through it.
 */
public final class StandInPush {
    private static final String PREFS = "standin-push";
    private static final String TOKEN = "token";

    private StandInPush() {
    }

    /**
     * Blocks like the real service may; call off the main thread.
     */
    public static synchronized String getToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(TOKEN, null);
        if (token == null) {
            token = "standin-push:" + UUID.randomUUID();
            prefs.edit().putString(TOKEN, token).commit();
        }
        return token;
    }
}
