/*
 * A single hook that is handed a GL view to configure.
 */
package com.ea.game.madden;

import android.opengl.GLSurfaceView;

public interface ContextPreserverInterface {
	void preserve(GLSurfaceView view);
}
