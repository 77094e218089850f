/*
 * Turns volume changes into the side that PlaylistManager treats as current.
 */
package com.ralralix.mixer.service;

class SidePanListener implements VolumeListener {
	final PlaylistManager manager;

	SidePanListener(PlaylistManager playlistManager) {
		this.manager = playlistManager;
	}

	@Override
	public void onVolumeChanged(float volume, boolean fromUser) {
		// For example, 0.49 gives LEFT, while 0.5 and above give RIGHT.
		Side newSide = volume < 0.5f ? Side.LEFT : Side.RIGHT;
		// Listeners fire only when the side flips, not on every volume step.
		if (newSide != manager.currentSide) {
			manager.currentSide = newSide;
			manager.notifyListeners();
		}
	}
}
