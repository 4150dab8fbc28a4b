package standin.shadows;

import com.norvevia.c2c.C2CHandle;
import com.norvevia.c2c.csbc.CSBCHandle;
import com.norvevia.media.NativeAudioStream;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Stand-in support: Robolectric resets shadows' static state only through a ShadowProvider found
 * by the ServiceLoader (META-INF/services in src/test/resources); this one runs the stand-ins'
 * {@code @Resetter} methods after each test, so each test starts from the data file, and stops
 * the audio stream and camera SDK stand-ins that a test left running. The shadows themselves are
 * named in robolectric.properties.
 */
public class StandInShadowProvider implements ShadowProvider {
    @Override
    public void reset(ClassTracker tracker) {
        ShadowEACLib.reset();
        ShadowStreamListLib.reset();
        NativeAudioStream.reset();
        // The camera SDK stand-ins are singletons: each test's app starts them anew, as a new process would.
        C2CHandle.getInstance().deInitialize();
        CSBCHandle.getInstance().deInitialize();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
