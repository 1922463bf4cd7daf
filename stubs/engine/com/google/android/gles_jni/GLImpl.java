// Stand-in for the device's GL driver binding, whose native half this host has not: the GL that
// each EGL context carries. gl10() gives EGLImpl's contexts a GL10 whose glGetString answers plain
// device strings and whose drawing calls do nothing. Nothing is drawn.
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class GLImpl implements GL {

    static GL10 gl10() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "glGetString":
                            switch ((Integer) args[0]) {
                                case GL10.GL_VENDOR: return "Host";
                                case GL10.GL_RENDERER: return "Host GL stand-in";
                                case GL10.GL_VERSION: return "OpenGL ES 2.0";
                                case GL10.GL_EXTENSIONS: return "";
                                default: return null;
                            }
                        case "glGetError": return GL10.GL_NO_ERROR;
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == args[0];
                        case "toString": return "GL10 stand-in";
                        default: return null;
                    }
                });
    }
}
