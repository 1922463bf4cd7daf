// Engine stand-in (see Engine): the native browser provider's callbacks.
package engine;

import com.ea.eadp.browserprovider.BrowserViewActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Each callback here is only recorded in Engine; no native browser code runs.
 */
@Implements(BrowserViewActivity.class)
public class ShadowBrowserViewActivity extends ShadowActivity {

    @Implementation
    protected void onBrowserCancel(long ptrHolder) {
        Engine.record("onBrowserCancel", ptrHolder);
    }

    @Implementation
    protected void onBrowserDispose(long ptrHolder) {
        Engine.record("onBrowserDispose", ptrHolder);
    }

    @Implementation
    protected void onBrowserCallbackUrl(long ptrHolder, String callbackUrl) {
        Engine.record("onBrowserCallbackUrl", ptrHolder, callbackUrl);
    }

    @Implementation
    protected static void onBrowserError(long ptrHolder, String errorDomain, int errorCode, String errorMsg) {
        Engine.record("onBrowserError", ptrHolder, errorDomain, errorCode, errorMsg);
    }
}
