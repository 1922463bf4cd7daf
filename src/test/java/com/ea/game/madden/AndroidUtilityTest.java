/*
 * Robolectric tests of AndroidUtility's static helpers while the main activity runs. The helpers
 * take no context, and the tests check their effects on the package manager, settings, locale and
 * connectivity shadows, or on the launched activity. Opening apps and locking orientation act on
 * whichever activity is resumed, so one test puts a plain activity above the game and back again.
 * Each test gets a freshly launched activity from setup.
 */
package com.ea.game.madden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.Surface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilityTest {

    private ActivityController<MaddenMainActivity> controller;
    private MaddenMainActivity game;
    private Application app;

    @Before
    public void launch() {
        // Built through resume so it is the current activity the helpers act on.
        controller = Robolectric.buildActivity(MaddenMainActivity.class).setup();
        game = controller.get();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void versionNameAndPackage() {
        assertEquals("1.0", AndroidUtility.getVersionNumber());
        assertEquals("com.ea.game.madden", AndroidUtility.getNativePackageName());
        // Without its own package the version lookup falls back to "NotFound".
        shadowOf(app.getPackageManager()).removePackage(app.getPackageName());
        assertEquals("NotFound", AndroidUtility.getVersionNumber());
    }

    @Test
    public void deviceStateQueries() {
        assertFalse(AndroidUtility.isAirplaneModeActive());
        // Airplane mode is read from Settings.Global, so writing 1 there flips the result.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertTrue(AndroidUtility.isAirplaneModeActive());

        // Locale.FRANCE is fr_FR, and the helper returns "fr", not the country "FR".
        Locale.setDefault(Locale.FRANCE);
        assertEquals("fr", AndroidUtility.getUserCountry());

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        assertTrue(AndroidUtility.isNetworkConnected());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(AndroidUtility.isNetworkConnected());

        // Enabled only once the listener setting holds a component in the app's own package.
        assertFalse(AndroidUtility.getPushNotificationsEnabled());
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                "com.ea.game.madden/com.ea.Listener");
        assertTrue(AndroidUtility.getPushNotificationsEnabled());
    }

    @Test
    public void airplaneSettingsOpenOnTheGame() {
        AndroidUtility.showSetAirplaneMode();
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
    }

    @Test
    public void packagesInstalledAndOpenedByLaunchIntentStoreOrWeb() {
        // Reports false until the package manager has the package.
        assertFalse(AndroidUtility.isPackageInstalled("com.other.game"));
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.game";
        shadowOf(app.getPackageManager()).installPackage(other);
        assertTrue(AndroidUtility.isPackageInstalled("com.other.game"));

        // Its own package has a launch intent.
        AndroidUtility.tryOpenApp("com.ea.game.madden");
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(MaddenMainActivity.class.getName(), started.getComponent().getClassName());
        // The launch intent is started with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Installed but without a launch intent, so the helper opens the market details URL; with
        // activity checking off, that start succeeds even though nothing handles it.
        AndroidUtility.tryOpenApp("com.other.game");
        assertEquals("market://details?id=com.other.game", shadowOf(game).getNextStartedActivity().getDataString());

        // No store app, only a browser.
        String web = "https://play.google.com/store/apps/details?id=com.other.game";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "com.browser.Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // Now the market intent fails to start, and the helper falls back to the web store URL,
        // which the browser resolves.
        shadowOf(app).checkActivities(true);
        AndroidUtility.tryOpenApp("com.other.game");
        assertEquals(web, shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void orientationLocksFollowTheCurrentActivity() {
        assertSame(game, AndroidUtility.getCurrentActivity());
        // Pausing the game and resuming a plain activity on top moves the current activity, so the
        // locks hit the top activity and the game keeps its portrait request.
        controller.pause();
        ActivityController<Activity> aboveController = Robolectric.buildActivity(Activity.class).setup();
        Activity above = aboveController.get();
        assertSame(above, AndroidUtility.getCurrentActivity());
        AndroidUtility.lockOrientationToLandscape();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, above.getRequestedOrientation());
        AndroidUtility.lockOrientationToPortrait();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, above.getRequestedOrientation());
        AndroidUtility.unlockOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, above.getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());

        // Pausing the top activity and resuming the game before destroying the top one brings the
        // current activity back to the game.
        aboveController.pause();
        controller.resume();
        aboveController.stop().destroy();
        assertSame(game, AndroidUtility.getCurrentActivity());
    }

    @Test
    public void naturalPortraitIsZero() {
        assertEquals(Configuration.ORIENTATION_PORTRAIT, game.getNaturalOrientation());
        // The helper reports 0 for portrait and 1 for landscape, not Configuration's values (1 and
        // 2).
        assertEquals(0, AndroidUtility.getNaturalOrientation());
    }

    @Test
    @Config(qualifiers = "land")
    public void naturalLandscapeIsOneAndStaysOnceKnown() {
        // Rotation 0 on a landscape display makes landscape the natural orientation; a new
        // activity is built after setting it so the reading uses the rotation.
        shadowOf(game.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        game = Robolectric.buildActivity(MaddenMainActivity.class).setup().get();
        assertEquals(1, AndroidUtility.getNaturalOrientation());
        // Requesting portrait afterwards leaves the natural orientation landscape, because it
        // stays once worked out.
        game.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, game.getNaturalOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
    }
}
