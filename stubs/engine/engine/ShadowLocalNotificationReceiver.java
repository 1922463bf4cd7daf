// Engine stand-in (see Engine): LocalNotificationReceiver's native callbacks.
package engine;

import com.ea.blast.LocalNotificationReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/**
 * Both callbacks are only recorded in Engine; no native code runs.
 */
@Implements(LocalNotificationReceiver.class)
public class ShadowLocalNotificationReceiver extends ShadowBroadcastReceiver {

    @Implementation
    protected static void NativeOnLocalNotification(String alert_body, String alert_action,
            String sound_name, int badge_number, int notificationID) {
        Engine.record("NativeOnLocalNotification", alert_body, alert_action, sound_name, badge_number, notificationID);
    }

    @Implementation
    protected static void NativeOnPendingLocalNotification(String alert_body, String alert_action,
            String sound_name, int badge_number, int notificationID, int srcModulePtr, int listenerPtr) {
        Engine.record("NativeOnPendingLocalNotification", alert_body, alert_action, sound_name, badge_number,
                notificationID, srcModulePtr, listenerPtr);
    }
}
