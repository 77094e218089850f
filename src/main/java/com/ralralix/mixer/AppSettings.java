/*
 * Holds app preferences behind one shared instance, which initialize() must create before
 * getInstance() is called; otherwise getInstance() throws IllegalStateException. The browse
 * location is read once at construction and cached, and its setter writes through to
 * SharedPreferences with a blocking commit. The other getters read the preferences on every call,
 * so they reflect the store's current values rather than a snapshot.
 */
package com.ralralix.mixer;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import java.util.HashSet;
import java.util.Set;

public class AppSettings {
	
	/**
	 * Lower-case audio file extensions without a dot, filled once when the class loads.
	 */
	public static final Set supportedExtensions = new HashSet();
	
	static {
		supportedExtensions.add("mp3");
		supportedExtensions.add("mp4");
		supportedExtensions.add("m4a");
        supportedExtensions.add("3gp");
		supportedExtensions.add("ogg");
		supportedExtensions.add("mid");
		supportedExtensions.add("wav");
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			//flac and aac are only added on API 12+
			
			supportedExtensions.add("flac");
			supportedExtensions.add("aac");
		}
	}
	
	/**
	 * Root of external storage, used when no browse location has been saved yet.
	 */
	private static final String defaultBrowseLocation;
	
	static {
		defaultBrowseLocation = Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	private String browseLocation;
	private final SharedPreferences preferences;

	private static AppSettings instance;
	
	/**
	 * Calling this again replaces the instance and rereads the saved browse location from the
	 * given preferences.
	 */
	public static void initialize(SharedPreferences preferences) {
		instance = new AppSettings(preferences);
	}
	
	public static AppSettings getInstance() {
		if (instance == null) {
			throw new IllegalStateException("You must first call initialize()");
		}
		
		return instance;
	}
	
	private AppSettings(SharedPreferences preferences) {
		this.preferences = preferences;

		loadBrowseLocation();
	}
	
	private void loadBrowseLocation() {
		//last browse location takes precedence over the default
		this.browseLocation = preferences.getString("lastBrowseLocation", defaultBrowseLocation);
	}
	
	public String getBrowseLocation() {
		return browseLocation;
	}

	/**
	 * Updates the cached value and persists it under the same key loadBrowseLocation reads, so the
	 * location survives restarts; commit() blocks until the write finishes.
	 */
	public void setBrowseLocation(String browseLocation) {
		this.browseLocation = browseLocation;
		
		//persist in config
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("lastBrowseLocation", browseLocation);
		editor.commit();
	}

	/**
	 * The value is stored as a string and parsed here: a missing key yields the 10000 ms default,
	 * and a non-numeric value makes parseInt throw, which falls back to the same 10000.
	 */
	public int getCrossfadeDurationMs() {
		try {
			return Integer.parseInt(preferences.getString("crossfade_duration", Integer.toString(10000)));
		} catch (Exception e) {
			return 10000;
		}
	}

	/**
	 * Parses like the crossfade duration but defaults to 20000 ms; for example, a stored "abc"
	 * yields 20000.
	 */
	public int getStartCrossfadeBeforeEndMs() {
		try {
			return Integer.parseInt(preferences.getString("start_crossfade_before_end", Integer.toString(20000)));
		} catch (Exception e) {
			return 20000;
		}
	}
	
	/**
	 * Defaults to true, so calls pause playback until the user turns this off.
	 */
	public boolean isPauseOnPhoneCall() {
		return preferences.getBoolean("pause_on_phone_call", true);
	}
	
	public boolean isKeepScreenOn() {
		return preferences.getBoolean("keep_screen_on", false);
	}

	public void setLastAppVersion(int lastAppVersion) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("last_app_version", lastAppVersion);
		editor.commit();
	}

	public void setUseLegacyPlayer(boolean newValue) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("use_legacy_player", newValue);
		editor.commit();
	}

	public boolean isUseLegacyPlayer() {
		return preferences.getBoolean("use_legacy_player", false);
	}
}
