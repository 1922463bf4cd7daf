package com.ea.InAppWebBrowser;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Holds the activity and layout that in-game web pages are shown on, from the game's start until
 * its shutdown.
 */
public class BrowserAndroid {

	private static Activity sActivity;
	private static ViewGroup sLayout;

	public static void Startup(Activity activity, ViewGroup layout) {
		sActivity = activity;
		sLayout = layout;
	}

	public static void Shutdown() {
		sActivity = null;
		sLayout = null;
	}
}
