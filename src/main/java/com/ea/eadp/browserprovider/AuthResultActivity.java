/*
 * Receives the redirect that ends the sign-in flow and passes its data URL to CustomTabActivity.
 * The intent carries the redirect action, which makes CustomTabActivity report success.
 */
package com.ea.eadp.browserprovider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class AuthResultActivity extends Activity {

    private final static String LOG_TAG = "AuthResultActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG,
                "[onCreate] User completed the authentication flow. Redirecting to CustomTabActivity.");

        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        final String url = intent.getDataString();

        // Launch CustomTabActivity for result
        Intent newIntent = new Intent(this, CustomTabActivity.class);
        newIntent.setAction(Constants.CUSTOM_TAB_REDIRECT_ACTION);
        newIntent.putExtra(Constants.EXTRA_URL, url);
        // If CustomTabActivity is already on top of the stack, these flags deliver the intent to
        // that instance through onNewIntent instead of creating a new one. That instance then sets
        // the result that its own caller receives.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(newIntent, 100);
    }
}
