package standin;

import com.scottyab.rootbeer.RootBeerNative;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow standing in for RootBeer's native library (libtool-checker), which only
 * loads on Android: checkForRoot counts the given su paths that exist as files on the device,
 * which here is this host's file system.
 */
@Implements(RootBeerNative.class)
public class ShadowRootBeerNative {
    @Implementation
    public int checkForRoot(Object[] paths) {
        int found = 0;
        for (Object path : paths) {
            if (new File(String.valueOf(path)).isFile()) {
                found++;
            }
        }
        return found;
    }

    @Implementation
    public int setLogDebugMessages(boolean logDebugMessages) {
        return 0;
    }
}
