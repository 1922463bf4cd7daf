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
import android.os.Build;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives push messages and their dismiss broadcasts. Each alert id keeps a history file in the
 * cache folder, so repeated messages with the same id stack into one notification.
 */
public class C2DMReceiver extends BroadcastReceiver
{
	private static final   String  LOG_TAG                               = "EAMCore/C2DMReceiver ";
	private static final   boolean LOG_INFO_ENABLED                      = false;
	private static final   boolean LOG_ERROR_ENABLED                     = false;
	public  static final   String  ACTION_RECEIVE                        = "com.google.android.c2dm.intent.RECEIVE";
	public  static final   String  C2DM_NOTIFICATION_BACKGROUND_TAG      = "c2dm-notification-background-tag";
	public  static final   String  C2DM_NOTIFICATION_STARTUP_TAG         = "c2dm-notification-startup-tag";
	public  static final   int     MAX_LINES                             = 6;

	public static C2DMReceiver instance;
	/**
	 * These lists are static, so they are shared by every receiver instance and last until the
	 * Clear methods are called. Only messages that arrive while the game is not running or is
	 * stopped are added.
	 */
	private static List<Intent> sUnhandledStartupMessages                = new ArrayList<>();
	private static List<Intent> sUnhandledBackgroundMessages             = new ArrayList<>();
	private String              ACTION_DISMISSED                         = null;


	public C2DMReceiver()
	{
		LogInfo("C2DMReceiver Constructor");
		instance = this;
	}

	private class PayloadResult{
		public String payload;
		public int alertId;
	}

	public void ClearPendingStartupMessages()
	{
		LogInfo("ClearPendingStartupMessages");
		sUnhandledStartupMessages.clear();
	}

	public void ClearPendingBackgroundMessages()
	{
		LogInfo("ClearPendingBackgroundMessages");
		sUnhandledBackgroundMessages.clear();
	}

	public void NotifyPendingStartupPushNotifications(int srcModulePtr, int listenerPtr)
	{
	}

	public void NotifyPendingBackgroundPushNotifications()
	{
	}

	private void NotifyPendingPushNotifications(List<Intent> unhandledMessages, int srcModulePtr, int listenerPtr)
	{
	}


	// We're registering for a broadcast so all messages will be routed through
	// here.
	@Override
	public void onReceive(Context context, Intent intent)
	{
		LogInfo("onReceive() - " + intent.getAction());

		String action = intent.getAction();
		if (action.equals(ACTION_RECEIVE)){
			HandleMessage(context, intent);
		}
		else if (action.equals(getActionDismissedId(context)) )
		{
			try
			{
				Bundle bundle = intent.getExtras();
				// Bundle.getInt returns 0 for a missing key, so a dismiss with no id clears
				// pn0.txt.
				int alertId = bundle.getInt("alertId");
				ClearPNFile(context, alertId);
			}
			catch(Exception e)
			{
				LogInfo("Failed to clear Push Notifications File - " + e.toString());
			}
		}
		else
		{
			LogError("Unexpected action: " + action);
		}
	}

	protected boolean OnNotification(Context context, final Intent intent){
		return true;
	}

	/**
	 * Scans the extras for keys beginning with "body" or "alertId" and stops after two matches. A
	 * key that fails to decode or parse still counts as a match but keeps its default, "" or 0.
	 */
	protected PayloadResult ExtractPayload(Context context, final Intent intent){
		int found = 0;
		PayloadResult pr = new PayloadResult();
		pr.payload="";
		pr.alertId=0;

		Bundle bundle = intent.getExtras();

		for (String key : bundle.keySet()) {
			if (key.startsWith("body")) {
				try {
					pr.payload = URLDecoder.decode(bundle.getString(key), "UTF-8");
				}
				catch (Exception e) {
					LogInfo("Failed to extract payload body - " + e.toString());
				}
				++found;
			}
			else if (key.startsWith("alertId")) {
				try {
					String alertIdString = URLDecoder.decode(bundle.getString(key), "UTF-8");
					pr.alertId = Integer.parseInt(alertIdString);
				}
				catch (Exception e) {
					LogInfo("Failed to extract payload alertId- " + e.toString());
				}
				++found;
			}
			if (found>=2){
				break;
			}
		}
		return pr;
	}

