/*
 * Sends alarm and push broadcasts to the game's receivers and checks where each ends up. While the
 * game runs, a local alarm goes straight to the engine; while it is stopped or destroyed, the
 * alarm is shown in the notification bar and replayed to the engine later. Push messages stack per
 * alert id with a history file in the cache, which dismissal and the startup clear remove. setUp
 * resets the engine record and the static first-check flag, so each test starts with a fresh
 * startup replay.
 */
package com.ea.blast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ea.game.madden.MaddenMainActivity;
import com.ea.game.madden.R;

import engine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager bar = shadowOf(app.getSystemService(NotificationManager.class));
    private ActivityController<MaddenMainActivity> controller;

    @Before
    public void start() {
        Engine.reset();
        // The activity controller does not reset this static field, so it is set back to true
        // through reflection before each test.
        ReflectionHelpers.setStaticField(NotificationAndroid.class, "mFirstPendingNotificationCheck", true);
        controller = Robolectric.buildActivity(MaddenMainActivity.class).setup();
    }

    private void broadcast(Intent intent) {
        // Setting the package makes the broadcast explicit to this app, and idling the main looper
        // delivers it before the caller checks.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(app.getMainLooper()).idle();
    }

    private static Intent alarm(String body, int id) {
        // Builds an alarm intent with the default category, the body, and the id; the "Missing id"
        // case below passes -1.
        return new Intent(LocalNotificationReceiver.ACTION_SCHEDULE).addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(NotificationAndroid.NOTIFICATION_FIELD_ALERT_BODY, body)
                .putExtra(NotificationAndroid.NOTIFICATION_FIELD_NOTIFICATION_ID, id);
    }

    @Test
    public void alarmWhileRunningGoesToTheEngineAndOffTheSchedule() {
        NotificationAndroid notifications = new NotificationAndroid();
        notifications.ScheduleLocalNotification("Play now", "Open", "horn", 3, 60, 7);
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(app.getMainLooper()).idle();
        // The engine receives body, the two strings, the number, and the id in that order; the
        // fired alarm also leaves the schedule and shows nothing in the bar.
        assertArrayEquals(new Object[] {"Play now", "Open", "horn", 3, 7}, Engine.calls("NativeOnLocalNotification").get(0));
        assertEquals(0, notifications.GetAllLocalNotifications().length);
        assertEquals(0, bar.size());
    }

    @Test
    public void alarmsWhileNotRunningAreShownStackedAndReplayedAtStartup() {
        new NotificationAndroid().ScheduleLocalNotification("First", "", "", 0, 60, 9);
        // Destroying the only game activity leaves MainActivity.instance null, so the alarms that
        // follow find no running game.
        controller.pause().stop().destroy();
        broadcast(alarm("First", 9));
        // The alarm is shown under the startup tag, with its alarm id as the notification id.
        Notification shown = bar.getNotification(LocalNotificationReceiver.LOCAL_NOTIFICATION_STARTUP_TAG, 9);
        assertEquals("First", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_stat, shown.getSmallIcon().getResId());
        broadcast(alarm("Other", 8));
        broadcast(alarm("Second", 9));
        // After "Other" (id 8) and "Second" (id 9), the notification for id 9 becomes an inbox
        // titled "2 new messages", newest line first.
        shown = bar.getNotification(LocalNotificationReceiver.LOCAL_NOTIFICATION_STARTUP_TAG, 9);
        assertEquals("2 new messages", shown.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        CharSequence[] lines = shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals("Second", lines[0].toString());
        assertEquals("First", lines[1].toString());
        assertTrue(Engine.calls("NativeOnLocalNotification").isEmpty());

        // A new game activity is built; the replay with 11 and 12 empties the bar, sends all three
        // queued alarms, with 12 as the last call's seventh argument, and takes id 9 off the
        // schedule.
        Robolectric.buildActivity(MaddenMainActivity.class).setup();
        NotificationAndroid notifications = new NotificationAndroid();
        notifications.NotifyPendingStartupLocalNotifications(11, 12);
        assertEquals(0, bar.size());
        assertEquals(3, Engine.calls("NativeOnPendingLocalNotification").size());
        assertEquals(12, Engine.calls("NativeOnPendingLocalNotification").get(2)[6]);
        assertEquals(0, notifications.GetAllLocalNotifications().length);

        // Later replays send the queue again but leave the schedule alone.
        notifications.ScheduleLocalNotification("First", "", "", 0, 60, 9);
        notifications.NotifyPendingStartupLocalNotifications(11, 12);
        // The second replay sends the same three alarms again, for 6 in all, but the newly
        // scheduled id 9 stays listed as its five entries.
        assertEquals(6, Engine.calls("NativeOnPendingLocalNotification").size());
        assertEquals(5, notifications.GetAllLocalNotifications().length);
    }

    @Test
    public void alarmWhileStoppedIsShownThenReplayedOnce() {
        controller.pause().stop();
        // Stopped but not destroyed: instance is still set and reports stopped, so the alarm goes
        // to the bar.
        assertTrue(MainActivity.instance.IsActivityStopped());
        broadcast(alarm("Halftime", 4));
        assertEquals(1, bar.size());
        // An id of -1 adds nothing to the bar.
        broadcast(alarm("Missing id", -1));
        assertEquals(1, bar.size());

        controller.restart().start().resume();
        NotificationAndroid notifications = new NotificationAndroid();
        notifications.NotifyPendingBackgroundLocalNotifications();
        notifications.NotifyPendingBackgroundLocalNotifications();
        // Both replays run before any check; afterwards the bar must be empty and the engine must
        // hold exactly 2 NativeOnLocalNotification calls.
        assertEquals(0, bar.size());
        assertEquals(2, Engine.calls("NativeOnLocalNotification").size());
    }

    private static Intent push(String body, String alertId) {
        // A URL-encoded body and an alert id; the id picks the notification id and the history
        // file, pn<id>.txt.
        return new Intent(C2DMReceiver.ACTION_RECEIVE).putExtra("body", body).putExtra("alertId", alertId);
    }

    @Test
    public void pushMessagesStackTheirHistoryAndDismissingClearsIt() throws Exception {
        File history = new File(app.getCacheDir(), "pnblob/pn5.txt");
        // Eight messages for one alert id; "Score%20" decodes to "Score ".
        for (int i = 1; i <= 8; i++) {
            broadcast(push("Score%20" + i, "5"));
        }
        Notification shown = bar.getNotification(5);
        assertEquals("Score 8", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.drawable.ic_stat, shown.getSmallIcon().getResId());
        assertEquals(MaddenMainActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        CharSequence[] lines = shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        // The title and first line show the newest message; six lines hold messages 8 down to 3,
        // and the summary counts the two older ones left out.
        assertEquals(6, lines.length);
        assertEquals("Score 8", lines[0].toString());
        assertEquals("Score 4", lines[4].toString());
        assertEquals("Score 3", lines[5].toString());
        assertEquals("+2 more", shown.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertTrue(history.exists());

        // Sending the delete intent, as the bar does on dismissal, removes the history file, so
        // the next message for alert 5 shows alone, with no inbox lines.
        shown.deleteIntent.send();
        shadowOf(app.getMainLooper()).idle();
        assertFalse(history.exists());
        broadcast(push("Fresh", "5"));
        assertNull(bar.getNotification(5).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
    }

    @Test
    public void startupClearEmptiesTheBarAndAllHistory() {
        controller.pause().stop().destroy();
        broadcast(push("Trade%20offer", "1"));
        broadcast(push("Draft", "2"));
        assertEquals(2, bar.size());
        // With the game destroyed, two pushes show two entries; the startup clear, called through
        // the receiver's static instance, empties the bar and the pnblob cache folder.
        C2DMReceiver.instance.ClearOSNotificationBarStartup(app);
        assertEquals(0, bar.size());
        assertEquals(0, new File(app.getCacheDir(), "pnblob").list().length);
    }
}
