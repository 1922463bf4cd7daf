/*
 * Static helpers that query and drive the device: package name and version, airplane mode,
 * connectivity, locale country, installed apps, notification-listener access and screen
 * orientation. Most of them reach the system through MaddenMainActivity.instance, which onCreate
 * stores before anything else, so they must not be called before that. Each query catches its
 * lookup failure and returns a fixed fallback instead of throwing. The three orientation helpers
 * pass the codes 1, 2 and 0 to setScreenRotation, which turns them into ActivityInfo constants.
 */
package com.ea.game.madden;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.util.Locale;

public class AndroidUtility {
	
	private static final String LOG_TAG = "AndroidUtility";
    
    static String getNativePackageName() {
        return MaddenMainActivity.instance.getPackageName();
    }
    
    /**
     * Reads versionName for this app's own package; "NotFound" is returned only if the package
     * manager throws NameNotFoundException.
     */
    static String getVersionNumber(){
    	String version = "NotFound";
    	try {
    		version = MaddenMainActivity.instance.getPackageManager().getPackageInfo(MaddenMainActivity.instance.getPackageName(), 0 ).versionName;
    	} catch (PackageManager.NameNotFoundException e) {}    	
    	return version;
    }
    
    /**
     * Only a stored value of exactly 1 gives true; any other value, or a missing setting that
     * throws SettingNotFoundException, leaves the false default.
     */
    public static boolean isAirplaneModeActive() {
        boolean retVal = false;
        try {
            if (1 == Settings.Global.getInt(MaddenMainActivity.instance.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON)) {
                retVal = true;
            } else {
                retVal = false;
            }
        } catch (Settings.SettingNotFoundException e) {}
        
        return retVal;
    }
	
    /**
     * Lowercasing with Locale.US keeps the result independent of the device language's casing
     * rules. The "us" fallback and the log line are reached only if an exception is thrown.
     */
    public static String getUserCountry() {
	    String countryCode = "us";
	    try {
	        countryCode = Locale.getDefault().getCountry().toLowerCase(Locale.US);
	        if (null != countryCode) {
	            return countryCode;
	        }
	    } catch (Exception e) {}
	    
	    Log.d(LOG_TAG, "Failed to get locale code, using default.");
	    return countryCode;
    }
    
    /**
     * Gives false only when there is no active network or it is not connected. If the lookup
     * throws, it gives true, so callers treat a failed query as connected.
     */
    public static boolean isNetworkConnected() {
    	boolean retval = true;
    	try {   	        
    	    ConnectivityManager mgr = (ConnectivityManager) MaddenMainActivity.instance
    	            .getSystemService(Context.CONNECTIVITY_SERVICE);
    	    NetworkInfo info = mgr.getActiveNetworkInfo();
    	    
    	    if ((info != null) && info.isConnected()) {
    	        retval = true;
    	    } else {
    	        retval = false;
    	    }
    	} catch (Exception e) {
    	    retval = true;
    	}
    	
    	return retval;
    }
    
    /**
     * The settings screen is started by a Runnable posted to the UI thread, so this returns before
     * the screen opens and can be called from any thread.
     */
    public static void showSetAirplaneMode() {
        Runnable checkNetworkSettings = new Runnable() {
            public void run() {
                MaddenMainActivity.instance.startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
            }
        };
        
        MaddenMainActivity.instance.runOnUiThread(checkNetworkSettings);
    }
    
    /**
     * This method returns if a package has been installed on this device.
     * 
     * @param packagename The name of the the package we want to check to see if we have installed
     * @return True/False if the package is installed
     */
    public static boolean isPackageInstalled(final String packagename) {
        // getPackageInfo throws NameNotFoundException for an absent package, and that exception is
        // what yields false. The returned info is discarded.
        PackageManager pm = MaddenMainActivity.instance.getPackageManager();
        
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        
        return app_installed;
    }
    
    /**
     * Falls back in three steps: the app's own launch intent, then the store app via a market URI,
     * then the store web page if no activity handles the market URI. FLAG_ACTIVITY_NEW_TASK is
     * added each time. If the web fallback also finds no activity, its ActivityNotFoundException
     * reaches the caller.
     */
    public static void tryOpenApp(String appId) {
        Intent intent = MaddenMainActivity.instance.getPackageManager().getLaunchIntentForPackage(appId);
        
        if (intent == null) {
            // If this doesn't work, then we'll try to open the store app.
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                MaddenMainActivity.instance.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                        + appId));    
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MaddenMainActivity.instance.startActivity(intent);
            }
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MaddenMainActivity.instance.startActivity(intent);
        }
    }
    
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    
    /**
     * The setting is one string listing enabled listener components. A null value gives false;
     * otherwise a plain substring test for the package name decides.
     */
    public static boolean getPushNotificationsEnabled() {
        String enabledNotificationListeners = Settings.Secure.getString(MaddenMainActivity.instance
                .getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        String packageName = MaddenMainActivity.instance.getPackageName();
        // Check to see if the enabledNotificationListeners String contains the package name
        return enabledNotificationListeners != null && enabledNotificationListeners.contains(packageName);
    }
    
    public static Activity getCurrentActivity() {
    	return CurrentActivity.getCurrentActivity();
	}
    
    /**
     * Uses whatever activity CurrentActivity reports, which need not be
     * MaddenMainActivity.instance.
     */
    public static void lockOrientationToPortrait() {
    	setScreenRotation(getCurrentActivity(), 1);
	}
	
    public static void lockOrientationToLandscape() {
		setScreenRotation(getCurrentActivity(), 2);
	}

    public static void unlockOrientation() {
		setScreenRotation(getCurrentActivity(), 0);
	}
	    
	// orientation: 1 = portrait, 2 = landscape, anything else = unspecified
	public static void setScreenRotation(Activity activity, int orientation) {
		switch (orientation) {
			case 1:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				Log.d(LOG_TAG, "Orientation set to portrait.");
				break;
			case 2:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				Log.d(LOG_TAG, "Orientation set to landscape.");
				break;
			default:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				Log.d(LOG_TAG, "Orientation set to unspecified.");
				break;
		}
	}
	
	/**
	 * On its first use, MaddenMainActivity.getNaturalOrientation sets the requested orientation to
	 * USER before caching the value; later calls only read the cache.
	 */
	public static int getNaturalOrientation(){
		// Maps the activity's ORIENTATION_PORTRAIT to 0 and any other value to 1.
		return (MaddenMainActivity.instance.getNaturalOrientation() == Configuration.ORIENTATION_PORTRAIT) ? 0 : 1;
	}

}
