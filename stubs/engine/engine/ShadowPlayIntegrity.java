// Engine stand-in (see Engine): the native integrity callback.
package engine;

import com.ea.eadp.authentication.PlayIntegrity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PlayIntegrity.class)
public class ShadowPlayIntegrity {

    /**
     * Only recorded in Engine; no native code runs.
     */
    @Implementation
    protected static void onCallback(long callback, String error, String integrity_token,
            String native_app_instance_info_client_req_hash) {
        Engine.record("PlayIntegrity.onCallback", callback, error, integrity_token,
                native_app_instance_info_client_req_hash);
    }
}
