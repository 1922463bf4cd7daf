// Stand-in for the Play Games sign-in SDK (not served): initialize must come before a sign-in
// client is asked for.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {

    static boolean sInitialized;

    public static void initialize(Context context) {
        sInitialized = context != null;
    }
}
