/*
 * Android activity that hosts the GameGDX view in a RelativeLayout and forwards lifecycle, intent,
 * permission, back-key and focus events to ContextHolder. onCreate builds the view and registers
 * two lifecycle callback objects while touches are blocked. startGame initialises ContextHolder
 * with a settings map, then runs more setup on a background thread that creates a HomeKeyWatcher.
 * That thread and onPause/onResume share the watcher under homeKeyWatcherLock, with watcherActive
 * recording whether it should be registered. ANRs are reported to Firebase Crashlytics and to
 * analytics, and audio-focus loss and state changes adjust music settings.
 */
package com.taltavik.newgameproject.android;

import util.OSUtils;
import util.Prefs;

import storage.FileAccessor;

import app.core.GdxFileAccess;

import additive.AdditiveObjectManager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.platform.ProgressBarHelper;
import app.platform.AndroidPlatformBridge;
import app.platform.HomeKeyListener;
import app.platform.HomeKeyWatcher;

import app.controls.InputManager;

import app.collections.HashMapWrapper;

import app.valsavia.Analytics;
import app.valsavia.ValsaVia;

import app.cloudsync.CloudSyncManager;
import app.activity.ActivityTracker;

import app.gameplay.GameProgress;

import app.iap.DynamicPurchaseManager;

import com.taltavik.riextensions.CrashTracker;

import com.taltavik.riextensions.StateListener;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.RI_AndroidApplication;
import com.github.anrwatchdog.ANRError;
import com.taltavik.riextensions.ANRWatchDogListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.ContextHolder;

import java.util.Locale;

import com.taltavik.riextensions.ConsentListener;

