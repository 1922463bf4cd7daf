package com.ea.game.madden;

import android.app.Activity;

import com.ea.eadp.foundation.ApplicationLifecycle;

/**
 * The activity in the foreground: the game, or an activity shown above it. The game's start
 * initializes ApplicationLifecycle, which follows the activities from then on.
 */
public class CurrentActivity {

	public static Activity getCurrentActivity() {
		return ApplicationLifecycle.getInstance().getCurrentActivity();
	}
}
