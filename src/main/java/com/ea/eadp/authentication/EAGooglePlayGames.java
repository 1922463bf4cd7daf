/*
 * Obtains a Google Play Games server auth code for native code: it initializes the SDK, checks
 * that the player is signed in, then requests server-side access, and reports the outcome through
 * the native onCallback with the pointer the caller passed in. Both steps are asynchronous Tasks,
 * so getGooglePlayInfo returns before any result arrives.
 */
package com.ea.eadp.authentication;

import android.util.Log;

import com.ea.eadp.foundation.ApplicationLifecycle;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;

public class EAGooglePlayGames {
    /**
     * Receives either a code with a null error or a null code with an error message, keyed by the
     * callback pointer.
     */
    private static native void onCallback(long callback, String serverAuthCode, String err);

    public static void getGooglePlayInfo(final long callbackPtr, String web_client_id) {
        PlayGamesSdk.initialize(ApplicationLifecycle.getInstance().getApplicationContext());

        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(ApplicationLifecycle.getInstance().getCurrentActivity());

        gamesSignInClient.isAuthenticated().addOnCompleteListener(authTask -> {
           // Both the check's success and its authenticated result are required; a failed check
           // also lands in the else branch below.
           if (authTask.isSuccessful() && authTask.getResult().isAuthenticated()) {
               Log.v("EAGooglePlayGames", "User is authenticated with Google Play Games. Retrieving auth code.");
               gamesSignInClient.requestServerSideAccess(web_client_id, false)
                   .addOnCompleteListener(task -> {
                       if (task.isSuccessful()) {
                           String authCode = task.getResult();
                           Log.v("EAGooglePlayGames", "Got Google Play Games Server auth code successfully.");
                           onCallback(callbackPtr, authCode, null);
                       } else {
                           // The message is built from the exception text when present. A task that
                           // ends unsuccessfully with none was canceled and has no result to read.
                           String err = "Failed to get Google Play Games Server auth code. Error=";

                           if (task.getException() != null) {
                               err += task.getException().getMessage();
                           } else {
                               err += "Canceled";
                           }

                           Log.v("EAGooglePlayGames", err);
                           onCallback(callbackPtr, null, err);
                       }
                   });
           } else {
               String err = "User is not authenticated with Google Play Games.";
               Log.v("EAGooglePlayGames", err);
               onCallback(callbackPtr, null, err);
           }
        });
    }
}
