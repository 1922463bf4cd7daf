/*
 * Maps each web view failure to a fixed integer, 1 to 3, that getValue returns; these are the
 * codes, not the ordinals, which start at 0.
 */
package com.ea.eadp.browserprovider;

/** The error codes reported under the "eadp::BrowserProviderError" domain. */
public class BrowserProviderError {
    public enum Code {
        WEB_VIEW_NOT_SUPPORTED(1),
        WEB_VIEW_DISABLED(2),
        WEB_VIEW_EXCEPTION(3);

        private final int mValue;

        Code(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}
