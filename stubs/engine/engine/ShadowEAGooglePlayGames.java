// Engine stand-in (see Engine): the native sign-in callback.
package engine;

import com.ea.eadp.authentication.EAGooglePlayGames;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EAGooglePlayGames.class)
public class ShadowEAGooglePlayGames {

    /**
     * Only recorded in Engine here.
     */
    @Implementation
    protected static void onCallback(long callback, String serverAuthCode, String err) {
        Engine.record("EAGooglePlayGames.onCallback", callback, serverAuthCode, err);
    }
}
