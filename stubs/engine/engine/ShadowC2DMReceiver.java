// Engine stand-in (see Engine): C2DMReceiver's native callback.
package engine;

import android.content.Intent;

import com.ea.blast.C2DMReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

@Implements(C2DMReceiver.class)
public class ShadowC2DMReceiver extends ShadowBroadcastReceiver {

    /**
     * Only recorded in Engine; no native code runs.
     */
    @Implementation
    protected static void NativeOnPendingMessage(Intent intent, String message, int srcModulePtr, int listenerPtr) {
        Engine.record("NativeOnPendingMessage", intent, message, srcModulePtr, listenerPtr);
    }
}
