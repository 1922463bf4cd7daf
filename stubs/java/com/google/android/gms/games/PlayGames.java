// Stand-in for the Play Games sign-in SDK (not served): hands out a sign-in client for an activity.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        if (!PlayGamesSdk.sInitialized) {
            throw new IllegalStateException("PlayGamesSdk.initialize was not called");
        }
        return new GamesSignInClient(activity);
    }
}
