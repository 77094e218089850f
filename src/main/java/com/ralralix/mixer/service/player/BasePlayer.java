/*
 * Shared base for the player backends. It keeps the loaded item and a list of PlayerListeners and
 * turns each action into the matching callback. Subclasses act first and then call the super
 * method, so listeners hear of a load, start, pause or seek only after the backend has acted.
 * unload and the notify helpers let subclasses report failures and end of track. Callbacks run
 * synchronously on the calling thread in registration order.
 */
package com.ralralix.mixer.service.player;

import com.ralralix.mixer.service.PlaylistItem;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public abstract class BasePlayer implements Player {
	public final int id;
	private List<PlayerListener> listeners = new LinkedList<PlayerListener>();
	private PlaylistItem currentItem;

	public BasePlayer(int id) {
		this.id = id;
	}

	@Override
	public void load(PlaylistItem item) throws IOException {
		// The item is stored before notifying, so listeners calling getCurrentItem see the new
		// item.
		item.played = true;
		currentItem = item;
		notifyLoaded();
	}

	@Override
	public boolean isLoaded() {
		return currentItem != null;
	}

	@Override
	public PlaylistItem getCurrentItem() {
		return currentItem;
	}

	@Override
	public void start() {
		notifyStarted();
	}

	@Override
	public void pause() {
		notifyPaused();
	}

	@Override
	public void seekTo(int millis) {
		notifyPositionChanged(millis);
	}

	@Override
	public void addListener(PlayerListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(PlayerListener listener) {
		listeners.remove(listener);
	}

	protected void unload() {
		// An unload is reported through onItemLoaded as well, with getCurrentItem then null.
		currentItem = null;
		notifyLoaded();
	}

	protected void notifyLoaded() {
		for (PlayerListener listener : listeners) {
			listener.onItemLoaded();
		}
	}

	protected void notifyStarted() {
		for (PlayerListener listener : listeners) {
			listener.onStarted();
		}
	}

	protected void notifyPaused() {
		for (PlayerListener listener : listeners) {
			listener.onPaused();
		}
	}

	protected void notifyPositionChanged(int positionMillis) {
		for (PlayerListener listener : listeners) {
			listener.onPositionChanged(positionMillis);
		}
	}

	protected void notifyFinished() {
		for (PlayerListener listener : listeners) {
			listener.onFinished();
		}
	}

}
