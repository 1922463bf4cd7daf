/*
 * Bridges native code and Android notifications. Push registration creates a notification channel
 * on Android O and later, then registers with Google Cloud Messaging on an AsyncTask and reports a
 * non-empty registration ID to native code. Local notifications are scheduled as AlarmManager
 * broadcasts and mirrored in a SharedPreferences file keyed by ID, whose value is a JSON array of
 * body, action, sound and badge. LocalNotificationReceiver handles the fired broadcasts and
 * removes the IDs again. The static NotificationIdLock serializes ID checks and store edits, and
 * the methods rely on MainActivity.instance being set.
 */
package com.ea.blast;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;

class NotificationAndroid 
{
    private static final boolean LOG_ERROR_ENABLED = false;
    private static final boolean LOG_INFO_ENABLED = false;

    private static final String LOG_TAG = "EAMCore/NotificationAndroid";

    /**
     * Created on first use by either background task and kept for later calls.
     */
    private GoogleCloudMessaging gcm;

    private static final String LOCAL_NOTIFICATION_SCHEDULE_INTENT = "com.google.android.local.intent.SCHEDULE";

    /**
     * Names the SharedPreferences file that holds one entry per scheduled ID. Its keys are the IDs
     * written as decimal strings.
     */
    private static final String LOCAL_NOTIFICATION_SAVE_FILE = "EAScheduledLocalNotifications";
    /**
     * These are the extra keys written into each alarm intent and read back by
     * LocalNotificationReceiver.
     */
    public static final String NOTIFICATION_FIELD_ALERT_BODY = "alert_body";
    public static final String NOTIFICATION_FIELD_ALERT_ACTION = "alert_action";
    public static final String NOTIFICATION_FIELD_SOUND_NAME = "sound_name";
    public static final String NOTIFICATION_FIELD_BADGE_NUMBER = "badge_number";
    public static final String NOTIFICATION_FIELD_NOTIFICATION_ID = "notification_id";

    private Random mRNG;
    /**
     * It is static, so ID allocation and store edits are serialized across all instances and the
     * static removal methods.
     */
    private static Object NotificationIdLock = new Object();
    /**
     * Stays true until NotifyPendingStartupLocalNotifications first runs with a receiver present.
     * While it is true, replayed startup messages also delete their IDs from the store.
     */
    private static boolean mFirstPendingNotificationCheck = true;

    public static final String CHANNEL_ID="com.ea.game.maddencompanion.channel_01";

    NotificationAndroid() {
        LogInfo("NotificationAndroid Constructor");
        mRNG = new Random();
    }

    public void RegisterApplicationForNotifications(final String senderId) {
        LogInfo("RegisterApplicationForNotifications - Starting Registration Service, senderId: " + senderId);

        // Notification channels exist only from Android O, so this step is skipped on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogInfo("Creating NotificationChannel for Android O or greater OS versions");

            NotificationManager mNotificationManager =
                    (NotificationManager) MainActivity.instance.getSystemService(Context.NOTIFICATION_SERVICE);

            CharSequence name = "General notifications";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // The pattern alternates off and on durations in milliseconds: no delay, buzz 300, no
            // pause, buzz 300.
            mChannel.setVibrationPattern(new long[]{0, 300, 0, 300});
            mNotificationManager.createNotificationChannel(mChannel);
        }

