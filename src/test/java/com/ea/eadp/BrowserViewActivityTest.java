/*
 * Robolectric tests that open BrowserViewActivity through its static show method and check the
 * calls Engine logs afterwards (callback URL, dispose, cancel, error), each carrying the handle
 * passed to show as its first argument. With WebView available and no Custom Tabs service, the
 * activity hosts a WebView, and the tests drive its WebViewClient directly. Once a service
 * answering the Custom Tabs action is registered, the activity instead starts CustomTabActivity
 * for a result, and the tests hand that result back by hand. Setup resets the Engine log, clears
 * the static Custom Tabs package and makes WebView present, so each test starts on the WebView
 * path.
 */
package com.ea.eadp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.ea.eadp.browserprovider.AuthResultActivity;
import com.ea.eadp.browserprovider.BrowserProviderError;
import com.ea.eadp.browserprovider.BrowserViewActivity;
import com.ea.eadp.browserprovider.Constants;
import com.ea.eadp.browserprovider.CustomTabActivity;

import engine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class BrowserViewActivityTest {

    private static final String LOGIN = "https://accounts.example.com/login";
    /**
     * Activities are started from the application context, so started intents are read from the
     * application's shadow, not from an activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Starts above zero because show is incremented before use, giving 1001 first; a zero handle
     * starts no activity at all, as noHandleOrAnInvalidatedOneGetsNoCallbacks shows.
     */
    private long handle = 1000;

    @Before
    public void device() {
        Engine.reset();
        // The static keeps its value between tests; nulling it stops a package picked in a Custom
        // Tabs test from steering a later WebView test.
        ReflectionHelpers.setStaticField(CustomTabActivity.class, "sCustomTabPackageNameToUse", null);
        // Both the feature flag and a current WebView package are needed here;
        // missingUrlsAndWebViewsAreErrors takes away each in turn to get its own error code.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true);
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.android.webview";
        ShadowWebView.setCurrentWebViewPackage(webView);
    }

    /** Shows the browser as the engine does, and starts the activity that asked for. */
    private ActivityController<BrowserViewActivity> show(String url, String redirect) {
        // Incremented before the call, so after show returns the field equals the handle that
        // callbacks must carry.
        handle++;
        BrowserViewActivity.show(app, url, redirect, handle);
        // Popping the intent show started and building the activity from it gives the activity the
        // same extras show packed.
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(BrowserViewActivity.class, started).setup();
    }

    private static WebView webView(Activity activity) {
        // Relies on the content frame's first child being a ViewGroup whose first child is the
        // WebView; a change to the activity's layout breaks these casts.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (WebView) layout.getChildAt(0);
    }

    private static boolean navigate(WebView view, String url) {
        // The proxy answers every interface method with the parsed Uri, which fits getUrl; a
        // method with another return type would throw ClassCastException when called.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
        // True means the client took over the URL, false lets the WebView load it itself.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request);
    }

    @Test
    public void webViewReportsTheRedirectAndDisposes() {
        ActivityController<BrowserViewActivity> browser = show(LOGIN, "https://game.example.com/done");
        WebView view = webView(browser.get());
        assertEquals(LOGIN, shadowOf(view).getLastLoadedUrl());
        // A URL outside the redirect is left to the WebView; one starting with the redirect plus a
        // query is caught, and the full URL, query included, goes to onBrowserCallbackUrl.
        assertTrue(!navigate(view, "https://accounts.example.com/next"));
        assertTrue(navigate(view, "https://game.example.com/done?code=77"));
        assertArrayEquals(new Object[] {handle, "https://game.example.com/done?code=77"},
                Engine.calls("onBrowserCallbackUrl").get(0));
        assertTrue(browser.get().isFinishing());
        // Dispose is checked only after the lifecycle has run through destroy.
        browser.pause().stop().destroy();
        assertEquals(handle, Engine.calls("onBrowserDispose").get(0)[0]);
    }

    @Test
    public void backWithoutHistoryCancels() {
        ActivityController<BrowserViewActivity> browser = show(LOGIN, "game://done");
        // With history present the back press is spent on the WebView and nothing is cancelled;
        // only the press without history reports cancel and finishes.
        shadowOf(webView(browser.get())).setCanGoBack(true);
        browser.get().onBackPressed();
        assertTrue(Engine.calls("onBrowserCancel").isEmpty());
        shadowOf(webView(browser.get())).setCanGoBack(false);
        browser.get().onBackPressed();
        assertEquals(handle, Engine.calls("onBrowserCancel").get(0)[0]);
        assertTrue(browser.get().isFinishing());
    }

    /**
     * Arguments of the first onBrowserError call: handle, error domain, numeric code, message.
     */
    private Object[] error() {
        return Engine.calls("onBrowserError").get(0);
    }

    @Test
    public void missingUrlsAndWebViewsAreErrors() {
        // Each case resets the Engine log first so error() reads that case's error, not an earlier
        // one.
        show("", "https://game.example.com/done");
        assertArrayEquals(new Object[] {handle, "eadp::FoundationError", 105, "Url is missing."}, error());
        Engine.reset();
        show(LOGIN, "");
        assertEquals("Redirect Url is missing.", error()[3]);
        Engine.reset();
        // The feature flag is still on here, so only the missing package is tested; the next case
        // turns the feature off as well, giving a different code.
        ShadowWebView.setCurrentWebViewPackage(null);
        show(LOGIN, "https://game.example.com/done");
        assertEquals(BrowserProviderError.Code.WEB_VIEW_DISABLED.getValue(), error()[2]);
        Engine.reset();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, false);
        show(LOGIN, "https://game.example.com/done");
        assertEquals(BrowserProviderError.Code.WEB_VIEW_NOT_SUPPORTED.getValue(), error()[2]);
    }

    @Test
    public void noHandleOrAnInvalidatedOneGetsNoCallbacks() {
        // Handle 0 makes show start nothing.
        BrowserViewActivity.show(app, LOGIN, "game://done", 0);
        assertNull(shadowOf(app).getNextStartedActivity());

        BrowserViewActivity.show(app, LOGIN, "https://game.example.com/done", 2000);
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityController<BrowserViewActivity> browser = Robolectric.buildActivity(BrowserViewActivity.class, started).setup();
        // Invalidating after the activity is up silences every later call, so neither the redirect
        // nor destroy reaches Engine.
        BrowserViewActivity.invalidate(2000);
        navigate(webView(browser.get()), "https://game.example.com/done");
        browser.pause().stop().destroy();
        assertTrue(Engine.calls().isEmpty());
    }

    /** Shows a login with a custom scheme redirect on a device with a Custom Tabs browser. */
    private ActivityController<CustomTabActivity> customTab(ActivityController<BrowserViewActivity> browser) {
        // BrowserViewActivity starts the tab for a result with request code 100; building the tab
        // from that same intent gives it the caller's extras.
        ShadowActivity.IntentForResult request = shadowOf(browser.get()).getNextStartedActivityForResult();
        assertEquals(100, request.requestCode);
        return Robolectric.buildActivity(CustomTabActivity.class, request.intent).setup();
    }

    private ActivityController<BrowserViewActivity> showWithChrome() {
        // Registering a service with the Custom Tabs action filter is what moves show off the
        // WebView path; the redirect is a custom scheme rather than https.
        ComponentName chrome = new ComponentName("com.android.chrome", "org.chromium.CustomTabsService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(chrome);
        shadowOf(app.getPackageManager()).addIntentFilterForService(chrome,
                new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        return show(LOGIN, "com.ea.game.madden://auth");
    }

    /**
     * Robolectric does not pass a result between separately built activities, so the tab's result
     * code and data are handed to the browser activity's result handler here.
     */
    private void finishWithResult(ActivityController<CustomTabActivity> tab, ActivityController<BrowserViewActivity> browser) {
        assertTrue(tab.get().isFinishing());
        shadowOf(browser.get()).receiveResult(tab.getIntent(), shadowOf(tab.get()).getResultCode(),
                shadowOf(tab.get()).getResultIntent());
    }

    @Test
    public void customTabRedirectReturnsTheUrl() {
        ActivityController<BrowserViewActivity> browser = showWithChrome();
        ActivityController<CustomTabActivity> tab = customTab(browser);
        // The tab opens the login URL in the package of the registered Custom Tabs service.
        Intent launched = shadowOf(tab.get()).getNextStartedActivity();
        assertEquals("com.android.chrome", launched.getPackage());
        assertEquals(LOGIN, launched.getDataString());

        // The browser comes back through the redirect, an implicit intent that Android resolves.
        tab.pause();
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("com.ea.game.madden://auth?code=9"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Confirms the manifest routes a browsable view of the redirect scheme to
        // AuthResultActivity.
        assertEquals(AuthResultActivity.class.getName(),
                app.getPackageManager().resolveActivity(back, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        ActivityController<AuthResultActivity> auth = Robolectric.buildActivity(AuthResultActivity.class, back).setup();
        // AuthResultActivity passes the redirect on as an intent with CUSTOM_TAB_REDIRECT_ACTION;
        // giving it to the tab as a new intent and resuming makes the tab finish with RESULT_OK.
        Intent redirect = shadowOf(auth.get()).getNextStartedActivityForResult().intent;
        assertEquals(Constants.CUSTOM_TAB_REDIRECT_ACTION, redirect.getAction());
        tab.newIntent(redirect).resume();
        assertEquals(Activity.RESULT_OK, shadowOf(tab.get()).getResultCode());
        finishWithResult(tab, browser);
        assertArrayEquals(new Object[] {handle, "com.ea.game.madden://auth?code=9"}, Engine.calls("onBrowserCallbackUrl").get(0));
        assertTrue(browser.get().isFinishing());
    }

    @Test
    public void closingTheTabCancels() {
        ActivityController<BrowserViewActivity> browser = showWithChrome();
        ActivityController<CustomTabActivity> tab = customTab(browser);
        // Resuming with no redirect intent in between reads as the user closing the tab, so the
        // tab returns RESULT_CANCELED and the browser activity reports cancel.
        tab.pause().resume();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tab.get()).getResultCode());
        finishWithResult(tab, browser);
        assertEquals(handle, Engine.calls("onBrowserCancel").get(0)[0]);
    }

    @Test
    public void tabLaunchFailureIsAnError() {
        ActivityController<BrowserViewActivity> browser = showWithChrome();
        // With activity checking on, starting an intent nothing resolves throws
        // ActivityNotFoundException, so the tab cannot launch the login URL; it finishes with
        // result code 10, and the browser activity reports a FoundationError with code 100.
        shadowOf(app).checkActivities(true);
        ActivityController<CustomTabActivity> tab = customTab(browser);
        assertEquals(10, shadowOf(tab.get()).getResultCode());
        finishWithResult(tab, browser);
        assertEquals("eadp::FoundationError", error()[1]);
        assertEquals(100, error()[2]);
    }
}
