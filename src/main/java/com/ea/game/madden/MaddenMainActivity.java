/*
 * The game's main activity. When the class loads, it measures the CPU and loads the native
 * libraries. onCreate then stores the static instance, sets up the window, starts the IO, browser
 * and video subsystems, registers JNI classes, locks portrait, shows the splash screen and reports
 * the user's music state to native code. The static instance is shared with AndroidUtility and
 * DeviceMetrics. currentApiVersion gates the immersive-mode code and holds a fixed default until
 * SetCommonPreferences stores the real SDK level. Back presses and social dialog results are
 * passed to native methods, and mAudioPaused links onPause to onResume.
 */
package com.ea.game.madden;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ea.EAIO.EAIO;
import com.ea.InAppWebBrowser.BrowserAndroid;
import com.ea.SplashScreen.SplashScreen;
import com.ea.VideoPlayer.PlayerAndroid;
import com.ea.blast.MainActivity;
import com.ea.eadp.foundation.ApplicationLifecycle;

import java.lang.reflect.Method;

public class MaddenMainActivity extends MainActivity {

	private static final String LOG_TAG = "MaddenMainActivity";

	private static final int channels = 2;
	private static final int mainVersion = 3;
	private static final int patchVersion = 0;

	/**
	 * Every KITKAT check in this class reads this field, so those checks fail until
	 * SetCommonPreferences assigns SDK_INT.
	 */
	private static int currentApiVersion = android.os.Build.VERSION_CODES.HONEYCOMB_MR2;
	private static final float mMaxAndroidBrightness = 255.0f;
	/**
	 * Hides the status and navigation bars and lays content out beneath them. Sticky immersive
	 * mode lets a swipe show the bars only briefly.
	 */
	private final int VIEW_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN 
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	/**
	 * Set by PauseAudio and cleared by ResumeAudio, so only a resume that follows a pause
	 * re-checks user audio.
	 */
	private static boolean mAudioPaused = false;

	// Screen backlit adjustment to be within range 0 - 255.
	// Hard-coded 50 as the threshold bight, below this is managed by the
	// background.
	private static int mBrightnessThreshold = 50;

	// Current activity instance.
	public static MaddenMainActivity instance;
	/**
	 * Returns null until the first onCreate has stored the instance.
	 */
	public static MaddenMainActivity GetInstance() {
		return instance;
	}	
	
	public String GetPackageName(){
		return getPackageName();
	}
	
