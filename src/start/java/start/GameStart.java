/*
 * Runs as a Robolectric test. It resolves an intent to an activity class, drives that activity to
 * resumed, and gives a surface only to an engine MainActivity, so the renderer's callbacks can
 * reach the engine before the report is printed. The report is read from Engine's recorded calls
 * and frame count.
 */
package start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.ea.blast.MainActivity;

import engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The start: launches the manifest's launcher activity (or the activity named by the property
 * "activity") as Android does, brings it to resumed, gives the game's GL view a surface, and prints
 * its screen, the engine calls and the frames drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity");
        // With no property, the package manager's launcher intent is used; a class name in the
        // property becomes an explicit component in this package.
        Intent intent = name == null
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, name);
        // asSubclass throws ClassCastException if the named class is not an Activity, before
        // anything is launched.
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and visible in turn, so onCreate has built
        // mGLView before it is read below.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        if (activity instanceof MainActivity) {
            MainActivity game = (MainActivity) activity;
            giveSurface(game.mGLView, game.getDisplayWidth(), game.getDisplayHeight());
            // The GL thread draws on its own, so the half-second pause gives it time to record
            // frames before they are counted.
            Thread.sleep(500);
        }

        System.out.println("Started " + type.getName() + " (" + activity.getTitle() + ")");
        System.out.println("Requested orientation: " + activity.getRequestedOrientation());
        System.out.println("Window flags: 0x" + Integer.toHexString(activity.getWindow().getAttributes().flags));
        System.out.println("Screen:");
        print(activity.getWindow().getDecorView(), "  ");
        System.out.println("Engine calls:");
        for (String call : Engine.calls()) {
            System.out.println("  " + call);
        }
        System.out.println("Frames the engine drew: " + Engine.frames());
    }

    /** Gives a surface view a surface of that size, as a device's window system does. */
    public static void giveSurface(SurfaceView view, int width, int height) {
        // Robolectric keeps no real surface, so the fake holder's callbacks are driven by hand:
        // created first, then changed with the size, the order a window system uses.
        ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
    }

    /**
     * Prints one line per view, depth-first, indenting each level by two more spaces; the UI
     * visibility mask appears only when non-zero, and "(hidden)" marks both invisible and gone
     * views.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName()
                + (view.getSystemUiVisibility() != 0 ? " systemUiVisibility=0x" + Integer.toHexString(view.getSystemUiVisibility()) : "")
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
