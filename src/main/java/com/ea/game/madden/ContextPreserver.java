package com.ea.game.madden;

import android.opengl.GLSurfaceView;
import android.os.Build;

/**
 * Loaded by name from MaddenMainActivity.enableContextRestoration: the GL view keeps its EGL
 * context while the game is paused, so the engine need not reload its GPU data on resume.
 */
public class ContextPreserver implements ContextPreserverInterface {
	@Override
	public void preserve(GLSurfaceView view) {
		// setPreserveEGLContextOnPause exists from API 11 (HONEYCOMB).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view.setPreserveEGLContextOnPause(true);
		}
	}
}
