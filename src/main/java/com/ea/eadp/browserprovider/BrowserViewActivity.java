/*
 * Opens a sign-in page on behalf of native code, which is identified by a long handle, and reports
 * the outcome back through native callbacks. show records the handle in a static list and starts
 * the activity. onCreate then uses a Custom Tab when a supported Chrome package exists and the
 * redirect URL does not start with "http"; otherwise it uses an embedded WebView. The Custom Tab
 * path ends in onActivityResult, while the WebView path ends through URL interception or the back
 * button. The activity checks isValid before calling back, and onDestroy sends the final dispose
 * callback unless the activity is only being recreated.
 */
package com.ea.eadp.browserprovider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.webkit.WebViewClientCompat;
import androidx.webkit.WebViewCompat;

import java.util.ArrayList;
import java.util.List;

public class BrowserViewActivity extends Activity {

    private final static String LOG_TAG = "BrowserViewActivity";

    /**
     * Handle read from the launch intent in onCreate and passed back unchanged to every native
     * callback from this instance.
     */
    private long mPtrHolder;
    /**
     * Handles that may still receive callbacks. It is static so that show, invalidate and every
     * activity instance share one registry.
     */
    private static List<Long> sValidPtrHolderList = new ArrayList<>();

    private WebView mWebView = null;

    /**
     * Unboxes nothing here: the long is boxed to Long, so List.remove(Object) drops one matching
     * entry rather than removing by index. If show ran twice with handle 42 and invalidate ran
     * once, isValid(42) still returns true.
     */
    public static void invalidate(long ptrHolder) {
        sValidPtrHolderList.remove(ptrHolder);
    }

    /**
     * contains compares boxed Long values by equals, so any handle equal to a recorded one is
     * treated as valid.
     */
    public static boolean isValid(long ptrHolder) {
        return sValidPtrHolderList.contains(ptrHolder);
    }

    /**
     * Entry point for native code. It starts the activity in a new task and records the handle so
     * the activity's own isValid checks pass.
     */
    public static void show(Context context, String url, String redirectUrl, long ptrHolder) {
        Log.d(LOG_TAG, String.format("show(%s | %s)", url, redirectUrl));

        // A zero handle means there is nothing to report to, so no activity starts and no error
        // callback is made.
        if (ptrHolder == 0) {
            Log.e(LOG_TAG,
                    "Cannot show browser view as system browser provider is invalid!");
            return;
        }

        Intent intent = new Intent(context, BrowserViewActivity.class);
        intent.putExtra(Constants.EXTRA_URL, url);
        intent.putExtra(Constants.EXTRA_REDIRECT_URL, redirectUrl);
        intent.putExtra(Constants.EXTRA_CPP_OBJ, ptrHolder);
        // Force intent to open as the task's new root activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception exception) {
            System.out.println(exception);
            onBrowserError(ptrHolder,
                    "eadp::FoundationError",
                    105,
                    exception.toString());
        }

