/*
 * Handles MediaPlayer completion: it drops the marker and polling, then reports paused and
 * finished in that order.
 */
package com.ralralix.mixer.service.player;

import android.media.MediaPlayer;

class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
	final MediaPlayerBackend backend;

	MediaCompletionListener(MediaPlayerBackend mediaPlayerBackend) {
		this.backend = mediaPlayerBackend;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Detached so that one load reports completion once; each load attaches a fresh listener.
		mp.setOnCompletionListener(null);
		backend.cancelMarker();
		backend.stopPolling();
		backend.notifyPaused();
		backend.notifyFinished();
	}
}