	/**
	 * Reads ANDROID_ID from secure settings through the current instance.
	 */
	public static String getUuid() {
		return Settings.Secure.getString(GetInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	

	static {
		// Runs once when the class is loaded, before any instance exists. Exceptions are only
		// printed, so the class still loads.
		try {
			//Native lib loading order is important.
			loadDependencies();
			loadMainGame();
		} 
		catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	static void loadDependencies() throws Exception 
	{
		Log.d(LOG_TAG, "Loading dependencies...");
		
		// Must come before loadMainGame, because isNeonSupported reads the flags set here. Without
		// it the flags stay false and the NonNeon library would be chosen.
		DeviceMetrics.initCpuMetrics();
		System.loadLibrary("c++_shared");
	}

	static void loadMainGame() throws Exception
	{
		Log.d(LOG_TAG, "Loading main executable...");		
		if(DeviceMetrics.isNeonSupported()){
			//Neon binary
			System.loadLibrary("MaddenSocialNeon");
		} else {
			//Neon free binary
			System.loadLibrary("MaddenSocialNonNeon");
		}
	}
		

	// native methods
	public native void SetUserAudioOn();

	public native void SetUserAudioOff();

	public native boolean NativeAreWeInHomeMenu();

	public native boolean NativeOnBackPressedMadden();

	public native boolean NativeRequiresExpansionSupport();
		
	public native void InitJNIClasses();

	public native void NativeFixFEMusic();
	

	public native void NativeSocialDialogCompleted();

	public native void NativeSocialDialogCancelled();

	public native void NativeSocialDialogError(String errorMessage);

	/**
	 * These three Java callbacks forward social dialog results straight to the matching native
	 * methods.
	 */
	public void onSocialDialogError(String errorMessage) {
		NativeSocialDialogError(errorMessage);
	}

	public void onSocialDialogCancelled() {
		NativeSocialDialogCancelled();
	}

	public void onSocialDialogCompleted() {
		NativeSocialDialogCompleted();
	}

	/**
	 * printDeviceMetrics logs only while this is true.
	 */
	private boolean verbose = true;
	/**
	 * -1 means not yet determined; getNaturalOrientation replaces it on its first call.
	 */
	private int mNaturalOrientation = -1;
	public MaddenMainActivity() 
	{
	}

	// Determined once and cached.
	@Override
	public int getNaturalOrientation() {
		// The first call sets the requested orientation to USER before asking the superclass, then
		// keeps the answer. Later calls return the cache without touching the orientation.
		if (mNaturalOrientation < 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			mNaturalOrientation = super.getNaturalOrientation();
		}
		return mNaturalOrientation;
	}

	
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(final Bundle savedInstanceState) 
	{
		// Stored before super.onCreate so that AndroidUtility and DeviceMetrics helpers reached
		// during the rest of startup see a non-null instance.
		instance = this;
		
		super.onCreate(savedInstanceState);											
		ApplicationLifecycle.getInstance().initialize(this, savedInstanceState);
				
		//Use a crossfade rotation animation on 4.3+
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2){		
			// Get the Window object
			Window win = getWindow();
			// Get the Window's layout parameters
			WindowManager.LayoutParams winParams = win.getAttributes();
			// This bit is available starting from JELLY_BEAN_MR2
			winParams.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_CROSSFADE;

			// On Android P and later, the window may also extend into the short-edge display
			// cutout.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
				winParams.layoutInDisplayCutoutMode =
						WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			}

			// set the attributes back to the window
			win.setAttributes(winParams);
		}
				
		EAIO.Startup(this);
		
		BrowserAndroid.Startup(this, null);				
		PlayerAndroid.Startup(this, mRelativeLayout);
				
		// While a video plays the screen is kept on. Both flag changes are posted to the UI
		// thread, where the window is modified.
		PlayerAndroid.setVideoListener(new PlayerAndroid.VideoListener()
		{
			@Override
			public void onStart() {							
				runOnUiThread(new Runnable() {
		            public void run() {
		            	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		            }
                });
			}

			@Override
			public void onStop() {		
				runOnUiThread(new Runnable() {
	                public void run() {
	                	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	                }
	            });
			}			
		});
		mAudioPaused = false;
		
		enableContextRestoration();

		// assign the JNI functions to the engine.
		InitJNIClasses();

		// Must run before the portrait lock below. Its first call requests USER orientation, which
		// would undo a lock applied earlier.
		getNaturalOrientation();
		// ActivityInfo.SCREEN_ORIENTATION_PORTRAIT equals 1, which setScreenRotation treats as
		// portrait.
		AndroidUtility.setScreenRotation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SplashScreen.CreateInstance(instance);		
				
		printDeviceMetrics();		
		
		// This listener re-applies the flags after any visibility change, not only when the bars
		// return.
		if (currentApiVersion >= android.os.Build.VERSION_CODES.KITKAT) {
			mGLView.setSystemUiVisibility(VIEW_FLAGS);
			mGLView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					if(mGLView != null) {
						mGLView.setSystemUiVisibility(VIEW_FLAGS);
					}
				}
			});
		}
				
		SplashScreen.ShowSplashScreen();	
		// initializeApp runs after the splash is shown and sends the initial user-audio state to
		// native code.
		initializeApp();							
	}
	
	protected void printDeviceMetrics() {
		if (verbose) {			
			Log.d(LOG_TAG, "Cpu Cores: " + String.valueOf(DeviceMetrics.getNumCpuCores()));
			Log.d(LOG_TAG, "Cpu " + (DeviceMetrics.isNeonSupported() ? " Supports Neon" : "Doesn't Support Neon"));
			Log.d(LOG_TAG, "Cpu BogoMips: " + DeviceMetrics.getCPUBogoMips());
			// Integer divisions. For example, 1800000 KHz logs as 1800 MHz, while an unread -1
			// logs as 0.
			Log.d(LOG_TAG, "Cpu Max Freq: " + (DeviceMetrics.getCPUFrequencyMaxInKHz() / 1000) + " MHz");
			Log.d(LOG_TAG, "Cpu Min Freq: " + (DeviceMetrics.getCPUFrequencyMinInKHz() / 1000) + " MHz");
			Log.d(LOG_TAG, "Memory Total: " + (DeviceMetrics.getTotalMemoryInKB() / 1024) + " MB");
			Log.d(LOG_TAG, "Memory Free: " + (DeviceMetrics.getFreeMemoryInKB() / 1024) + " MB");			
		}
	}

	/**
	 * Each listed reflection failure is logged and startup continues without a context preserver.
	 */
	protected void enableContextRestoration() {		
		// Loads the context preserver by reflection and applies it to the GL view.
		if (currentApiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) 
		{
			try {
				String className = "com.ea.game.madden.ContextPreserver";				
				@SuppressWarnings("unchecked")
				Class<? extends ContextPreserverInterface> klass = (Class<? extends ContextPreserverInterface>) Class
						.forName(className);
				ContextPreserverInterface preserver = klass.newInstance();
				preserver.preserve(mGLView);
			} catch (ClassCastException ex) {
				Log.e(LOG_TAG, ex + " Not using native GLSurfaceView.");
			} catch (ClassNotFoundException ex) {
				Log.e(LOG_TAG, ex + " Interpreter class must be in class path.");
			} catch (InstantiationException ex) {
				Log.e(LOG_TAG, ex + " Interpreter class must be concrete.");
			} catch (IllegalAccessException ex) {
				Log.e(LOG_TAG, ex + " Interpreter class must have a no-arg constructor.");
			}			
		}
	}
		
	protected void initializeApp() {
		// set the audio state		
		CheckUserAudio();		
	}		

	@Override
	protected void onDestroy() {        	
		// Shuts down the browser and then EAIO, the reverse of their start order in onCreate,
		// before the superclass.
		BrowserAndroid.Shutdown();		
		EAIO.Shutdown();
		super.onDestroy();		
	}
	
	@Override
	protected void onPause() {
		// Only marks audio as paused before the superclass pauses; native code is not told here.
		PauseAudio();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume, so native code gets the current music state as the activity
		// resumes.
		ResumeAudio(); 
		super.onResume();		
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Re-applies the immersive flags each time the window regains focus, once the API check
		// passes.
		if (currentApiVersion >= android.os.Build.VERSION_CODES.KITKAT && hasFocus) {
			getWindow().getDecorView().setSystemUiVisibility(VIEW_FLAGS);
		}
		super.onWindowFocusChanged(hasFocus);
	}


	@SuppressLint("NewApi")
	@Override
	public void SetCommonPreferences() {
		super.SetCommonPreferences();
		// From here on, every KITKAT check in this class uses the device's real SDK level.
		currentApiVersion = android.os.Build.VERSION.SDK_INT;
				
		if (currentApiVersion >= android.os.Build.VERSION_CODES.KITKAT ) {
			final int bits = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
			getWindow().setFlags(bits, bits);
			getWindow().getDecorView().setSystemUiVisibility(VIEW_FLAGS);						
			final View decorView = getWindow().getDecorView();
			// Unlike the mGLView listener in onCreate, this one restores the flags only when the
			// reported visibility is 0.
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
		        public void onSystemUiVisibilityChange(final int visibility) {
		            // Re-apply immersive flags whenever the system bars come back.
		            if(visibility == 0)
		            {
		            	decorView.setSystemUiVisibility(VIEW_FLAGS);
		            }
		        }
		    });
		}
	
	}
		
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {			
		boolean retValue = false;
		// Only below ECLAIR is the first back press routed to onBackPressed and consumed here.
		// Later versions, and repeats, go to the superclass.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR
				&& keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
			retValue = true;
		} else {
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}
	
	@Override
	public void onBackPressed() {
		System.out.println("MaddenMainActivity.onBackPressed");

		// Native code decides. In the home menu the task moves to the back; otherwise
		// NativeOnBackPressedMadden is asked. Neither branch calls super, so back never finishes
		// the activity, and a false answer from both does nothing.
		if (NativeAreWeInHomeMenu()) {
			System.out.println("MaddenMainActivity.onBackPressed: NativeAreWeInHomeMenu true: moving task to back.");
			instance.moveTaskToBack(true);
		} else if (NativeOnBackPressedMadden()) {
			System.out.println("MaddenMainActivity.onBackPressed: NativeOnBackPressedMadden true: moving task to back.");
			instance.moveTaskToBack(true);
		}
	}
	
	@Override
	@Deprecated
	public Object onRetainNonConfigurationInstance() {
		// Nothing is carried across configuration changes.
		return null;
	}

	/**
	 * Static, so callers need no activity reference to hide the splash.
	 */
	public static void HideSplashScreen() {
		SplashScreen.HideSplashScreen();
	}

	// C++ / Java interface functionality
	private void CheckUserAudio() {
		// Active music, such as another app's playback, turns user audio on in native code;
		// otherwise it is turned off.
		final AudioManager audioInstance = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		if (audioInstance.isMusicActive()) {
			SetUserAudioOn();
		} else {
			SetUserAudioOff();
		}
	}
	
	private void PauseAudio() {
		// Only records the pause; the native state is rechecked on resume.
		if (false == mAudioPaused) {
			mAudioPaused = true;
		}
	}

	private void ResumeAudio() {
		// A resume with no prior pause skips the check, since initializeApp already made it during
		// onCreate.
		if (mAudioPaused) {
			CheckUserAudio(); // check if user audio is off on resume
			mAudioPaused = false;
		}
	}
	
	/**
	 * Calls a public static method by name, using a null receiver. Any failure is caught and
	 * logged with className: a missing class or method, wrong arguments, or an exception thrown by
	 * the method.
	 */
	private void CallMethod(String className, String methodName, Class[] clazz, Object[] params)
	{
		try {
			Class<?> c = Class.forName(className);
			Method method = c.getMethod(methodName, clazz);
			method.invoke(null, params);
		} catch (Exception ex) {
			Log.e(LOG_TAG, "MaddenMainActivity" + className + " is unavailable");
		}
	}
}
