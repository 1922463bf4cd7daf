/*
 * Keeps one shared instance, built at class load, that records the application context and the
 * activity last resumed. initialize must be called from an activity before the getters return
 * anything but null. After that, the registered callbacks move mCurrentActivity to each resumed
 * activity and clear it when that same activity is destroyed. Activity results and new intents
 * reach the native side only when an activity passes them to the two notify methods.
 */
package com.ea.eadp.foundation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * One a process: the application context and the activity in the foreground, followed through the
 * application's activity callbacks once initialized, and the activity events the native
 * foundation listens for.
 */
public class ApplicationLifecycle implements Application.ActivityLifecycleCallbacks {

    private static final ApplicationLifecycle sInstance = new ApplicationLifecycle();

    private Context mApplicationContext;
    private Activity mCurrentActivity;

    public static ApplicationLifecycle getInstance() {
        return sInstance;
    }

    public void initialize(Activity activity, Bundle savedInstanceState) {
        mApplicationContext = activity.getApplicationContext();
        mCurrentActivity = activity;
        // Registered once an application, however often an activity initializes.
        Application application = activity.getApplication();
        application.unregisterActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void notifyActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        nativeOnActivityResult(activity, requestCode, resultCode, data);
    }

    public void notifyActivityOnNewIntent(Activity activity, Intent intent) {
        nativeOnNewIntent(activity, intent);
    }

    private static native void nativeOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    private static native void nativeOnNewIntent(Activity activity, Intent intent);

    @Override
    public void onActivityResumed(Activity activity) {
        // Tracking resume rather than create or start means an activity shown over the game
        // becomes current only once it is in front.
        mCurrentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the recorded activity clears the field: if B resumed before A is destroyed, A's
        // destruction leaves B in place.
        if (activity == mCurrentActivity) {
            mCurrentActivity = null;
        }
    }

    /**
     * The remaining callbacks are required by the interface, but nothing here needs them.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
