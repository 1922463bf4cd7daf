/*
 * Holds string keys only, and the private constructor keeps the class from being instantiated.
 * Each action and extra carries the package name as a prefix, so it cannot clash with keys from
 * other apps.
 */
package com.ea.eadp.browserprovider;

/** Intent actions and extras passed between the browser provider's activities. */
public final class Constants {
    public static final String CUSTOM_TAB_REDIRECT_ACTION = "com.ea.eadp.browserprovider.CUSTOM_TAB_REDIRECT";
    public static final String EXTRA_URL = "com.ea.eadp.browserprovider.EXTRA_URL";
    public static final String EXTRA_REDIRECT_URL = "com.ea.eadp.browserprovider.EXTRA_REDIRECT_URL";
    public static final String EXTRA_CPP_OBJ = "com.ea.eadp.browserprovider.EXTRA_CPP_OBJ";
    public static final String EXTRA_ERROR = "com.ea.eadp.browserprovider.EXTRA_ERROR";

    private Constants() {
    }
}
