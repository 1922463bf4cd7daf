/*
 * Drives NotificationAndroid against a game activity launched with a view intent. It checks what
 * is scheduled with the alarm manager, what is kept in the "EAScheduledLocalNotifications"
 * preferences, and what reaches the engine. setUp clears the engine record and replaces the async
 * task executor, so background work runs inline on the calling thread.
 */
package com.ea.blast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ea.game.madden.MaddenMainActivity;

import engine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class NotificationAndroidTest {

    private ActivityController<MaddenMainActivity> controller;
    private MaddenMainActivity game;
    private NotificationAndroid notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void start() {
        Engine.reset();
        controller = Robolectric.buildActivity(MaddenMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("game://invite/42"))).setup();
        game = controller.get();
        notifications = new NotificationAndroid();
        alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void scheduleListAndCancelLocalNotifications() {
        long before = System.currentTimeMillis();
        // Arguments as the later assertions read them: body "Play now", two more strings, the
        // number 3, a delay of 3600 seconds, and id 7.
        assertTrue(notifications.ScheduleLocalNotification("Play now", "Open", "horn", 3, 3600, 7));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The alarm is RTC and due no earlier than the time read before the call plus 3,600,000
        // ms.
        assertTrue(alarm.getTriggerAtMs() >= before + 3_600_000);
        // Each saved notification is listed as five entries: the id as a string, the three
        // strings, and the number as a string.
        assertArrayEquals(new Object[] {"7", "Play now", "Open", "horn", "3"}, notifications.GetAllLocalNotifications());

        // An id in use is refused and sets no second alarm.
        assertFalse(notifications.ScheduleLocalNotification("Other", "Open", "horn", 1, 60, 7));
        assertEquals(1, alarms.getScheduledAlarms().size());

        // Cancelling returns true only for an id on the schedule, so the second cancel of 7
        // returns false.
        assertTrue(notifications.CancelLocalNotification(7));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, notifications.GetAllLocalNotifications().length);
        assertFalse(notifications.CancelLocalNotification(7));

        // The id scheduled again fires with its new body.
        notifications.ScheduleLocalNotification("Kickoff", "Open", "whistle", 1, 60, 7);
        // Firing the alarm while the game runs sends its body to the engine once the main looper
        // runs.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(game.getMainLooper()).idle();
        assertEquals("Kickoff", Engine.calls("NativeOnLocalNotification").get(0)[0]);

        // The second id is 1, or 2 when the generated id is 1, so the two schedules never share an
        // id and both succeed before everything is cancelled.
        int id = notifications.GenerateUniqueNotificationId();
        assertTrue(id >= 0);
        assertTrue(notifications.ScheduleLocalNotification("A", "", "", 0, 60, id));
        assertTrue(notifications.ScheduleLocalNotification("B", "", "", 0, 60, id == 1 ? 2 : 1));
        notifications.CancelAllLocalNotifications();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, notifications.GetAllLocalNotifications().length);
    }

    @Test
    public void unreadableSavedEntriesKeepTheStrideOfFive() {
        // Two keys that hold no readable entry: a string that is not JSON, and an integer.
        game.getSharedPreferences("EAScheduledLocalNotifications", Context.MODE_PRIVATE).edit()
                .putString("5", "not json").putInt("6", 1).commit();
        Object[] all = notifications.GetAllLocalNotifications();
        // Each unreadable key still takes five slots, with three empty strings and "0" after its
        // key, so the list keeps steps of five.
        assertEquals(10, all.length);
        for (int i = 0; i < 10; i += 5) {
            assertArrayEquals(new Object[] {"", "", "", "0"}, java.util.Arrays.copyOfRange(all, i + 1, i + 5));
        }
    }

    @Test
    public void registrationReachesTheEngineOnlyWhenItWorks() {
        // An empty argument creates the notification channel but sends nothing to
        // NativeOnRegistered; a non-empty one reaches it exactly once.
        notifications.RegisterApplicationForNotifications("");
        shadowOf(game.getMainLooper()).idle();
        assertNotNull(game.getSystemService(NotificationManager.class).getNotificationChannel(NotificationAndroid.CHANNEL_ID));
        assertTrue(Engine.calls("NativeOnRegistered").isEmpty());

        notifications.RegisterApplicationForNotifications("123456");
        shadowOf(game.getMainLooper()).idle();
        assertEquals(1, Engine.calls("NativeOnRegistered").size());
    }

    @Test
    public void unregisteringDropsQueuedMessages() {
        // An alarm carrying only an id, received after the game activity is destroyed.
        Intent alarm = new Intent(LocalNotificationReceiver.ACTION_SCHEDULE)
                .putExtra(NotificationAndroid.NOTIFICATION_FIELD_NOTIFICATION_ID, 3);
        controller.pause().stop().destroy();
        new LocalNotificationReceiver().onReceive(game, alarm);
        Robolectric.buildActivity(MaddenMainActivity.class).setup();
        // Unregistering before the replay leaves NotifyPendingStartupLocalNotifications nothing to
        // send to the engine.
        notifications.UnregisterApplicationForNotifications();
        notifications.NotifyPendingStartupLocalNotifications(1, 2);
        assertTrue(Engine.calls("NativeOnPendingLocalNotification").isEmpty());
    }

    @Test
    public void launchUrlReachesTheEngine() {
        // The launch intent's URL arrives as the second argument of NativeOnNotifyOpenUrl; an
        // intent with no data produces no engine call at all.
        notifications.VerifyUrlLaunch();
        assertEquals("game://invite/42", Engine.calls("NativeOnNotifyOpenUrl").get(0)[1]);
        Engine.reset();
        game.setIntent(new Intent());
        notifications.VerifyUrlLaunch();
        assertTrue(Engine.calls().isEmpty());
    }
}
