// Stand-in for the Play Games sign-in SDK (not served): a client made with an activity counts as
// signed in, and its server auth code is made from the web client id and the app's package; an
// empty web client id is refused. Answers come as completed Tasks of the real tasks library.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GamesSignInClient {

    private final Activity mActivity;

    GamesSignInClient(Activity activity) {
        mActivity = activity;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(mActivity != null));
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (mActivity == null) {
            return Tasks.forException(new IllegalStateException("Not signed in"));
        }
        if (serverClientId == null || serverClientId.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("Server client id is empty"));
        }
        String source = serverClientId + "/" + mActivity.getPackageName();
        return Tasks.forResult(UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString());
    }
}
