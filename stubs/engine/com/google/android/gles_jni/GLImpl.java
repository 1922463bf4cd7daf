// Stand-in for the device's GL driver binding, whose native half this host has not: the GL that
// each EGL context carries. Nothing is drawn.
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

public class GLImpl implements GL {
}