        // The handle is added only after startActivity returns or fails.
        sValidPtrHolderList.add(ptrHolder);
    }

    /**
     * Native callbacks are keyed by the handle. They are only called from this class after an
     * isValid check, except for the error path in show.
     */
    public native void onBrowserCancel(long ptrHolder);

    public native void onBrowserDispose(long ptrHolder);

    public native void onBrowserCallbackUrl(long ptrHolder, String callbackUrl);

    public static native void onBrowserError(long ptrHolder, String errorDomain, int errorCode,
            String errorMsg);

    /**
     * Validates the extras, reporting a missing URL or redirect URL with error code 105. It then
     * chooses the browser, and each failure path reports its error before calling finish.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        String url = extras.getString(Constants.EXTRA_URL, "");
        String redirectUrl = extras.getString(Constants.EXTRA_REDIRECT_URL, "");
        mPtrHolder = extras.getLong(Constants.EXTRA_CPP_OBJ, 0);

        // An unknown or invalidated handle finishes silently, because there is no valid receiver
        // for an error.
        if (!isValid(mPtrHolder)) {
            Log.e(LOG_TAG, "[onCreate] Error: JNI ptrHolder is invalid.");
            finish();
            return;
        }

        if (url.isEmpty()) {
            Log.e(LOG_TAG, "[onCreate] Error: Url is missing.");
            onBrowserError(mPtrHolder,
                    "eadp::FoundationError",
                    105,
                    "Url is missing.");
            finish();
            return;
        }

        if (redirectUrl.isEmpty()) {
            Log.e(LOG_TAG, "[onCreate] Error: Redirect Url is missing");
            onBrowserError(mPtrHolder,
                    "eadp::FoundationError",
                    105,
                    "Redirect Url is missing.");
            finish();
            return;
        }

        if (CustomTabActivity.isCustomTabSupported(getApplicationContext()) &&
                !redirectUrl.startsWith("http")) {

            if (savedInstanceState != null) {
                // No need to launch Custom Tab again when Activity is reloaded after process
                // death or configuration change (ex: orientation) since it is already running.
                return;
            }

            // Launch CustomTabActivity for result
            Intent intent = new Intent(this, CustomTabActivity.class);
            intent.putExtra(Constants.EXTRA_URL, url);
            intent.putExtra(Constants.EXTRA_REDIRECT_URL, redirectUrl);
            intent.putExtra(Constants.EXTRA_CPP_OBJ, mPtrHolder);
            // Request code 100 is the only code onActivityResult accepts as a browser result.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            try {
                Log.d(LOG_TAG, "[onCreate] Using CustomTab");
                startActivityForResult(intent, 100);
            } catch (Exception exception) {
                System.out.println(exception);
                onBrowserError(mPtrHolder,
                        "eadp::FoundationError",
                        105,
                        exception.getMessage());
                finish();
            }
            // Returns after the launch attempt so that no WebView is built under the Custom Tab,
            // which leaves mWebView null.
            return;
        }

        Log.d(LOG_TAG, "[onCreate] Using WebView");
        PackageManager packageManager = getPackageManager();
        // The order of checks is feature support, then an installed WebView package, then
        // construction. Each check has its own error code, so the caller can tell which one
        // failed.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_WEBVIEW)) {
            Log.e(LOG_TAG, String.format("[onCreate] Error: %s.", "Device does not support WebView"));
            onBrowserError(mPtrHolder,
                    "eadp::BrowserProviderError",
                    BrowserProviderError.Code.WEB_VIEW_NOT_SUPPORTED.getValue(),
                    "Device does not support WebView");
            finish();
            return;
        }

        PackageInfo packageInfo = WebViewCompat.getCurrentWebViewPackage(this);
        if (packageInfo == null) {
            Log.e(LOG_TAG, String.format("[onCreate] Error: %s.", "WebView is not available"));
            onBrowserError(mPtrHolder,
                    "eadp::BrowserProviderError",
                    BrowserProviderError.Code.WEB_VIEW_DISABLED.getValue(),
                    "WebView is not available");
            finish();
            return;
        }
        Log.d(LOG_TAG, String.format("WebView is provided by: %s", packageInfo.packageName));

        try {
            mWebView = new WebView(this);
        } catch (Exception exception) {
            Log.e(LOG_TAG, String.format("[onCreate] Caught Exception: %s.", exception.getMessage()));
            onBrowserError(mPtrHolder,
                    "eadp::BrowserProviderError",
                    BrowserProviderError.Code.WEB_VIEW_EXCEPTION.getValue(),
                    exception.getMessage());
            finish();
            return;
        }

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        mWebView.setLayoutParams(layoutParams);
        // JavaScript and DOM storage are enabled so that script-driven sign-in pages can run
        // inside the WebView.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClientCompat() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (url.contains(redirectUrl)) {

                    if (isValid(mPtrHolder)) {
                        Log.d(LOG_TAG,
                                "[shouldOverrideUrlLoading] Succeeded with callback url: " + url);
                        onBrowserCallbackUrl(mPtrHolder, url);
                    } else {
                        Log.w(LOG_TAG,
                                "[shouldOverrideUrlLoading] Ignoring as there is no valid JNI callback to report onBrowserCallbackUrl event.");
                    }

                    // Returning true stops the WebView from loading the redirect. finish then
                    // leads to onDestroy, so the callback URL always reaches native code before
                    // the dispose callback.
                    finish();
                    return true;
                }

                // Any URL that does not match loads normally inside the WebView.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        relativeLayout.addView(mWebView);
        setContentView(relativeLayout);
    }

    /**
     * Sends the last callback for this handle, unless the activity is only being torn down for a
     * configuration change and will be recreated.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (isChangingConfigurations()) {
            // Activity is being recreated following configuration change (ex: orientation).
            Log.d(LOG_TAG,
                    "[onDestroy] Configuration change detected. Activity will be recreated.");
            return;
        }
        Log.d(LOG_TAG, "[onDestroy] Browser will be disposed");

        if (isValid(mPtrHolder)) {
            onBrowserDispose(mPtrHolder);
        } else {
            Log.w(LOG_TAG,
                    "[onDestroy] Ignoring as there is no valid JNI callback to handle onBrowserDispose event.");
        }

        // The WebView exists only on the WebView path. It is destroyed so it releases its
        // resources.
        if (mWebView != null) {
            mWebView.destroy();
        }
        mWebView = null;
    }

    /**
     * Translates the result from CustomTabActivity into one native callback and then finishes the
     * activity in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (!isValid(mPtrHolder)) {
            Log.w(LOG_TAG,
                    "[onActivityResult] Ignoring as there is no valid JNI callback to handle the result.");
            finish();
            return;
        }

        boolean shouldReportError = false;

        switch (requestCode) {
            case 100: {

                // When data is null an empty bundle stands in, so the lookups fall back to their
                // empty defaults. For example, RESULT_OK with no data reports an empty callback
                // URL.
                Bundle bundle = (data != null) ? data.getExtras() : new Bundle();

                switch (resultCode) {
                    // The URL is read from EXTRA_URL of the returned intent, which is the redirect
                    // intent that AuthResultActivity built.
                    case RESULT_OK: // For CustomTabActivity
                    {
                        String url = bundle.getString(Constants.EXTRA_URL, "");
                        Log.d(LOG_TAG,
                                "[onActivityResult] Succeeded with callback url: " + url);
                        onBrowserCallbackUrl(mPtrHolder, url);
                        break;
                    }

                    // The result is RESULT_CANCELED when the user leaves the Custom Tab without a
                    // redirect arriving.
                    case RESULT_CANCELED: {
                        Log.d(LOG_TAG, "[onActivityResult] Browser canceled.");
                        onBrowserCancel(mPtrHolder);
                        break;
                    }

                    // Result code 10 is the launch-failure code that CustomTabActivity sets
                    // together with EXTRA_ERROR. It is reported as error 100.
                    case 10: {
                        String errorMsg = bundle
                                .getString(Constants.EXTRA_ERROR, "");
                        Log.e(LOG_TAG, "[onActivityResult] Error: " + errorMsg);
                        onBrowserError(mPtrHolder,
                                "eadp::FoundationError",
                                100,
                                errorMsg);
                        break;
                    }
                    // Any other result code, or any request code other than 100, ends in the
                    // generic error 100 report below.
                    default:
                        shouldReportError = true;
                        break;
                }
                break;

            }
            default: {
                shouldReportError = true;
                break;
            }
        }

        if (shouldReportError) {
            Log.e(LOG_TAG, String.format(
                    "[onActivityResult] Error: Unknown activity result: requestCode= %d | resultCode = %d",
                    requestCode,
                    resultCode));
            onBrowserError(mPtrHolder,
                    "eadp::FoundationError",
                    100,
                    String.format(
                            "Unknown browser provider activity result: requestCode= %d | resultCode = %d",
                            requestCode,
                            resultCode));
        }

        finish();
    }

    /**
     * On the WebView path, back first walks the page history and only cancels once there is no
     * history left. On the Custom Tab path, mWebView is null and the default back behaviour
     * applies.
     */
    @Override
    public void onBackPressed() {
        if (mWebView == null) {
            super.onBackPressed();
        } else if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            Log.d(LOG_TAG, "[onBackPressed] Browser canceled.");

            if (isValid(mPtrHolder)) {
                onBrowserCancel(mPtrHolder);
            } else {
                Log.w(LOG_TAG,
                        "[onBackPressed] Ignoring as there is no valid JNI callback to report onBrowserCancel event.");
            }

            finish();
        }
    }
}
