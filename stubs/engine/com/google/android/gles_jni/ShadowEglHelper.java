// Host shim for the EGL binding stand-in (see EGLImpl), not a part of the game: Robolectric loads
// javax.microedition.khronos.opengles.GL into its sandbox but EGLContext outside it, so the GL
// thread's EglHelper cannot link EGLContext.getGL(). This shadow of EglHelper.createGL takes the
// context's GL by reflection and hands it on as the sandbox's GL and as GL10.
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(className = "android.opengl.GLSurfaceView$EglHelper", isInAndroidSdk = false)
public class ShadowEglHelper {

    @RealObject
    private Object helper;

    @Implementation
    protected GL createGL() {
        Object context = ReflectionHelpers.getField(helper, "mEglContext");
        Object gl = ReflectionHelpers.callInstanceMethod(context, "getGL");
        return (GL) Proxy.newProxyInstance(ShadowEglHelper.class.getClassLoader(), new Class<?>[] {GL10.class, GL.class},
                (proxy, method, args) -> method.invoke(gl, args));
    }
}
