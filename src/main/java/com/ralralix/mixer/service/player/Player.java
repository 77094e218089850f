/*
 * Contract for the playback backends: load an item, control playback, query position, duration and
 * rate, set volume and one position marker, and register PlayerListeners for state changes.
 */
package com.ralralix.mixer.service.player;

import com.ralralix.mixer.service.PlaylistItem;

import java.io.IOException;

public interface Player {

	/**
	 * Loads the file and notifies listeners once it is loaded.
	 */
	void load(PlaylistItem item) throws IOException;
	
	public boolean isLoaded();
	
	public PlaylistItem getCurrentItem();

	public void release();
	
	public PlayerHandle getRateSpecs();
	
	public int getRate();

	/**
	 * The rate is in per mille; MediaPlayerBackend reports a fixed 1000.
	 */
	public void setRate(int permille);
	
	public void start();

	public void pause();
	
	public int getCurrentPositionMs();
	
	public int getDurationMs();
	
	public boolean isPlaying();
	
	public void setVolume(float left, float right);
	
	public void seekTo(int millis);
	
	/**
	 * Each player holds one marker. In MediaPlayerBackend and OpenSLPlayer, a new marker replaces
	 * the old one and a null listener removes it.
	 */
	public void setPositionMarker(int timeInMillis, Runnable listener);
	
	public void addListener(PlayerListener listener);

	public void removeListener(PlayerListener listener);


}