        final Activity mainActivity = MainActivity.instance;
        // doInBackground runs on a worker thread because register blocks on the network, and
        // onPostExecute runs on the main thread. params[0] is the activity and params[1] is the
        // sender ID.
        final AsyncTask<Object, Void, String> task = new AsyncTask<Object, Void, String>() {
            @Override
            protected String doInBackground(Object... params) {
                // Stays empty on any failure, including a null sender ID. onPostExecute passes
                // only a non-empty ID to native code.
                String registrationId = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance((Activity)params[0]);
                    }

                    if (gcm != null && params[1] != null) {
                        registrationId = gcm.register((String) params[1]);
                        LogInfo("Device registered, registrationId = " + registrationId);
                    } else {
                        LogInfo("Device not registered. GCM/FCM not found.");
                    }
                } catch (Exception ex) {
                    LogInfo("Error : " + ex.getMessage());
                }
                return registrationId;
            }

            @Override
            protected void onPostExecute(String registrationId) {
                LogInfo("Device Registration ID: " + registrationId);
                if (registrationId.length() > 0) {
                    NativeOnRegistered(registrationId);
                }
            }
        };
        task.execute(mainActivity, senderId);
    }

    /**
     * Starts unregistration in the background and, without waiting for it, drops every queued push
     * and local message on both receivers.
     */
    public void UnregisterApplicationForNotifications() {
        LogInfo("UnregisterApplicationForNotifications - Starting Unregistration Service");
        final Activity mainActivity = MainActivity.instance;
        final AsyncTask<Object, Void, String> task = new AsyncTask<Object, Void, String>() {
            @Override
            protected String doInBackground(Object... params) {
                String msg = "";
                try {

                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance((Activity) params[0]);
                    }
                    gcm.unregister();
                } catch (Exception ex) {
                    msg = "Error : " + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                LogInfo(msg);
            }
        };
        task.execute(mainActivity);

        if (C2DMReceiver.instance != null) {
            C2DMReceiver.instance.ClearPendingStartupMessages();
            C2DMReceiver.instance.ClearPendingBackgroundMessages();
        }

        if (LocalNotificationReceiver.instance != null) {
            LocalNotificationReceiver.instance.ClearPendingStartupMessages();
            LocalNotificationReceiver.instance.ClearPendingBackgroundMessages();
        }

    }

    public void NotifyPendingStartupPushNotifications(int srcModulePtr, int listenerPtr) {
        //Unused on Android Platform
    }

    public void NotifyPendingBackgroundPushNotifications() {
        //Unused on Android Platform
    }

    /**
     * Clears the startup-tagged status-bar entries, replays the queued startup intents to native
     * code, then clears the flag so that later replays keep their IDs in the store. The startup
     * queue itself stays until ClearPendingStartupMessages is called.
     */
    public void NotifyPendingStartupLocalNotifications(int srcModulePtr, int listenerPtr) {
        LogInfo("NotifyPendingStartupLocalNotifications");
        if (LocalNotificationReceiver.instance != null) {
            LocalNotificationReceiver.instance.ClearOSNotificationBarStartup(MainActivity.instance);
            LocalNotificationReceiver.instance.NotifyPendingStartupLocalNotifications(srcModulePtr, listenerPtr);
            mFirstPendingNotificationCheck = false;
        }
    }

    /**
     * Clears the background-tagged entries and delivers the queued intents. It then empties the
     * queue so that a second call does not deliver them again.
     */
    public void NotifyPendingBackgroundLocalNotifications() {
        LogInfo("NotifyPendingBackgroundLocalNotifications");

        if (LocalNotificationReceiver.instance != null) {
            LocalNotificationReceiver.instance.ClearOSNotificationBarBackground(MainActivity.instance);
            LocalNotificationReceiver.instance.NotifyPendingBackgroundLocalNotifications();
            LocalNotificationReceiver.instance.ClearPendingBackgroundMessages();

        }
    }

    /**
     * Passes the data URI that launched the activity, if there is one, to native code.
     */
    public void VerifyUrlLaunch() {
        Intent i = MainActivity.instance.getIntent();
        String launchUrl = i.getDataString();
        LogInfo("LaunchUrl: " + launchUrl);
        if (launchUrl != null) {
            NativeOnNotifyOpenUrl(i, launchUrl);
        }
    }

    /**
     * The ID must not already be in the store; otherwise the method returns false and sets no
     * alarm. The alarm fires triggerDelay seconds from now in wall-clock time, so a delay of 60
     * adds 60000 ms to the current time. RTC does not wake a sleeping device, so delivery waits
     * until the device is awake.
     */
    public boolean ScheduleLocalNotification(String alert_body, String alert_action, String sound_name, int badge_number, int triggerDelay, int notificationID) {
        LogInfo("ScheduleLocalNotification");
        boolean success = true;

        if (!AddNotificationIdToSchedule(alert_body, alert_action, sound_name, badge_number, notificationID)) {
            success = false;
            LogError("ScheduleLocalNotification: Failed to add notification to schedule list.");
        } else {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.SECOND, triggerDelay);

            PendingIntent sender = GeneratePendingIntentFromLocalNotificationData(alert_body, alert_action, sound_name, badge_number, notificationID);

            AlarmManager am = (AlarmManager) (MainActivity.instance.getSystemService(Context.ALARM_SERVICE));
            am.set(AlarmManager.RTC, cal.getTimeInMillis(), sender);
        }
        return success;

    }

    /**
     * Returns a flat array of five strings per stored ID: ID, body, action, sound and badge. For
     * example, key 42 holding ["Hi","Open","ding","3"] yields 42, Hi, Open, ding, 3. A value that
     * is not a string, or that fails to parse, gives "", "", "", "0" so the stride of five holds.
     * The order follows the map's iteration, not the schedule time.
     */
    public Object[] GetAllLocalNotifications() {
        ArrayList<String> notificationList = new ArrayList<String>();
        synchronized (NotificationIdLock) {
            LogInfo("GetAllLocalNotifications");
            SharedPreferences sharedPreferences = MainActivity.instance
                             .getSharedPreferences(LOCAL_NOTIFICATION_SAVE_FILE, Context.MODE_PRIVATE);

            Map<String, ?> storedNotifications = sharedPreferences.getAll();

            for (String scheduledNotificationId : storedNotifications.keySet()) {
                notificationList.add(scheduledNotificationId);

                Object value = storedNotifications.get(scheduledNotificationId);
                if (value instanceof String) {
                    try {
                        JSONArray notificationDataArray = new JSONArray((String) value);
                        notificationList.add(notificationDataArray.optString(0, ""));
                        notificationList.add(notificationDataArray.optString(1, ""));
                        notificationList.add(notificationDataArray.optString(2, ""));
                        notificationList.add(notificationDataArray.optString(3, "0"));
                    } catch (Exception e) {
                        LogError("GetAllLocalNotifications: Error parsing saved data.");
                        notificationList.add("");
                        notificationList.add("");
                        notificationList.add("");
                        notificationList.add("0");
                    }
                } else {
                    notificationList.add("");
                    notificationList.add("");
                    notificationList.add("");
                    notificationList.add("0");
                }
            }
        }

        String[] notificationsArray = new String[notificationList.size()];
        notificationsArray = notificationList.toArray(notificationsArray);
        return notificationsArray;
    }

    /**
     * Removing the ID from the store must succeed first, so an unknown ID returns false without
     * touching AlarmManager.
     */
    public boolean CancelLocalNotification(int notificationID) {
        LogInfo("CancelLocalNotification");
        boolean success = true;

        if (!RemoveNotificationIdFromSchedule(notificationID)) {
            success = false;
            LogError("CancelLocalNotification: Failed to remove notification from schedule list.");
        } else {
            // The rebuilt intent has the same action, package, category and request code as the
            // scheduled one. PendingIntent matching ignores extras, so this finds the alarm to
            // cancel.
            PendingIntent toCancel = GeneratePendingIntentFromLocalNotificationData(notificationID);
            AlarmManager am = (AlarmManager) (MainActivity.instance.getSystemService(Context.ALARM_SERVICE));
            am.cancel(toCancel);
        }
        return success;
    }

    public void CancelAllLocalNotifications() {
        synchronized (NotificationIdLock) {
            LogInfo("CancelAllLocalNotifications");
            SharedPreferences sharedPreferences = MainActivity.instance
                    .getSharedPreferences(LOCAL_NOTIFICATION_SAVE_FILE, Context.MODE_PRIVATE);

            Map<String, ?> storedNotifications = sharedPreferences.getAll();

            // AddNotificationIdToSchedule writes each key as String.valueOf(int), so
            // Integer.valueOf parses it back.
            for (String scheduledNotificationId : storedNotifications.keySet()) {
                PendingIntent toCancel = GeneratePendingIntentFromLocalNotificationData(Integer.valueOf(scheduledNotificationId));
                AlarmManager am = (AlarmManager) (MainActivity.instance.getSystemService(Context.ALARM_SERVICE));
                am.cancel(toCancel);
            }

            // commit writes synchronously, so the store is empty before the lock is released.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.commit();
        }
    }

    /**
     * Builds the alarm broadcast carrying every field. setPackage limits delivery to this app.
     */
    private PendingIntent GeneratePendingIntentFromLocalNotificationData(String alert_body, String alert_action, String sound_name, int badge_number, int notificationID) {
        Intent intent = new Intent(LOCAL_NOTIFICATION_SCHEDULE_INTENT);
        intent.putExtra(NOTIFICATION_FIELD_ALERT_BODY, alert_body);
        intent.putExtra(NOTIFICATION_FIELD_ALERT_ACTION, alert_action);
        intent.putExtra(NOTIFICATION_FIELD_SOUND_NAME, sound_name);
        intent.putExtra(NOTIFICATION_FIELD_BADGE_NUMBER, badge_number);
        intent.putExtra(NOTIFICATION_FIELD_NOTIFICATION_ID, notificationID);
        intent.setPackage(MainActivity.instance.getPackageName());
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // The ID as request code keeps each alarm's PendingIntent distinct. An existing match
        // takes this schedule's extras.
        return PendingIntent.getBroadcast(MainActivity.instance, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent GeneratePendingIntentFromLocalNotificationData(int notificationID) {
        Intent intent = new Intent(LOCAL_NOTIFICATION_SCHEDULE_INTENT);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(MainActivity.instance.getPackageName());
        // Flags 0 returns the existing matching PendingIntent if there is one; otherwise it
        // creates a new one.
        return PendingIntent.getBroadcast(MainActivity.instance, notificationID, intent, 0);
    }

    /**
     * nextInt(Integer.MAX_VALUE) gives 0 to MAX_VALUE-1, so IDs are never negative and pass the
     * receiver's check for IDs of 0 and up. The loop retries until the store lacks the ID. The ID
     * is not reserved until ScheduleLocalNotification stores it.
     */
    public int GenerateUniqueNotificationId() {
        int randomInt;
        synchronized (NotificationIdLock) {
            do {
                randomInt = mRNG.nextInt(Integer.MAX_VALUE);
            } while (!IsNotificationIdAvailable(randomInt));
            return randomInt;
        }
    }

    /**
     * An ID counts as in use exactly when the store has its key. Callers hold NotificationIdLock
     * around the check and any edit.
     */
    private static boolean IsNotificationIdAvailable(int notificationId) {
        SharedPreferences sharedPreferences = MainActivity.instance
                .getSharedPreferences(LOCAL_NOTIFICATION_SAVE_FILE, Context.MODE_PRIVATE);
        return !sharedPreferences.contains(String.valueOf(notificationId));
    }

    /**
     * Stores body, action, sound and badge as a JSON array string under the ID, and refuses IDs
     * already present. It returns the result of commit, which is false if the write failed.
     */
    private boolean AddNotificationIdToSchedule(String alert_body, String alert_action, String sound_name, int badge_number, int notificationId) {
        boolean success = false;
        synchronized (NotificationIdLock) {
            LogInfo("AddNotificationIdToSchedule");
            if (!IsNotificationIdAvailable(notificationId)) {
                LogError("AddNotificationIdToSchedule: Notification Id already in use.");
            } else {
                SharedPreferences sharedPreferences = MainActivity.instance
                        .getSharedPreferences(LOCAL_NOTIFICATION_SAVE_FILE, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                ArrayList<String> notificationData = new ArrayList<String>();
                notificationData.add(alert_body);
                notificationData.add(alert_action);
                notificationData.add(sound_name);
                notificationData.add(String.valueOf(badge_number));

                final JSONArray jsArray = new JSONArray(notificationData);

                editor.putString(String.valueOf(notificationId), jsArray.toString());
                success = editor.commit();
            }
            return success;
        }
    }

    /**
     * It is static so the receiver can call it when a notification fires. It returns false when
     * the ID is absent, as after a cancel or an earlier delivery.
     */
    public static boolean RemoveNotificationIdFromSchedule(int notificationId) {
        boolean success = false;
        synchronized (NotificationIdLock) {
            LogInfo("RemoveNotificationIdFromSchedule");
            if (IsNotificationIdAvailable(notificationId)) {
                LogError("RemoveNotificationIdFromSchedule: Notification Id does not exist.");
            } else {
                SharedPreferences sharedPreferences = MainActivity.instance
                        .getSharedPreferences(LOCAL_NOTIFICATION_SAVE_FILE, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.remove(String.valueOf(notificationId));

                success = editor.commit();
            }
            return success;
        }
    }

    /**
     * Removes the ID only until the first startup replay has finished. After that, replayed
     * startup intents leave the store unchanged.
     */
    public static void RemovePendingNotificationIdFromSchedule(int notificationId) {
        LogInfo("RemovePendingNotificationIdFromSchedule");
        if (mFirstPendingNotificationCheck) {
            RemoveNotificationIdFromSchedule(notificationId);
        }

    }

    private static void LogInfo(String msg) {
        if (LOG_INFO_ENABLED) {
            Log.i(LOG_TAG, msg);
        }
    }

    private static void LogError(String msg) {
        if (LOG_ERROR_ENABLED) {
            Log.e(LOG_TAG, msg);
        }
    }

    /**
     * These are native callbacks; the registration ID and the launch URL are passed on as
     * received.
     */
    private static native void NativeOnRegistered(String regID);
    private static native void NativeOnNotifyOpenUrl(Intent intent, String url);
}
