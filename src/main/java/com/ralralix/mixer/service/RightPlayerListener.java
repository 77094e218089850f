/*
 * Passes the right player's events to the playlist manager. Only a track load or unload makes the
 * manager notify its listeners; the other player events are ignored.
 */
package com.ralralix.mixer.service;

import com.ralralix.mixer.service.player.PlayerListener;

class RightPlayerListener implements PlayerListener {
	final PlaylistManager manager;

	RightPlayerListener(PlaylistManager playlistManager) {
		this.manager = playlistManager;
	}

	@Override
	public void onItemLoaded() {
		manager.notifyListeners();
	}

	@Override
	public void onStarted() {
	}

	@Override
	public void onPaused() {
	}

	@Override
	public void onFinished() {
	}

	@Override
	public void onPositionChanged(int positionMillis) {
	}
}
