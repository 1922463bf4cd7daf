// Stand-in for the Play Games sign-in SDK (not served): whether the player is signed in.
package com.google.android.gms.games;

public class AuthenticationResult {

    private final boolean mAuthenticated;

    AuthenticationResult(boolean authenticated) {
        mAuthenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return mAuthenticated;
    }
}
