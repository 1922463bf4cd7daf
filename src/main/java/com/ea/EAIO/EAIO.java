/*
 * Collects the data, internal files, external storage and cache paths plus the AssetManager from
 * an Activity and passes them to native code; Shutdown is native only.
 */
package com.ea.EAIO;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;

public class EAIO {
    public static void Startup(Activity activity) {
        File dataDir = Environment.getDataDirectory();
        File internalDir = activity.getFilesDir();
        File externalDir = Environment.getExternalStorageDirectory();
        File cacheDir = activity.getCacheDir();
        String dataDirPath = dataDir.getAbsolutePath();
        String internalDirPath = internalDir.getAbsolutePath();
        String externalDirPath = externalDir.getAbsolutePath();
        String cacheDirPath = cacheDir.getAbsolutePath();
        AssetManager assetManager = activity.getAssets();
        // The native methods resolve only once the EAIO library is loaded, as
        // EadpUnityPlayerActivity's static block does; before that this call throws
        // UnsatisfiedLinkError.
        StartupNativeImpl(assetManager, dataDirPath, internalDirPath, externalDirPath, cacheDirPath);
    }

    public static native void Shutdown();
    private static native void StartupNativeImpl(AssetManager assetManager, String dataDirPath, String internalDirPath, String externalDirPath, String cacheDirPath);
}
