/*
 * Sets up process-wide services when the app starts: crash reporting with log upload, an
 * uncaught-exception handler on the starting thread, the analytics tracker and the AppSettings
 * singleton, and it records the current version code. It also keeps the exp_warn_shown flag in a
 * static field. onCreate loads the flag from the player_controller preferences file, and
 * setExpWarnShown writes it back through the stored application context.
 */
package com.ralralix.mixer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.velveria.crashreport.CrashHandler;
import com.velveria.crashreport.CrashReporter;
import com.velveria.crashreport.Logger;

/**
 * Application class. Sets up crash reporting, analytics and app settings,
 * and keeps the "exp_warn_shown" flag.
 */
public class MixerApplication extends Application {
	public static EasyTracker tracker;
	/**
	 * Cached copy of the stored flag; it reads false until onCreate has loaded the preferences.
	 */
	private static boolean expWarnShown = false;
	/**
	 * Set at the end of onCreate and cleared in onTerminate. setExpWarnShown persists the flag
	 * only while this is set.
	 */
	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		// Enable automatic error reporting with log upload
		CrashReporter.init(this.getApplicationContext(), "PartyMixer", 
				false, true, System.getProperty("mixer.upload.url", "http://www.logupload.example/backend/upload_log.php"));
		Logger.logDebug("MixerApplication.onCreate");
		
		/* Install handler to catch all exceptions even outside of our code (on which our logging code runs) */
		Thread.currentThread().setUncaughtExceptionHandler(new CrashHandler(Thread.currentThread().getUncaughtExceptionHandler()));

		tracker = EasyTracker.getInstance(this);
		// Must come before the AppSettings.getInstance call below.
		AppSettings.initialize(PreferenceManager.getDefaultSharedPreferences(this));
		
		// save last successful app version
		try {
			// If the version lookup or save fails, it is logged and startup continues.
			int version = this.getPackageManager().getPackageInfo(getApplicationInfo().packageName, 0).versionCode;
			AppSettings.getInstance().setLastAppVersion(version);
		} catch (Exception e) {
			Logger.logError("Failed to save current app version");
		}
		
		SharedPreferences prefs = getSharedPreferences("player_controller", MODE_PRIVATE);
		if (prefs != null) {
			expWarnShown = prefs.getBoolean("exp_warn_shown", false);
		}
		
		appContext = this;
	}

	@Override
	public void onLowMemory () {
		super.onLowMemory();
		Logger.logDebug("MixerApplication.onLowMemory");
	}

	@Override
	public void onTerminate () {
		super.onTerminate();
		Logger.logDebug("MixerApplication.onTerminate");
		appContext = null;
	}
	
	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.logDebug("MixerApplication.onConfigurationChanged");
	}
	
	public static boolean isExpWarnShown() { return expWarnShown; }
	
	public static void setExpWarnShown(boolean isExpWarnShown) {
		// The in-memory value is updated first, so it holds for this process even when no context
		// is available to persist it; commit writes synchronously.
		expWarnShown = isExpWarnShown;
		if (appContext != null) {
			SharedPreferences prefs = appContext.getSharedPreferences("player_controller", MODE_PRIVATE);
			if (prefs != null) {
				prefs.edit().putBoolean("exp_warn_shown", isExpWarnShown).commit();
			}
		}
	}
}
