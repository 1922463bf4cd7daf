// Engine stand-in (see Engine): the native file system's entry points.
package engine;

import android.content.res.AssetManager;

import com.ea.EAIO.EAIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EAIO.class)
public class ShadowEAIO {

    @Implementation
    protected static void Shutdown() {
        Engine.record("Shutdown");
    }

    /**
     * Only recorded; no native file system is started in this stub.
     */
    @Implementation
    protected static void StartupNativeImpl(AssetManager assetManager, String dataDirPath,
            String internalDirPath, String externalDirPath, String cacheDirPath) {
        Engine.record("StartupNativeImpl", assetManager, dataDirPath, internalDirPath, externalDirPath, cacheDirPath);
    }
}
