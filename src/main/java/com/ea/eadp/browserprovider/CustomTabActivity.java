/*
 * Shows the sign-in URL in a Custom Tab and turns the user's return into an activity result.
 * onCreate launches the tab. The first onResume only arms mShouldCloseCustomTab, and the next
 * onResume finishes with mResult and mData. A redirect intent arriving via onNewIntent switches
 * the result from cancelled to OK before that resume. The browser package is looked up once per
 * process and kept in a static field that launches reuse.
 */
package com.ea.eadp.browserprovider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;

import java.util.Arrays;
import java.util.List;

public class CustomTabActivity extends Activity {

    private final static String LOG_TAG = "CustomTabActivity";

    /**
     * Stays false until the first onResume, which runs while the tab is still opening. After that,
     * a resume means the user has come back.
     */
    private boolean mShouldCloseCustomTab = false;

    /**
     * The default result is cancelled, so closing the tab without a redirect reports
     * RESULT_CANCELED.
     */
    private int mResult = RESULT_CANCELED;
    private Intent mData = null;

    /**
     * A cached package name. A null lookup result is not cached, so the query repeats on each call
     * until a package is found.
     */
    private static String sCustomTabPackageNameToUse;

    private static final String[] CHROME_PACKAGES =
            {"com.android.chrome", "com.chrome.beta", "com.chrome.dev"};

    /**
     * Queries the services that handle the Custom Tabs connection action and picks the first one
     * whose package is in CHROME_PACKAGES, following the order the package manager returns.
     */
    private static String getCustomTabsPackageToUse(Context context) {
        if (sCustomTabPackageNameToUse != null) {
            return sCustomTabPackageNameToUse;
        }

        PackageManager pm = context.getPackageManager();
        Intent customTabServiceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        // Android 13 and later use the ResolveInfoFlags overload. Older versions use the int-flags
        // overload.
        List<ResolveInfo> serviceList = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? pm.queryIntentServices(customTabServiceIntent,
                PackageManager.ResolveInfoFlags.of(0))
                : pm.queryIntentServices(customTabServiceIntent, 0);

        if (serviceList != null) {
            List<String> packageNamesSupportingCustomTabs = Arrays.asList(CHROME_PACKAGES);

            for (ResolveInfo resolveInfo : serviceList) {

                if (resolveInfo.serviceInfo != null &&
                        packageNamesSupportingCustomTabs.contains(resolveInfo.serviceInfo.packageName)) {
                    sCustomTabPackageNameToUse = resolveInfo.serviceInfo.packageName;
                    break;
                }
            }
        }
        Log.d(LOG_TAG, "CustomTabsPackageToUse : " + sCustomTabPackageNameToUse);

        return sCustomTabPackageNameToUse;
    }

    public static boolean isCustomTabSupported(Context context) {
        return getCustomTabsPackageToUse(context) != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            Log.d(LOG_TAG,
                    "[onCreate] Activity is being recreated following process termination or configuration change.");

            Intent intent = getIntent();
            // A recreated instance whose intent has the redirect action reports OK, but mData
            // stays null, so the caller receives no URL extras.
            if (Constants.CUSTOM_TAB_REDIRECT_ACTION.equals(intent.getAction())) {
                mResult = RESULT_OK;
            }

            // If the Activity is being recreated due to process termination or configuration
            // change when Custom Tab is currently in foreground, close the Tab on resume.
            mShouldCloseCustomTab = true;
            return;
        }

        // Launch Custom Tab
        Bundle extras = getIntent().getExtras();
        String url = extras.getString(Constants.EXTRA_URL, "");

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setUrlBarHidingEnabled(true);
        builder.setShareState(CustomTabsIntent.SHARE_STATE_OFF);
        CustomTabsIntent customTabsIntent = builder.build();
        // This relies on isCustomTabSupported having filled the cache earlier in the same process.
        customTabsIntent.intent.setPackage(sCustomTabPackageNameToUse);

        try {
            Log.d(LOG_TAG, "[onCreate] URL: " + url);
            customTabsIntent.launchUrl(this, Uri.parse(url));
        } catch (Exception e) {
            String errorMessage = String.format(
                    "Failed to launch url: %s. %s",
                    url,
                    e.toString());
            Log.e(LOG_TAG, errorMessage);
            // Code 10 together with EXTRA_ERROR is what BrowserViewActivity reads as a launch
            // failure.
            setResult(10, getIntent().putExtra(Constants.EXTRA_ERROR, e.getMessage()));
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(LOG_TAG, "[onNewIntent] Action: " + intent.getAction());

        // Only the redirect action counts as success. The intent is kept so its EXTRA_URL becomes
        // the result data.
        if (Constants.CUSTOM_TAB_REDIRECT_ACTION.equals(intent.getAction())) {
            mResult = RESULT_OK;
            mData = intent;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mShouldCloseCustomTab) {
            Log.d(LOG_TAG, "[onResume] " + (mResult == RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED"));

            setResult(mResult, mData);
            finish();
        }
        // This is set after the check, so the first resume never finishes the activity but every
        // later resume does.
        mShouldCloseCustomTab = true;
    }
}
