/*
 * Shows and removes one full-screen splash image above the activity's content. CreateInstance must
 * run first, because both static calls read sInstance and post their work to that activity's UI
 * thread. The view field serves as both the flag and the handle: a second show while one is up
 * adds nothing, and a hide with none up does nothing.
 */
package com.ea.SplashScreen;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ea.game.madden.R;

/**
 * A full-screen splash image laid over the activity's content until the game hides it. The view
 * is only ever changed on the UI thread.
 */
public class SplashScreen {

	private static SplashScreen sInstance;

	private final Activity mActivity;
	private ImageView mSplashView;

	private SplashScreen(Activity activity) {
		mActivity = activity;
	}

	public static void CreateInstance(Activity activity) {
		sInstance = new SplashScreen(activity);
	}

	public static void ShowSplashScreen() {
		final SplashScreen splash = sInstance;
		splash.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (splash.mSplashView == null) {
					splash.mSplashView = new ImageView(splash.mActivity);
					splash.mSplashView.setImageResource(R.drawable.splash);
					splash.mSplashView.setScaleType(ImageView.ScaleType.FIT_XY);
					splash.mActivity.addContentView(splash.mSplashView, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
			}
		});
	}

	public static void HideSplashScreen() {
		final SplashScreen splash = sInstance;
		splash.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (splash.mSplashView != null) {
					((ViewGroup) splash.mSplashView.getParent()).removeView(splash.mSplashView);
					splash.mSplashView = null;
				}
			}
		});
	}
}
