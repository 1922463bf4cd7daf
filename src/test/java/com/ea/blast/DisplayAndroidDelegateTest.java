/*
 * Checks DisplayAndroidDelegate against a game activity that Robolectric has brought to resumed.
 * Its size and density answers must match the default display. Its orientation and lock answers
 * must follow the display rotation and the auto-rotate setting. View calls made off the main
 * thread must land in the game's layout, and its GL answers must come from the game's GL view and
 * context factory. The last test follows the game's stopped flag through the lifecycle.
 */
package com.ea.blast;

import static engine.ShadowDisplayAndroidDelegate.LOCKED;
import static engine.ShadowDisplayAndroidDelegate.LOCK_UNKNOWN;
import static engine.ShadowDisplayAndroidDelegate.ORIENTATION_NORMAL;
import static engine.ShadowDisplayAndroidDelegate.ORIENTATION_ROTATED_LEFT;
import static engine.ShadowDisplayAndroidDelegate.ORIENTATION_ROTATED_RIGHT;
import static engine.ShadowDisplayAndroidDelegate.ORIENTATION_UPSIDE_DOWN;
import static engine.ShadowDisplayAndroidDelegate.UNLOCKED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.Point;
import android.provider.Settings;
import android.view.Display;
import android.view.View;

import com.ea.game.madden.MaddenMainActivity;

import engine.Engine;
import start.GameStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

@RunWith(RobolectricTestRunner.class)
public class DisplayAndroidDelegateTest {

