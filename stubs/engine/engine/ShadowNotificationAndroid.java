// Engine stand-in (see Engine): NotificationAndroid's native callbacks.
package engine;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.ea.blast.NotificationAndroid")
public class ShadowNotificationAndroid {

    /**
     * Only recorded in Engine; no native code runs.
     */
    @Implementation
    protected static void NativeOnRegistered(String regID) {
        Engine.record("NativeOnRegistered", regID);
    }

    @Implementation
    protected static void NativeOnNotifyOpenUrl(Intent intent, String url) {
        Engine.record("NativeOnNotifyOpenUrl", intent, url);
    }
}
