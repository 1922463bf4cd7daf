/*
 * Robolectric tests of the player activity and two Play services bridges, checked through the
 * calls Engine logs. Starting the player should set up ApplicationLifecycle with the activity and
 * its application context, and forward new intents and activity results to native code. Google
 * Play Games sign-in and Play Integrity requests must each answer with exactly one callback
 * carrying the request id, including after the activity is destroyed. Engine is reset in setup and
 * again in each helper, so counts cover one request.
 */
package com.ea.eadp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ea.eadp.EadpUnityPlayer.EadpUnityPlayerActivity;
import com.ea.eadp.authentication.EAGooglePlayGames;
import com.ea.eadp.authentication.PlayIntegrity;
import com.ea.eadp.foundation.ApplicationLifecycle;

import engine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformSdkTest {

    private ActivityController<EadpUnityPlayerActivity> controller;
    private EadpUnityPlayerActivity player;

    @Before
    public void start() {
        Engine.reset();
        // setup runs through resume, so the lifecycle sees the player as the current activity.
        controller = Robolectric.buildActivity(EadpUnityPlayerActivity.class).setup();
        player = controller.get();
    }

    @Test
    public void playerStartsTheLifecycleAndHandsOnEvents() {
        ApplicationLifecycle lifecycle = ApplicationLifecycle.getInstance();
        assertSame(player, lifecycle.getCurrentActivity());
        assertSame(player.getApplicationContext(), lifecycle.getApplicationContext());

        Intent link = new Intent(Intent.ACTION_VIEW);
        controller.newIntent(link);
        // The forwarded intent is the same instance, in the second argument.
        assertSame(link, Engine.calls("nativeOnNewIntent").get(0)[1]);
        Intent pick = new Intent(Intent.ACTION_PICK);
        player.startActivityForResult(pick, 5);
        Intent data = new Intent();
        // receiveResult feeds the pick request's result back; only the activity, result code and
        // data positions are checked.
        shadowOf(player).receiveResult(pick, Activity.RESULT_OK, data);
        Object[] result = Engine.calls("nativeOnActivityResult").get(0);
        assertSame(player, result[0]);
        assertEquals(Activity.RESULT_OK, result[2]);
        assertSame(data, result[3]);
    }

    private Object[] signIn(String webClientId) {
        Engine.reset();
        EAGooglePlayGames.getGooglePlayInfo(42, webClientId);
        // Runs work posted to the main looper, so a callback posted there has arrived before it is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<Object[]> calls = Engine.calls("EAGooglePlayGames.onCallback");
        assertEquals(1, calls.size());
        assertEquals(42L, calls.get(0)[0]);
        return calls.get(0);
    }

    @Test
    public void signInCallsBackOnceWithTheCodeOrTheError() {
        // A client id yields a code and no error, an empty id yields only an error, and with the
        // activity destroyed the error says the user is not authenticated.
        Object[] signedIn = signIn("1234.apps.example.com");
        assertNotNull(signedIn[1]);
        assertNull(signedIn[2]);

        Object[] noClientId = signIn("");
        assertNull(noClientId[1]);
        assertTrue(((String) noClientId[2]).startsWith("Failed to get Google Play Games Server auth code. Error="));

        controller.pause().stop().destroy();
        assertEquals("User is not authenticated with Google Play Games.", signIn("1234.apps.example.com")[2]);
    }

    private Object[] integrity() throws InterruptedException {
        Engine.reset();
        PlayIntegrity.requestIntegrityToken(7, "bm9uY2Utbm9uY2Utbm9uY2U");
        // The integrity answer can come from another thread, so this polls up to 500 times with 10
        // ms sleeps (about 5 seconds), idling the main looper each pass; if nothing arrives, the
        // size check below fails.
        for (int i = 0; i < 500 && Engine.calls("PlayIntegrity.onCallback").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        List<Object[]> calls = Engine.calls("PlayIntegrity.onCallback");
        assertEquals(1, calls.size());
        assertEquals(7L, calls.get(0)[0]);
        // Unlike sign-in, any error text comes back in the second argument and the third stays
        // null.
        assertNull(calls.get(0)[2]);
        return calls.get(0);
    }

    @Test
    public void integrityCallsBackOnceWithTheServiceAnswer() throws Exception {
        String noStore = (String) integrity()[1];
        // The host has no Play Store, so the request fails and the message names it; the string is
        // also the assertion message, to show it on failure.
        assertTrue(noStore, noStore.startsWith("IntegrityTokenRequest failed with exception:\nCause:"));
        assertTrue(noStore, noStore.contains("Play Store"));

        controller.pause().stop().destroy();
        // With no activity in front the request still ends in one error.
        assertNotNull(integrity()[1]);
    }
}