public class AndroidLauncher extends RI_AndroidApplication implements StateListener, ConsentListener, ANRWatchDogListener, AudioManager.OnAudioFocusChangeListener,
        AdditiveObjectManager {

	/**
	 * Set from MusicManager.paused on audio-focus loss and read in onStateChanged through
	 * wasMusicPlaying.
	 */
	public boolean musicWasPlaying;
	public GameGDX game;

	public RelativeLayout layout;
	public ProgressBar progressBar;
	/**
	 * Kept up to date by the lifecycle callbacks; onWindowFocusChanged sends "not_set" while it is
	 * null.
	 */
	public String activityName = "";
	public HomeKeyWatcher homeKeyWatcher;
	/**
	 * Guards homeKeyWatcher and watcherActive, which the setup thread and the UI-thread lifecycle
	 * methods both touch.
	 */
	private final Object homeKeyWatcherLock = new Object();
	/**
	 * True from onResume until onPause. A watcher created later by the setup thread registers
	 * itself only while this is true.
	 */
	private boolean watcherActive;
	private ActivityTracker activityTracker;
	private Application.ActivityLifecycleCallbacks activityNameCallbacks;

    public static boolean wasMusicPlaying(AndroidLauncher androidLauncher) {
		return androidLauncher.musicWasPlaying;
	}

	/**
	 * Returns the name it stored, so callers can use the assignment inline.
	 */
	public static String setActivityName(AndroidLauncher androidLauncher, String activityName) {
		androidLauncher.activityName = activityName;
		return activityName;
	}

	public static HomeKeyWatcher getHomeKeyWatcher(AndroidLauncher androidLauncher) {
		return androidLauncher.homeKeyWatcher;
	}

	public static HomeKeyWatcher setHomeKeyWatcher(AndroidLauncher androidLauncher, HomeKeyWatcher watcher) {
		androidLauncher.homeKeyWatcher = watcher;
		return watcher;
	}

	/**
	 * Clears FLAG_NOT_TOUCHABLE, which blockTouches sets. Failures are ignored.
	 */
	public void unblockTouches() {
		try{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}catch (Exception e){

		}
	}


	/**
	 * Captured in onPause from the music-enabled setting and checked in onResume.
	 */
	public boolean wasPlayingBeforePause;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window ignores touches from here until unblockTouches at the end of onCreate,
		// covering view and SDK setup.
		blockTouches();
		// These globals are set before the game instance is created.
		Prefs.enabled = false;
		CloudSyncManager.signedIn = true;
		activityName = getLocalClassName();
		// Language code in lower case, e.g. "en".
		GameController.defaultLanguage = Locale.getDefault().getLanguage().toLowerCase();
		layout = new RelativeLayout(this);
		setContentView(layout);
		AndroidApplicationConfiguration configuration = new AndroidApplicationConfiguration();
		configuration.useAccelerometer = false;
		configuration.useCompass = false;
		configuration.useImmersiveMode = true;
		GameGDX instance = new GameGDX(new AndroidPlatformBridge(this));
		game = instance;
		// initializeForView returns the GL view, which is handed to the platform bridge and then
		// added to the layout.
		View view = initializeForView(instance, configuration);
		game.platform.setView(view);
		layout.addView(view);
		ContextHolder.onCreate(this);
		DynamicPurchaseManager.reset();

		// Init File Accessor
		FileAccessor.setInstance(new GdxFileAccess());

        ContextHolder.registerActivity(this);

		try{
			SurfaceView glSurfaceView = (SurfaceView) view;

			glSurfaceView.getHolder().addCallback (new SurfaceHolder.Callback() {
				@Override
				public void surfaceCreated(SurfaceHolder surfaceHolder) {
					try {
						// Surface.setFrameRate exists only from Android R, so older devices skip
						// the 60 fps request.
						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
							surfaceHolder.getSurface().setFrameRate(60, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT);
						}
					}catch (Error e){
						e.printStackTrace();
					}
				}
				@Override
				public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
				}
			});
		}
		catch (Error error){
			error.printStackTrace();
		}

		// Both callback objects are registered on the application and unregistered in onDestroy.
		activityTracker = new ActivityTracker(this);
		getApplication().registerActivityLifecycleCallbacks(activityTracker);
		// activityName follows the most recently created activity and falls back to this
		// activity's class name when any activity stops.
		activityNameCallbacks = new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				setActivityName(AndroidLauncher.this,activity.getLocalClassName());
			}

			@Override
			public void onActivityStarted(Activity activity) {

			}

			@Override
			public void onActivityResumed(Activity activity) {

			}

			@Override
			public void onActivityPaused(Activity activity) {

			}

			@Override
			public void onActivityStopped(Activity activity) {
				setActivityName(AndroidLauncher.this, getLocalClassName());
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

			}

			@Override
			public void onActivityDestroyed(Activity activity) {

			}
		};
		getApplication().registerActivityLifecycleCallbacks(activityNameCallbacks);

		unblockTouches();
	}

	/**
	 * Sets FLAG_NOT_TOUCHABLE, so the window ignores touches until unblockTouches. Failures are
	 * ignored.
	 */
	public void blockTouches() {
		try{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}catch (Exception e){

		}
	}

	public void startGame() {

		// Key/value settings read by ContextHolder.initialize.
		HashMapWrapper analyticsSettings = new HashMapWrapper();

		analyticsSettings.put("admob_start", "YOUR_ADMOB_START_UNIT_ID");

		analyticsSettings.put("admob_middle", "YOUR_ADMOB_MIDDLE_UNIT_ID");
		analyticsSettings.put("admobVideo_unitID", "YOUR_ADMOB_VIDEO_UNIT_ID");


		analyticsSettings.put("flurry_key", "YOUR_FLURRY_KEY");

		analyticsSettings.put("buildType", "android");

		analyticsSettings.put("unity_key", "YOUR_UNITY_GAME_ID");
		analyticsSettings.put("unity_start", "start_streetfight");
		analyticsSettings.put("unity_middle", "middle_streetfight");
		analyticsSettings.put("unityVideo_video", "rewarded_streetfight");

		analyticsSettings.put("gameAnalytics_clientKey", "YOUR_GAMEANALYTICS_CLIENT_KEY");
		analyticsSettings.put("gameAnalytics_clientSecret", "YOUR_GAMEANALYTICS_CLIENT_SECRET");


		analyticsSettings.put("iap_publickey", "YOUR_IAP_PUBLIC_KEY");
		// The progress bar, debug mode and main activity are set before ContextHolder.initialize
		// receives the settings.
		ProgressBarHelper.attachProgressBar(layout,this);
		ContextHolder.setDebugMode(false);
		ContextHolder.setMainActivity(this);
		ContextHolder.initialize(this, analyticsSettings, layout);
		OSUtils.init();
		ContextHolder.callbackListener = this;

		// Background setup. An exception is printed and ends the thread, leaving homeKeyWatcher
		// unset.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					GameGDX.initStep++;
					ContextHolder.initInBackground();
					CloudSyncManager.init();
					// Created on the background thread. If setup throws first, homeKeyWatcher stays
					// null, which is why onPause and onResume check it.
					HomeKeyWatcher watcher = new HomeKeyWatcher(AndroidLauncher.this);
					watcher.setListener(new HomeKeyListener() {
						@Override
						public void onHomePressed() {
							game.sendHomeAnalytics();
						}

						@Override
						public void onHomeLongPressed() {}
					});
					// Publishing under the lock keeps registration in step with lifecycle. If
					// onResume already ran, the watcher registers here; if onPause runs later, it
					// unregisters it.
					synchronized (homeKeyWatcherLock) {
						homeKeyWatcher = watcher;
						if (watcherActive)
							homeKeyWatcher.register();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ContextHolder.onNewIntent(intent);
	}

	@Override
	public void onStop() {
		super.onStop();
		ContextHolder.onStop();
	}


	/**
	 * Builds a text dump shaped like "tname:main state:RUNNABLE" plus one frame per line, then the
	 * GL thread's dump when it is known. It logs the dump to Crashlytics and records it as an
	 * exception message with the duration.
	 */
	public static void reportAnr(long durationMs){
		try {
			Thread mainThread = Looper.getMainLooper().getThread();
			Thread glThread = GameGDX.instance.getMainThread();
			StackTraceElement[] stackTrace = Looper.getMainLooper().getThread().getStackTrace();
			StringBuilder result = new StringBuilder();

			result.append("tname:" + "main").append(" state:").append(mainThread.getState()).append("\n");

			for (int i = 0; i < stackTrace.length; i++) {
				result.append(stackTrace[i].toString()).append("\n");
			}
			if(glThread != null) {
				StackTraceElement[] glThreadStackTrace = glThread.getStackTrace();
				result.append("tname:" + "glthread").append(" state:").append(glThread.getState()).append("\n");
				for (int i = 0; i < glThreadStackTrace.length; i++) {
					result.append(glThreadStackTrace[i].toString()).append("\n");
				}
			}

			FirebaseCrashlytics.getInstance().log(result.toString());
			FirebaseCrashlytics.getInstance().recordException(new Throwable("App Not Responding for " + durationMs + " MS @" + result));
		}catch (Exception e){
			e.printStackTrace();;
		}
	}

	@Override
	public void onAnrDetected(long durationMs) {
		try{
			reportAnr(durationMs);
			if (CrashTracker.getInstance().getCrashTime() == -1) {
				HashMapWrapper hashMap = new HashMapWrapper();
				hashMap.put("report_time", CrashTracker.getInstance().getReportTime());
				Analytics.logEvent("anrDetected", hashMap, false);
			} else {
				HashMapWrapper hashMap = new HashMapWrapper();
				hashMap.put("report_time", CrashTracker.getInstance().getReportTime());
				hashMap.put("crash_time", CrashTracker.getInstance().getCrashTime());
				Analytics.logEvent("anrDetectedForCrash", hashMap, false);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onStateChanged(int state) {
		try {
			if(!MusicManager.isTrackPlaying()) {
				if (state == 1) {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							GameProgress.setSkipAd(true);
							GameProgress.applyMusicEnabled(true, false, null);
							if(wasMusicPlaying(AndroidLauncher.this)) {
								MusicManager.pauseTrack();
							}
						}
					});
				}
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onWatchDogInterrupted() {

	}

	@Override
	public void onAppNotResponding(ANRError anrError) {

	}

	@Override
	public void onConsentGiven() {
		try {
			// Crashlytics collection is turned on only once consent arrives.
			FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			wasPlayingBeforePause = GameProgress.isMusicEnabled();
		}catch (Exception e){

		}
		try{
			synchronized (homeKeyWatcherLock) {
				watcherActive = false;
				if(homeKeyWatcher !=null)
				homeKeyWatcher.unregister();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		ContextHolder.onPause(null);
	}

    @Override
    public void onResume() {
        super.onResume();

		try{
			// Music resumes only if it was enabled before the pause and skipAd is clear.
			// onStateChanged sets skipAd and audio-focus loss clears it.
			if(wasPlayingBeforePause && !GameProgress.isSkipAd()) {
				ContextHolder.resumeMusic(this);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}

		try{
			synchronized (homeKeyWatcherLock) {
				watcherActive = true;
				if(homeKeyWatcher !=null)
				homeKeyWatcher.register();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		ContextHolder.onResume(null);
	}

	@Override
	public void onStart() {
		super.onStart();
		ContextHolder.onStart();
	}

	@Override
	public void onBackPressed() {
		// The game session sees the back key first. super.onBackPressed is not called, so this
		// method does not finish the activity itself.
		if (game.gameSession != null)
		{
			game.gameSession.onBackKey();
		}
		ContextHolder.onBackPressed(null);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		try {
			ContextHolder.onWindowFocusChanged(hasFocus, activityName == null?"not_set":activityName, HomeKeyWatcher.lastPressed);
			super.onWindowFocusChanged(hasFocus);
			GameController.windowHasFocus = hasFocus;
			// Losing focus cancels all active input through InputManager.
			if(!hasFocus){
				InputManager.cancelAll();
			}
			PromoAnimationManager.onFocusChanged();
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		ContextHolder.onDestroy(null);
		// Stops background loading by clearing the flag, interrupting the thread and dropping its
		// reference, before callbacks are unregistered and super runs.
		if (GameGDX.instance != null && GameGDX.instance.loadingThread != null) {
			GameGDX.instance.loading = false;
			GameGDX.instance.loadingThread.interrupt();
			GameGDX.instance.loadingThread = null;
		}
		getApplication().unregisterActivityLifecycleCallbacks(activityTracker);
		getApplication().unregisterActivityLifecycleCallbacks(activityNameCallbacks);
		super.onDestroy();
	}

	@Override
	public void onAudioFocusChange(int i) {
		try{
			System.out.println("<<AUDIO>> Focus "+i);
			if(Prefs.instance == null)
				return;

			if (i == -1) {
				musicWasPlaying = MusicManager.paused;
				GameProgress.setSkipAd(false);
				GameProgress.applyMusicEnabled(false, false, null);
			}
		}catch (Throwable throwable){
			throwable.printStackTrace();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch is seen by ValsaVia before normal dispatch.
		ValsaVia.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onActivityResult(int requestCode, int i1, Intent intent) {
		super.onActivityResult(requestCode, i1, intent);
		ContextHolder.onActivityResult(requestCode, i1, intent);
	}

	@Override
	public void onRequestPermissionsResult(int i, String[] strings, int[] i1) {
		super.onRequestPermissionsResult(i, strings, i1);
		ContextHolder.onRequestPermissionsResult(i, strings, i1);
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
		super.onPointerCaptureChanged(hasCapture);
	}


}
