/*
 * Reports the backend's position to its listeners, then re-posts itself on the backend's handler
 * every 500 ms until stopPolling removes it.
 */
package com.ralralix.mixer.service.player;

class PositionPoller implements Runnable {
	final MediaPlayerBackend backend;

	PositionPoller(MediaPlayerBackend mediaPlayerBackend) {
		this.backend = mediaPlayerBackend;
	}

	@Override
	public void run() {
		backend.notifyPositionChanged(backend.getCurrentPositionMs());
		backend.handler.postDelayed(this, 500);
	}
}