	protected void GenerateNotification(Context context, String message, List<String> refresh_data, final int alertId) {
		try {
			String packageName = context.getPackageName();
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
			String title = context.getPackageManager().getApplicationLabel(applicationInfo).toString();
			Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			// CLEAR_TOP with SINGLE_TOP reuses a running activity instance instead of stacking a
			// new one on top.
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			ResolveInfo bestResolve = context.getPackageManager().queryIntentActivities(notificationIntent, 0).get(0);
			GenerateNotification(context, title, message, refresh_data, notificationIntent, alertId);
		} catch (Exception e) {
			LogError("Failed to generate OS notification: " + e.toString());
		}
	}

	protected void GenerateNotification(Context context, String title, String message, List<String> refresh_data, Intent intent, int alertId)
	{
		LogInfo("GenerateNotification title="+title+" message="+message+" intent="+intent.toString()+" alertId="+alertId);

		int resourceIconId = context.getResources().getIdentifier("ic_stat", "drawable", context.getPackageName());
		int resourceLargeId = context.getResources().getIdentifier("ic_notif", "drawable", context.getPackageName());
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), resourceLargeId);
		Notification.Builder builder = null;
			// From Android O a notification needs a channel id, so the older constructor is used
			// only below that level.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
				builder = new Notification.Builder(context, NotificationAndroid.CHANNEL_ID);
			} else {
				builder = new Notification.Builder(context);
			}
			builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0))
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.setSmallIcon(resourceIconId)
				.setLargeIcon(largeIcon)
				.setColor(0x336699)
				.setContentTitle(title)
				.setContentText(message)
				.setWhen(System.currentTimeMillis())
				.setDeleteIntent(createOnDismissedIntent(context, alertId));

		// The current message is the first line, followed by at most MAX_LINES-1 = 5 history
		// lines. With 8 history lines, i stops at 6 and notShown = 8-6+1 = 3, giving "+3 more".
		// With 3 lines, i ends at 4 and notShown is 0.
		if ( refresh_data.size() > 0 ) {
			Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
			inboxStyle.addLine(message);
			int i=1;
			for ( String value : refresh_data ) {
				inboxStyle.addLine(value);
				if ( ++i >= MAX_LINES ) {
					break;
				}
			}
			int notShown = refresh_data.size() - i + 1;
			if ( notShown > 0 ) {
				inboxStyle.setSummaryText("+" + notShown + " more");
			}
			builder.setStyle(inboxStyle);
		}

		Notification n = builder.build();
		LogInfo("Firing notification off.");
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Using alertId as the notification id makes a newer message with the same id replace the
		// shown one.
		notificationManager.notify(alertId, n);
	}

	private PendingIntent createOnDismissedIntent(Context context, int alertId) {
		Intent intent = new Intent(context, C2DMReceiver.class);
		intent.setAction(getActionDismissedId(context)).putExtra("alertId", alertId);
		// Extras do not make PendingIntents distinct. The request code alertId keeps one
		// PendingIntent per alert, so each carries its own id.
		return PendingIntent.getBroadcast(context.getApplicationContext(),
				alertId, intent, 0);
	}

	private void HandleMessage(Context context, final Intent intent)
	{
		try
		{
			if ( OnNotification(context, intent) )
			{
				PayloadResult pr = ExtractPayload(context, intent);
				// The folder must exist before the file is read or written. The old history is
				// read before the new message is saved, so refresh_data holds only earlier
				// messages.
				new File(GetPNBlobFolder(context)).mkdirs();
				List<String> refresh_data = GetPNBlob(context, pr.alertId);
				SavePNBlob(context, pr.payload, refresh_data, pr.alertId);

				if( MainActivity.instance == null)
				{
					LogInfo("Game is not running handling notification: " + pr.payload);
					sUnhandledStartupMessages.add(intent);
					GenerateNotification(context, pr.payload, refresh_data, pr.alertId);
				}
				else if( MainActivity.instance.IsActivityStopped() )
				{
					LogInfo("Game is stopped/paused handling notification: " + pr.payload);
					sUnhandledBackgroundMessages.add(intent);
					GenerateNotification(context, pr.payload, refresh_data, pr.alertId);
				}
				else
				{
					LogInfo("Game is running handling notification: " + pr.payload);
					// In the foreground case the payload is used as both title and text, and
					// nothing is queued. Tapping the notification opens the game.
					GenerateNotification(context, pr.payload, pr.payload, refresh_data,
							context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), pr.alertId);
				}
			}
		}
		catch (UnsatisfiedLinkError e)
		{
			LogInfo("C2DMReceiver:HandleMessage : unsatisfied link");
		}
	}

	private static native void NativeOnPendingMessage(Intent intent, String message, int srcModulePtr, int listenerPtr);

	public void ClearOSNotificationBarStartup(Context context)
	{
		ClearOSNotificationBar(context);
		ClearPNBlob(context);
	}

	public void ClearOSNotificationBarBackground(Context context)
	{
	}

	private void ClearOSNotificationBar(Context context)
	{
		NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancelAll();
	}

	private String GetPNBlobFolder(Context context){
		return context.getCacheDir()+"/pnblob";
	}

	private String GetPNBlobFile(Context context, int alertId){
		return GetPNBlobFolder(context)+"/pn"+alertId+".txt";
	}

	private void ClearPNFile(Context context, int alertId) {
		LogInfo("Clearing Push Notification file");
		File pnFile = new File(GetPNBlobFile(context, alertId));
		pnFile.delete();
	}

	private void ClearPNBlob(Context context) {
		try
		{
			File pnFolder = new File(GetPNBlobFolder(context));
			// listFiles returns null when the folder is missing; the catch below absorbs the
			// resulting exception.
			for (File child:pnFolder.listFiles()) child.delete();
		}
		catch(Exception e)
		{
			LogError("Failed to clear blob: " + e.toString());
		}
	}

	/**
	 * A missing file throws FileNotFoundException, an IOException, so the result is an empty list.
	 * Lines from the sixth on come back as "|" placeholders, so the count is kept.
	 */
	private List<String> GetPNBlob(final Context context, int alertId) {
		List<String> lines = new ArrayList<>();
		int lineCount = 0;
		try {
			String line;
			BufferedReader br = new BufferedReader(new FileReader(GetPNBlobFile(context, alertId)));
			while ((line = br.readLine()) != null) {
				if (lineCount<MAX_LINES-1)
					lines.add(line);
				else
					lines.add("|");
				++lineCount;
			}
			br.close();
		}
		catch(IOException e)
		{
			LogError("Failed to clear blob by alertId: " + e.toString());
		}
		return lines;
	}

	/**
	 * The new message is written first and lineCount starts at 1 to account for it. Old lines are
	 * written as text while lineCount < 5, and as "|" after that.
	 */
	private void SavePNBlob(final Context context, final String message, List<String> refresh_data, int alertId)
	{
		try {
			PrintWriter writer = new PrintWriter(GetPNBlobFile(context, alertId));
			writer.println(message);
			int lineCount=1;
			for (String line : refresh_data){
				if (lineCount<MAX_LINES-1)
					writer.println(line);
				else
					writer.println("|");
				lineCount++;
			}
			writer.close();
		} catch (IOException e) {
			LogError("Failed to save blob: " + e.toString());
		}
	}

	private String getActionDismissedId (Context context) {
		if (ACTION_DISMISSED == null) {
			ACTION_DISMISSED = context.getPackageName() + ".DISMISSED";
		}
		return ACTION_DISMISSED;
	}

	private static void LogInfo(String text)
	{
	}

	private static void LogError(String text)
	{
	}
}
