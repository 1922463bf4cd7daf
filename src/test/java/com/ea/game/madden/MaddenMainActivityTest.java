/*
 * Robolectric tests of the main activity, launched from the package's launch intent after an
 * Engine reset, so logged calls come from this launch only. They check window attributes,
 * immersive flags, the view tree with its splash image, and the native startup calls. They also
 * check back-press handling against Engine's backPressHandled and inHomeMenu flags, audio and
 * immersion on resume and focus, social dialog forwarding, the splash and video helpers, and
 * shutdown on destroy.
 */
package com.ea.game.madden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ea.VideoPlayer.PlayerAndroid;
import com.ea.blast.MainActivity;

import engine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MaddenMainActivityTest {

    /**
     * Flags expected on both the GL view and the decor view whenever immersion is in force.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private ActivityController<MaddenMainActivity> controller;
    private MaddenMainActivity game;

    @Before
    public void launch() {
        Engine.reset();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Confirms the manifest's launcher entry is the main activity.
        assertEquals(MaddenMainActivity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(MaddenMainActivity.class, launch).setup();
        game = controller.get();
    }

    private ViewGroup content() {
        return game.findViewById(android.R.id.content);
    }

    @Test
    public void startSetsUpTheGameAndReachesTheEngine() {
        assertSame(game, MainActivity.instance);
        assertSame(game, MaddenMainActivity.GetInstance());
        WindowManager.LayoutParams attributes = game.getWindow().getAttributes();
        assertEquals(WindowManager.LayoutParams.ROTATION_ANIMATION_CROSSFADE, attributes.rotationAnimation);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, attributes.layoutInDisplayCutoutMode);
        assertTrue((attributes.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());

        // The game's layout with its GL view, the splash over it.
        assertEquals(2, content().getChildCount());
        RelativeLayout layout = (RelativeLayout) content().getChildAt(0);
        assertSame(game.mRelativeLayout, layout);
        assertSame(game.mGLView, layout.getChildAt(0));
        assertTrue(content().getChildAt(1) instanceof ImageView);
        assertTrue(game.mGLView.getPreserveEGLContextOnPause());
        assertEquals(IMMERSIVE, game.mGLView.getSystemUiVisibility());
        assertEquals(IMMERSIVE, game.getWindow().getDecorView().getSystemUiVisibility());

        // Arguments are the AssetManager followed by four absolute paths; position 2 is the files
        // directory and 4 the cache directory, while 1 and 3 are checked only for being absolute.
        Object[] files = Engine.calls("StartupNativeImpl").get(0);
        assertSame(game.getAssets(), files[0]);
        for (int i = 1; i < 5; i++) {
            assertTrue(new File((String) files[i]).isAbsolute());
        }
        assertEquals(game.getFilesDir().getAbsolutePath(), files[2]);
        assertEquals(game.getCacheDir().getAbsolutePath(), files[4]);
        assertEquals(1, Engine.calls("InitJNIClasses").size());
        // With no music playing at start, audio is turned off once.
        assertEquals(1, Engine.calls("SetUserAudioOff").size());
    }

    @Test
    public void backPressLeavesFromTheHomeMenuElseTheEngineDecides() {
        // The first press goes to native code; with backPressHandled unset the task stays and the
        // activity keeps running, while with it set the same press moves the task back.
        game.onBackPressed();
        assertEquals(1, Engine.calls("NativeOnBackPressedMadden").size());
        assertFalse(shadowOf(game).isTaskMovedToBack());
        assertFalse(game.isFinishing());

        Engine.backPressHandled = true;
        game.onBackPressed();
        assertTrue(shadowOf(game).isTaskMovedToBack());

        Engine.reset();
        // Set before launching, so the press moves the task back without asking native code.
        Engine.inHomeMenu = true;
        controller = Robolectric.buildActivity(MaddenMainActivity.class).setup();
        controller.get().onBackPressed();
        assertTrue(shadowOf(controller.get()).isTaskMovedToBack());
        assertTrue(Engine.calls("NativeOnBackPressedMadden").isEmpty());
    }

    @Test
    public void resumeAfterPauseRechecksMusicAndFocusRestoresImmersion() {
        shadowOf((AudioManager) game.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        // Resuming an already resumed activity does not re-check music; only a pause followed by
        // resume calls SetUserAudioOn.
        controller.resume();
        assertTrue(Engine.calls("SetUserAudioOn").isEmpty());
        controller.pause().resume();
        assertEquals(1, Engine.calls("SetUserAudioOn").size());

        View decor = game.getWindow().getDecorView();
        decor.setSystemUiVisibility(0);
        // Losing focus leaves the cleared flags; regaining it restores the immersive set.
        game.onWindowFocusChanged(false);
        assertEquals(0, decor.getSystemUiVisibility());
        game.onWindowFocusChanged(true);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
    }

    @Test
    public void socialDialogResultsReachTheEngine() {
        game.onSocialDialogCompleted();
        game.onSocialDialogCancelled();
        game.onSocialDialogError("offline");
        assertEquals(1, Engine.calls("NativeSocialDialogCompleted").size());
        assertEquals(1, Engine.calls("NativeSocialDialogCancelled").size());
        assertEquals("offline", Engine.calls("NativeSocialDialogError").get(0)[0]);
    }

    @Test
    public void hideSplashScreenUncoversTheGame() {
        // Static, so it acts on the running instance without a reference.
        MaddenMainActivity.HideSplashScreen();
        assertEquals(1, content().getChildCount());
        assertSame(game.mRelativeLayout, content().getChildAt(0));
    }

    @Test
    public void playingVideoKeepsTheScreenOnUntilItStopsOrEnds() {
        // Playing adds a VideoView as the layout's second child and keeps the screen on; stopping
        // removes the view and clears the flag, and so does completion.
        PlayerAndroid.PlayVideo("/sdcard/intro.mp4");
        VideoView video = (VideoView) game.mRelativeLayout.getChildAt(1);
        assertTrue(video.isPlaying());
        assertTrue(keepsScreenOn());
        PlayerAndroid.StopVideo();
        assertFalse(keepsScreenOn());
        assertEquals(1, game.mRelativeLayout.getChildCount());

        PlayerAndroid.PlayVideo("/sdcard/intro.mp4");
        video = (VideoView) game.mRelativeLayout.getChildAt(1);
        assertTrue(keepsScreenOn());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertFalse(keepsScreenOn());
    }

    private boolean keepsScreenOn() {
        return (game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void uuidAndPackageName() {
        // The UUID is the ANDROID_ID secure setting as stored.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", MaddenMainActivity.getUuid());
        assertEquals("com.ea.game.madden", game.GetPackageName());
    }

    @Test
    public void destroyShutsDownAndTheGameStopsRunning() {
        // Destroy calls Shutdown once and clears the static instance.
        controller.pause().stop().destroy();
        assertEquals(1, Engine.calls("Shutdown").size());
        assertNull(MainActivity.instance);
    }
}
