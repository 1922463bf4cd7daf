// Stand-in for the device's EGL driver binding (EGLContext.getEGL() hands it out), whose native half
// this host has not. It comes before the framework's on the test class path. Its objects are made
// from their arguments: one display, configs that hold the attributes asked for, window surfaces,
// and contexts that remember the context they share with; make-current succeeds, swap waits for
// the next refresh, destroy forgets. Each context's GL is GLImpl's GL10 stand-in. Nothing is drawn.
package com.google.android.gles_jni;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

public class EGLImpl implements EGL10 {

    private static final class Config extends EGLConfig {
        final int[] attributes;

        Config(int[] attributes) {
            this.attributes = copy(attributes);
        }
    }

    private static final class Surface extends EGLSurface {
        final int[] attributes;

        Surface(int[] attributes) {
            this.attributes = copy(attributes);
        }
    }

    /** A context, with the context it shares its objects with (EGL_NO_CONTEXT for none). */
    private static final class Context extends EGLContext {
        final EGLContext shared;
        final int[] attributes;
        private final GL mGL = GLImpl.gl10();

        Context(EGLContext shared, int[] attributes) {
            this.shared = shared;
            this.attributes = copy(attributes);
        }

        @Override
        public GL getGL() {
            return mGL;
        }
    }

    private final EGLDisplay mDisplay = new EGLDisplay() {
    };
    private final Set<Object> mLive = Collections.synchronizedSet(new HashSet<>());
    private final ThreadLocal<Object[]> mCurrent =
            ThreadLocal.withInitial(() -> new Object[] {EGL_NO_DISPLAY, EGL_NO_SURFACE, EGL_NO_CONTEXT});
    private final ThreadLocal<Integer> mError = ThreadLocal.withInitial(() -> EGL_SUCCESS);

    /** A list of name-value pairs as the object was made with it; none is an empty list. */
    private static int[] copy(int[] attributes) {
        return attributes == null ? new int[] {EGL_NONE} : attributes.clone();
    }

    /** The value of attribute in a list of name-value pairs ended by EGL_NONE, or 0. */
    private static int find(int[] attributes, int attribute) {
        for (int i = 0; i + 1 < attributes.length && attributes[i] != EGL_NONE; i += 2) {
            if (attributes[i] == attribute) {
                return attributes[i + 1];
            }
        }
        return 0;
    }

    private static boolean answer(int[] attributes, int attribute, int[] value) {
        value[0] = find(attributes, attribute);
        return true;
    }

    private boolean live(Object object) {
        if (mLive.contains(object)) {
            return true;
        }
        mError.set(object instanceof EGLContext ? EGL_BAD_CONTEXT : EGL_BAD_SURFACE);
        return false;
    }

    private <T> T made(T object) {
        mLive.add(object);
        return object;
    }

    @Override
    public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config) {
        // Always one config built from the request, whether or not it can be met; a real driver
        // returns only matching configs, which may be none or several.
        if (configs != null && config_size > 0) {
            configs[0] = new Config(attrib_list);
        }
        num_config[0] = 1;
        return true;
    }

    @Override
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config) {
        return eglChooseConfig(display, null, configs, config_size, num_config);
    }

    @Override
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        // Only the attributes named in the request are known here, and any other reads 0; a real
        // config reports every value it has, such as EGL_RED_SIZE.
        return answer(((Config) config).attributes, attribute, value);
    }

    @Override
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) {
        return made(new Context(share_context, attrib_list));
    }

    @Override
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return live(context) && mLive.remove(context);
    }

    @Override
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        return live(context) && answer(((Context) context).attributes, attribute, value);
    }

    @Override
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list) {
        return made(new Surface(attrib_list));
    }

    @Override
    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attrib_list) {
        return made(new Surface(attrib_list));
    }

    @Override
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object native_pixmap, int[] attrib_list) {
        return made(new Surface(attrib_list));
    }

    @Override
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return live(surface) && mLive.remove(surface);
    }

    @Override
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        // A window surface made without EGL_WIDTH or EGL_HEIGHT reads 0 for both here, where a
        // driver reports the window's size.
        return live(surface) && answer(((Surface) surface).attributes, attribute, value);
    }

    @Override
    public EGLDisplay eglGetDisplay(Object native_display) {
        return mDisplay;
    }

    @Override
    public boolean eglInitialize(EGLDisplay display, int[] major_minor) {
        if (major_minor != null) {
            // A fixed 1.0, whatever version a device's driver would report.
            major_minor[0] = 1;
            major_minor[1] = 0;
        }
        return true;
    }

    @Override
    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    @Override
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        // The read surface is dropped, so eglGetCurrentSurface gives the draw surface even for
        // EGL_READ, unlike EGL.
        mCurrent.set(new Object[] {display, draw, context});
        return true;
    }

    @Override
    public EGLDisplay eglGetCurrentDisplay() {
        return (EGLDisplay) mCurrent.get()[0];
    }

    @Override
    public EGLSurface eglGetCurrentSurface(int readdraw) {
        return (EGLSurface) mCurrent.get()[1];
    }

    @Override
    public EGLContext eglGetCurrentContext() {
        return (EGLContext) mCurrent.get()[2];
    }

    @Override
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        // As on a device, the swap waits for the display's next refresh (60 Hz).
        try {
            Thread.sleep(16);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return live(surface);
    }

    @Override
    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object native_pixmap) {
        // Nothing is copied into the pixmap, yet success is reported.
        return true;
    }

    @Override
    public int eglGetError() {
        int error = mError.get();
        mError.set(EGL_SUCCESS);
        return error;
    }

    @Override
    public String eglQueryString(EGLDisplay display, int name) {
        // EGL_EXTENSIONS and any unknown name give an empty string; EGL answers an unknown name
        // with null and EGL_BAD_PARAMETER.
        return name == EGL_VERSION ? "1.0" : name == EGL_VENDOR ? "Host" : "";
    }

    @Override
    public boolean eglReleaseThread() {
        mCurrent.remove();
        return true;
    }

    @Override
    public boolean eglWaitGL() {
        return true;
    }

    @Override
    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}
