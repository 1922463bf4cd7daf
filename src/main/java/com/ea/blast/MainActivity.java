package com.ea.blast;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's base activity: the game's layout with its GL view, and the state the bridges read
 * through instance. instance is null while no game activity exists.
 */
public class MainActivity extends Activity {

	public static MainActivity instance;

	public RelativeLayout mRelativeLayout;
	public GLSurfaceView mGLView;
	public final ContextFactory mContextFactory = new ContextFactory();

	private boolean mStopped = false;

	// The engine draws the GL view's frames on its GL thread.
	public native void NativeOnSurfaceCreated();

	public native void NativeOnSurfaceChanged(int width, int height);

	public native void NativeOnDrawFrame();

	private class EngineRenderer implements GLSurfaceView.Renderer {
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			NativeOnSurfaceCreated();
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			NativeOnSurfaceChanged(width, height);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			NativeOnDrawFrame();
		}
	}

	/**
	 * Makes the GL view's context and keeps the display and config it was made with, so the engine
	 * can make contexts that share with it for its loader threads.
	 */
	public static class ContextFactory implements GLSurfaceView.EGLContextFactory {
		private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
		private static final int[] ATTRIBUTES = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };

		private EGL10 mEgl;
		private EGLDisplay mDisplay;
		private EGLConfig mConfig;
		private EGLContext mContext = EGL10.EGL_NO_CONTEXT;

		@Override
		public synchronized EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
			mEgl = egl;
			mDisplay = display;
			mConfig = config;
			mContext = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, ATTRIBUTES);
			return mContext;
		}

		@Override
		public synchronized void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
			egl.eglDestroyContext(display, context);
			if (context == mContext) {
				mContext = EGL10.EGL_NO_CONTEXT;
			}
		}

		public synchronized EGLContext createSharedContext() {
			if (mContext == EGL10.EGL_NO_CONTEXT) {
				return EGL10.EGL_NO_CONTEXT;
			}
			return mEgl.eglCreateContext(mDisplay, mConfig, mContext, ATTRIBUTES);
		}

		public synchronized void destroySharedContext(EGLContext context) {
			if (context != EGL10.EGL_NO_CONTEXT) {
				mEgl.eglDestroyContext(mDisplay, context);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		SetCommonPreferences();

		mRelativeLayout = new RelativeLayout(this);
		mGLView = new GLSurfaceView(this);
		mGLView.setEGLContextFactory(mContextFactory);
		mGLView.setRenderer(new EngineRenderer());
		mRelativeLayout.addView(mGLView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		setContentView(mRelativeLayout);
	}

	/** The window setup every game shares: no title bar, full screen. */
	public void SetCommonPreferences() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mStopped = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLView.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		mStopped = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	public boolean IsActivityStopped() {
		return mStopped;
	}

	/**
	 * The orientation the device has at rotation 0: at 90 or 270 degrees the current orientation
	 * is the other one.
	 */
	public int getNaturalOrientation() {
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		boolean turned = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		return turned != landscape ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
	}

	public int getDisplayWidth() {
		return getDisplaySize().x;
	}

	public int getDisplayHeight() {
		return getDisplaySize().y;
	}

	private Point getDisplaySize() {
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getRealSize(size);
		return size;
	}
}
