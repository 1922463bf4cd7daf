/*
 * Receives the broadcasts fired by alarms that NotificationAndroid schedules, and routes each one
 * by the app's state. With no MainActivity, the intent is queued as a startup message and posted
 * to the status bar. With a stopped activity, it is queued as a background message and posted.
 * With a running activity, its fields go straight to native code. Queued intents are replayed
 * later through the NotifyPending methods and dropped by the Clear methods. Static maps count
 * repeat posts per ID so that one status-bar entry grows into an inbox list, and
 * ClearOSNotificationBar cancels entries by tag and resets those counts.
 */
package com.ea.blast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class LocalNotificationReceiver extends BroadcastReceiver 
{
	private static final  String LOG_TAG = "EAMCore/LocalNotificationReceiver";

	// Set these to true to enable logging, this is done for debugging only
	private static final boolean LOG_ERROR_ENABLED = false;
	private static final boolean LOG_INFO_ENABLED = false;
	
	/**
	 * These tags are passed to NotificationManager.notify and stored in notificationMap.
	 * ClearOSNotificationBar compares against these exact String objects, so callers must pass
	 * these constants.
	 */
	public static final String LOCAL_NOTIFICATION_STARTUP_TAG = "local-notification-startup-tag";
	public static final String LOCAL_NOTIFICATION_BACKGROUND_TAG = "local-notification-background-tag";

    /**
     * Keyed by notification ID, it holds how many times that ID has been posted since its entry
     * was last cleared, and the tag of the latest post. It is static, so every receiver instance
     * in the process shares it.
     */
    private static HashMap<Integer, Pair<Integer, String>> notificationMap = new HashMap<Integer, Pair<Integer, String>>();
    /**
     * Holds every message body posted under an ID, oldest first. It restarts whenever the ID's
     * count in notificationMap is 0.
     */
    private static HashMap<Integer, Vector<String>> messagesById = new HashMap<Integer, Vector<String>>();

	/**
	 * This is the same string as the action NotificationAndroid gives its alarm intents, so only
	 * those broadcasts are handled.
	 */
	public static final String ACTION_SCHEDULE = "com.google.android.local.intent.SCHEDULE";

	/**
	 * Holds intents that arrived before the activity existed or while it was stopped. They stay
	 * queued until the methods below replay and clear them.
	 */
	private static List<Intent> sUnhandledStartupMessages = new ArrayList<Intent>();
	private static List<Intent> sUnhandledBackgroundMessages = new ArrayList<Intent>();

	/**
	 * Points at the most recently constructed receiver. NotificationAndroid reaches the queues
	 * through it and skips that work while it is null.
	 */
	public static LocalNotificationReceiver instance;
	
	public LocalNotificationReceiver() 
	{
		LogInfo("LocalNotificationReceiver Constructor");
		instance = this;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		LogInfo("onReceive() - " + intent.getAction());
				
		String action = intent.getAction();
		if (action.equals(ACTION_SCHEDULE)) 
		{
			handleLocalNotification(context, intent);
		} 
		else 
		{
			LogError("Unexpected action: " + action);
		}
	}
	
	/**
	 * The ID defaults to -1 when the extra is missing. With no activity, the notification is
	 * posted even for -1, while the stopped-activity branch posts only for IDs 0 and up. In both
	 * of those branches the intent is queued for native code to see later.
	 */
	protected void handleLocalNotification(Context context, Intent intent) 
	{
		int notificationID = intent.getIntExtra(NotificationAndroid.NOTIFICATION_FIELD_NOTIFICATION_ID, -1);
		
		if (MainActivity.instance == null)
		{
			sUnhandledStartupMessages.add(intent);
			GenerateNotification(context, intent, notificationID, LOCAL_NOTIFICATION_STARTUP_TAG);
		}
		else 
		{
			if (MainActivity.instance.IsActivityStopped()) 
			{
				sUnhandledBackgroundMessages.add(intent);
				if (notificationID >= 0)
				{
					GenerateNotification(context, intent, notificationID, LOCAL_NOTIFICATION_BACKGROUND_TAG);
				}
			} 
			else 
			{
				// The activity is in the foreground, so the notification is delivered at once with
				// no status-bar entry.
				SendNotification(intent);
			}
		}
	}
	
	/**
	 * Removes the ID from the persisted schedule before notifying native code, so
	 * GetAllLocalNotifications no longer lists it. A missing ID extra reads as 0 here.
	 */
	protected void SendNotification(Intent intent) 
	{
		Bundle localNotificationData = intent.getExtras();
		String alert_body = localNotificationData.getString(NotificationAndroid.NOTIFICATION_FIELD_ALERT_BODY);
		String alert_action = localNotificationData.getString(NotificationAndroid.NOTIFICATION_FIELD_ALERT_ACTION);
		String sound_name = localNotificationData.getString(NotificationAndroid.NOTIFICATION_FIELD_SOUND_NAME);
		int badge_number = localNotificationData.getInt(NotificationAndroid.NOTIFICATION_FIELD_BADGE_NUMBER);
		int notificationID = localNotificationData.getInt(NotificationAndroid.NOTIFICATION_FIELD_NOTIFICATION_ID);

		NotificationAndroid.RemoveNotificationIdFromSchedule(notificationID);
		NativeOnLocalNotification(alert_body, alert_action, sound_name, badge_number, notificationID);
	}
	
	/**
	 * This is the replay path for startup messages. The schedule entry is removed only while
	 * NotificationAndroid's first-check flag is still set, and the two pointers go back to native
	 * code unchanged.
	 */
	protected void SendPendingNotification(Intent intent, int srcModulePtr, int listenerPtr) 
	{
		Bundle localNotificationData = intent.getExtras();
		String alert_body = localNotificationData.getString(NotificationAndroid.NOTIFICATION_FIELD_ALERT_BODY);
		String alert_action = localNotificationData.getString(NotificationAndroid.NOTIFICATION_FIELD_ALERT_ACTION);
		String sound_name = localNotificationData.getString(NotificationAndroid.NOTIFICATION_FIELD_SOUND_NAME);
		int badge_number = localNotificationData.getInt(NotificationAndroid.NOTIFICATION_FIELD_BADGE_NUMBER);
		int notificationID = localNotificationData.getInt(NotificationAndroid.NOTIFICATION_FIELD_NOTIFICATION_ID);

		NotificationAndroid.RemovePendingNotificationIdFromSchedule(notificationID);
		NativeOnPendingLocalNotification(alert_body, alert_action, sound_name, badge_number, notificationID, srcModulePtr, listenerPtr);
	}

	/**
	 * Looks up the app label and the icon of the first activity that answers the launch intent,
	 * then posts with the launch intent as the tap target. Any exception from these lookups, such
	 * as an empty activity list at get(0), is caught and logged, and then nothing is posted.
	 */
	protected void GenerateNotification(Context context, Intent intent, int notificationID, String tag) 
	{
		try 
		{
			String packageName = context.getPackageName();
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
			String appTitle = context.getPackageManager().getApplicationLabel(appInfo).toString();
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			List<ResolveInfo> launchActivities = context.getPackageManager().queryIntentActivities(launchIntent, 0);	
			ResolveInfo launchInfo = launchActivities.get(0);
			int iconId = launchInfo.getIconResource();
			
			GenerateNotification(context, iconId, appTitle, intent.getExtras().getString(NotificationAndroid.NOTIFICATION_FIELD_ALERT_BODY), launchIntent, notificationID, tag);
		} 
		catch (Exception e) 
		{
			LogError("Failed to generate OS notification: " + e.toString());
		}
	}
	
	protected void GenerateNotification(Context context, int iconId, String title, String message, Intent intent, int notificationID, String tag) 
	{
		LogInfo("GenerateNotification iconId=" + iconId + " title=" + title + " message=" + message + " intent=" + intent.toString() + " notificationId=" + notificationID + " notificationTag=" + tag);
		// Optional drawables named ic_stat and ic_notif override the icons. decodeResource yields
		// null when the large one is absent.
		int smallIconId = context.getResources().getIdentifier("ic_stat", "drawable", context.getPackageName());
		int largeIconId = context.getResources().getIdentifier("ic_notif", "drawable", context.getPackageName());
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIconId);

		// getIdentifier returns 0 when no override icon exists; fall back to the launcher icon
		if (smallIconId == 0)
			smallIconId = iconId;

        //keeping track of notifications for which we already displayed notification
		int currentCounter = 0;
        // The map holds, per notification ID, how many times it was posted and under which tag.
        // The ID's own message list restarts only when that count is 0. For example, a third
        // alarm with ID 7 gives counter 3 and the title "3 new messages".
        if (notificationMap.containsKey(notificationID)) {
			currentCounter = notificationMap.get(notificationID).first;
        }

		if (currentCounter==0) {
			messagesById.put(notificationID, new Vector<String>());
		}
		Vector<String> allMessages = messagesById.get(notificationID);

        allMessages.addElement(message);
        notificationMap.put(notificationID, new Pair(++currentCounter, tag));

		Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
		inboxStyle.setBigContentTitle(currentCounter+" new messages");
		// Lines are added newest first: messages a, b, c give the lines c, b, a.
		for (int i=allMessages.size();i>0;i--)
			inboxStyle.addLine(allMessages.get(i-1));

		// Request code 0 with flags 0 means every post built from the same launch intent shares
		// one PendingIntent. Auto-cancel removes the entry once it is tapped.
		Notification.Builder notification = new Notification.Builder(context)
				.setContentTitle(title)
				.setContentText(message)
				.setNumber(currentCounter)
				.setSmallIcon(smallIconId)
				.setLargeIcon(largeIcon)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0))
				.setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setCategory(Notification.CATEGORY_REMINDER);

		// A single post shows only the plain content text. The inbox list appears from the second
		// post of the same ID.
		if (currentCounter>1)
            notification.setStyle(inboxStyle);

		NotificationManager notificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);

		// The tag and ID pair names the status-bar entry, so a repeat post with the same pair
		// replaces the earlier one rather than adding another.
		notificationManager.notify(tag, notificationID, notification.build());
	}
	
	/**
	 * Does not empty the queue; ClearPendingStartupMessages does that. An UnsatisfiedLinkError
	 * from the native call ends the loop at that intent and is only logged.
	 */
	public void NotifyPendingStartupLocalNotifications(int srcModulePtr, int listenerPtr) 
	{
		LogInfo("NotifyPendingStartupLocalNotifications");
		try 
		{
			for (Intent curPendingMessage : sUnhandledStartupMessages) 
			{
				SendPendingNotification(curPendingMessage, srcModulePtr, listenerPtr);
			}
		} 
		catch (UnsatisfiedLinkError e) 
		{
			LogInfo("C2DMReceiver:NotifyPendingPushNotifications : unsatisfied link");
		}
	}

	/**
	 * Each replayed intent goes through SendNotification, so its ID is removed from the schedule.
	 * NotificationAndroid clears this queue right after this call.
	 */
	public void NotifyPendingBackgroundLocalNotifications() 
	{
		LogInfo("NotifyPendingBackgroundLocalNotifications");
		try 
		{
			for (Intent curPendingMessage : sUnhandledBackgroundMessages) 
			{
				SendNotification(curPendingMessage);
			}
		} 
		catch (UnsatisfiedLinkError e) 
		{
			LogInfo("C2DMReceiver:NotifyPendingPushNotifications : unsatisfied link");
		}
	}

	public void ClearPendingStartupMessages() 
	{
		sUnhandledStartupMessages.clear();
	}

	public void ClearPendingBackgroundMessages() 
	{
		sUnhandledBackgroundMessages.clear();
	}
	
	public void ClearOSNotificationBarStartup(Context context) 
	{
		ClearOSNotificationBar(context, LOCAL_NOTIFICATION_STARTUP_TAG);
	}
	
	public void ClearOSNotificationBarBackground(Context context) 
	{
		ClearOSNotificationBar(context, LOCAL_NOTIFICATION_BACKGROUND_TAG);
	}
	
	/**
	 * Cancels each entry posted under the tag and drops it from notificationMap through the
	 * iterator, which avoids a ConcurrentModificationException. The next post of that ID then
	 * starts over at count 1 with a new message list.
	 */
	private void ClearOSNotificationBar(Context context, String tag) 
	{
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Iterator<HashMap.Entry<Integer, Pair<Integer,String>>> it = notificationMap.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry<Integer, Pair<Integer,String>> entry = it.next();
			Integer key = entry.getKey();
			Pair<Integer,String> value = entry.getValue();
			// This is a reference comparison. It matches because the tags stored by this class
			// come from the two constants above.
			if (tag == value.second)
			{
				notificationManager.cancel(tag,key);
				it.remove();
			}
		}
	}

	private static void LogInfo(String msg) 
	{
		if (LOG_INFO_ENABLED) 
		{
			Log.i(LOG_TAG, msg);
		}
	}

	private static void LogError(String msg) 
	{
		if (LOG_ERROR_ENABLED) 
		{
			Log.e(LOG_TAG, msg);
		}
	}
	
	/**
	 * These are implemented in the app's native library, and calling either before that library is
	 * loaded throws UnsatisfiedLinkError.
	 */
	private static native void NativeOnLocalNotification(String alert_body, String alert_action, String sound_name, int badge_number, int notificationID);
	private static native void NativeOnPendingLocalNotification(String alert_body, String alert_action, String sound_name, int badge_number, int notificationID, int srcModulePtr, int listenerPtr);
}
