package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in support: reads {@code stubs/data/standin-data.json} (on the class path as
 * {@code /standin-data.json}), the accounts, cameras, firmware releases and cloud events that the
 * stand-ins for the account, camera, firmware and cloud clips servers share, so that they agree.
 * Each call parses the file anew: a stand-in keeps its own changes in its own copy.
 */
public final class StandInData {
    private StandInData() {
    }

    public static JSONObject load() {
        try (InputStream in = StandInData.class.getResourceAsStream("/standin-data.json")) {
            if (in == null) throw new IllegalStateException("standin-data.json is not on the class path");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("standin-data.json can't be read", e);
        }
    }
}
