// Stand-in for the device's EGL driver binding, whose native half this host has not. It comes
// before the framework's on the test class path, so EGL's constants (EGL10.EGL_NO_CONTEXT) can be
// had. Nothing is drawn: contexts come from the EGL10 that GLSurfaceView hands the factory.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL;

public class EGLImpl implements EGL {
}
