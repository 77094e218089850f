package com.ralralix.mixer.service.player;

public interface PlayerListener {
	/** When an item is loaded or unloaded */
	void onItemLoaded();

	/** When playback starts */
	void onStarted();

	/** When playback pauses */
	void onPaused();

	/**
	 * Called after seeks and repeatedly during playback, with the position in milliseconds.
	 */
	void onPositionChanged(int positionMillis);

	/** When the end of the track has been reached */
	void onFinished();
}
