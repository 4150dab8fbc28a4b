package standin;

/**
 * Stand-in support: how the account server stand-in tells the camera server stand-in that an
 * account's lists changed. The account server calls {@link #post} (513 when a viewer space is
 * uploaded); when that account is the one registered with the camera server
 * ({@code C2CHandle} sets it), the service broker stand-in ({@code CSBCHandle}) passes the notice on
 * to the app, as the real server's notice would come.
 */
public final class StandInNotices {
    public static final int VIEWER_SPACE_CHANGED = 513;

    public interface Listener {
        void onNotice(int noticeEvent);
    }

    private static String sAccount;
    private static Listener sListener;

    private StandInNotices() {
    }

    /** The e-mail of the account now registered with the camera server, or null. */
    public static synchronized void setAccount(String account) {
        sAccount = account;
    }

    public static synchronized void setListener(Listener listener) {
        sListener = listener;
    }

    public static void post(String account, int noticeEvent) {
        Listener listener;
        synchronized (StandInNotices.class) {
            listener = account != null && account.equalsIgnoreCase(sAccount) ? sListener : null;
        }
        if (listener != null) listener.onNotice(noticeEvent);
    }
}