    private ActivityController<MaddenMainActivity> controller;
    private MaddenMainActivity game;
    private Display display;
    private DisplayAndroidDelegate delegate;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MaddenMainActivity.class).setup();
        game = controller.get();
        display = game.getWindowManager().getDefaultDisplay();
        delegate = new DisplayAndroidDelegate();
    }

    @Test
    public void displayFacts() {
        Point size = new Point();
        display.getRealSize(size);
        assertEquals(size.x, delegate.GetCurrentWidth());
        assertEquals(size.y, delegate.GetCurrentHeight());
        assertEquals(game.getResources().getDisplayMetrics().xdpi, delegate.GetDpiX(), 0.0f);
        assertEquals(game.getResources().getDisplayMetrics().ydpi, delegate.GetDpiY(), 0.0f);
        // One sum checks all four static inset getters together; on this display they must total
        // zero.
        assertEquals(0, DisplayAndroidDelegate.GetSafeInsetLeft() + DisplayAndroidDelegate.GetSafeInsetTop()
                + DisplayAndroidDelegate.GetSafeInsetRight() + DisplayAndroidDelegate.GetSafeInsetBottom());
    }

    @Test
    public void stdOrientationOfEachRotation() {
        // Indexed by Surface rotation under the default portrait-natural configuration: 0 gives
        // normal, 1 (90 degrees) rotated right, 2 upside down, and 3 (270 degrees) rotated left.
        int[] expected = {ORIENTATION_NORMAL, ORIENTATION_ROTATED_RIGHT, ORIENTATION_UPSIDE_DOWN, ORIENTATION_ROTATED_LEFT};
        for (int rotation = 0; rotation < 4; rotation++) {
            shadowOf(display).setRotation(rotation);
            assertEquals(expected[rotation], delegate.GetStdOrientation());
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void naturallyLandscapeDevicesTurnRotationsByAQuarter() {
        // Rotation is set to 0 before the activity is built, so getNaturalOrientation sees turned
        // false and landscape true, and yields landscape; each rotation the delegate reports is
        // then a quarter turn on from the portrait case.
        shadowOf(display).setRotation(0);
        MainActivity tablet = Robolectric.buildActivity(MaddenMainActivity.class).setup().get();
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, tablet.getNaturalOrientation());
        DisplayAndroidDelegate onTablet = new DisplayAndroidDelegate();
        assertEquals(ORIENTATION_ROTATED_RIGHT, onTablet.GetStdOrientation());
        shadowOf(display).setRotation(1);
        assertEquals(ORIENTATION_UPSIDE_DOWN, onTablet.GetStdOrientation());
        // Rotation 3 stays set for the final check, where turned and landscape are both true, so
        // getNaturalOrientation yields portrait.
        shadowOf(display).setRotation(3);
        assertEquals(ORIENTATION_NORMAL, onTablet.GetStdOrientation());
        // A landscape screen turned by 90 degrees belongs to a portrait device.
        assertEquals(Configuration.ORIENTATION_PORTRAIT,
                Robolectric.buildActivity(MaddenMainActivity.class).setup().get().getNaturalOrientation());
    }

    @Test
    public void orientationLockFollowsAutoRotate() {
        // Before ACCELEROMETER_ROTATION is written, the setting is absent.
        assertEquals(LOCK_UNKNOWN, delegate.GetDisplayOrientationLock());
        // Setting 0 (auto-rotate off) maps to LOCKED and 1 to UNLOCKED; a value outside those two,
        // here 2, maps to unknown.
        int[] expected = {LOCKED, UNLOCKED, LOCK_UNKNOWN};
        for (int setting = 0; setting < 3; setting++) {
            Settings.System.putInt(game.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, setting);
            assertEquals(expected[setting], delegate.GetDisplayOrientationLock());
        }
    }

    /**
     * Runs the call on its own thread, as the engine would, and idles the paused main looper every
     * 5 ms until that thread ends, so any UI work the call posts runs while it is alive.
     */
    private void fromEngineThread(Runnable call) throws InterruptedException {
        Thread engine = new Thread(call);
        engine.start();
        while (engine.isAlive()) {
            shadowOf(game.getMainLooper()).idle();
            engine.join(5);
        }
    }

    @Test
    public void viewsAttachDetachAndComeToFrontFromTheEngineThread() throws Exception {
        View first = new View(game);
        View second = new View(game);
        fromEngineThread(() -> delegate.AttachView(first, 0));
        fromEngineThread(() -> delegate.AttachView(second, 0));
        // The layout starts with the GL view alone, so first lands at index 1 and second at 2, the
        // top.
        assertSame(second, game.mRelativeLayout.getChildAt(2));
        fromEngineThread(() -> delegate.BringToFront(first));
        assertSame(first, game.mRelativeLayout.getChildAt(2));
        fromEngineThread(() -> delegate.DetachView(first));
        // Detaching leaves the GL view and second, with the GL view still at the bottom.
        assertEquals(2, game.mRelativeLayout.getChildCount());
        assertSame(game.mGLView, game.mRelativeLayout.getChildAt(0));
    }

    @Test
    public void glViewDrawsThroughTheEngineAndSharesItsContext() throws Exception {
        assertSame(game.mGLView, delegate.GetGLView());
        // Before the GL view has a surface, the factory holds no context, so createSharedContext
        // returns EGL_NO_CONTEXT, and destroySharedContext skips that value.
        assertSame(EGL10.EGL_NO_CONTEXT, delegate.CreateSharedGLContext());
        delegate.DestorySharedGLContext(EGL10.EGL_NO_CONTEXT);
        Engine.reset();

        // The window system gives the GL view its surface; the GL thread draws through the engine.
        GameStart.giveSurface(game.mGLView, 640, 360);
        // Polls every 10 ms, for up to 5 seconds, until the GL thread has drawn its first frame.
        for (int wait = 0; wait < 500 && Engine.frames() == 0; wait++) {
            Thread.sleep(10);
        }
        assertTrue(Engine.frames() > 0);
        assertEquals(1, Engine.calls("NativeOnSurfaceCreated").size());
        // Each recorded call is its argument array, here the width and height passed on by
        // onSurfaceChanged.
        assertArrayEquals(new Object[] {640, 360}, Engine.calls("NativeOnSurfaceChanged").get(0));

        EGLContext[] shared = new EGLContext[1];
        fromEngineThread(() -> shared[0] = (EGLContext) delegate.CreateSharedGLContext());
        // The test EGL keeps the share context in a field named "shared": the new context shares
        // with the view's own, and that one shares with none.
        EGLContext own = ReflectionHelpers.getField(shared[0], "shared");
        assertSame(EGL10.EGL_NO_CONTEXT, ReflectionHelpers.getField(own, "shared"));
        EGL10 egl = (EGL10) EGLContext.getEGL();
        int[] version = new int[1];
        // 0x3098 is the client version attribute ContextFactory passes; the shared context reports
        // 2, the value in its attribute list.
        assertTrue(egl.eglQueryContext(null, shared[0], 0x3098, version));
        assertEquals(2, version[0]);
        fromEngineThread(() -> delegate.DestorySharedGLContext(shared[0]));
        // After destruction, the query on the shared context fails, while the view's own context
        // still answers.
        assertFalse(egl.eglQueryContext(null, shared[0], 0x3098, version));
        assertTrue(egl.eglQueryContext(null, own, 0x3098, version));
    }

    @Test
    public void stoppedFromStopUntilTheGameReturns() {
        assertFalse(game.IsActivityStopped());
        // pause and stop run onStop, which sets the flag; restart and start clear it in onStart,
        // before any resume.
        controller.pause().stop();
        assertTrue(game.IsActivityStopped());
        controller.restart().start();
        assertFalse(game.IsActivityStopped());
    }
}
