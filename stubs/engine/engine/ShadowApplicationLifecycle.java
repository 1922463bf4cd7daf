// Engine stand-in (see Engine): the native foundation's activity events.
package engine;

import android.app.Activity;
import android.content.Intent;

import com.ea.eadp.foundation.ApplicationLifecycle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ApplicationLifecycle.class)
public class ShadowApplicationLifecycle {

    /**
     * Here the call is only recorded in Engine; no native code runs.
     */
    @Implementation
    protected static void nativeOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Engine.record("nativeOnActivityResult", activity, requestCode, resultCode, data);
    }

    @Implementation
    protected static void nativeOnNewIntent(Activity activity, Intent intent) {
        Engine.record("nativeOnNewIntent", activity, intent);
    }
}
