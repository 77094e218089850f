/*
 * Player built on Android's MediaPlayer at a fixed rate. A main-looper Handler runs a 500 ms
 * position poller while playing, plus a one-shot marker runnable posted with a delay computed from
 * the current position. pause removes both posts and start re-posts them. load resets and prepares
 * the MediaPlayer synchronously, attaches a completion listener, and only then records the item
 * through BasePlayer.
 */
package com.ralralix.mixer.service.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.velveria.crashreport.Logger;
import com.ralralix.mixer.service.PlaylistItem;

import java.io.IOException;

public class MediaPlayerBackend extends BasePlayer {
	/**
	 * Main looper, so the poller and marker callbacks run on the main thread whatever thread calls
	 * the player.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	private Runnable positionPoller = new PositionPoller(this);
	private int markerPosition;
	private Runnable markerListener;
	/**
	 * One MediaPlayer is reused across loads through reset; release ends it and it is not
	 * recreated.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();

	public MediaPlayerBackend(int id) {
		super(id);
	}

	@Override
	public void load(PlaylistItem item) throws IOException {
		String filePath = item.file.getAbsolutePath();
		Logger.logDebug("Loading " + filePath + " into " + this);
		// Pausing removes pending posts, and cancelMarker then drops the marker, so a marker set
		// for the previous track never fires on the new one.
		pause();
		cancelMarker();
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
		} catch (IOException e) {
			// The player is left unloaded and listeners get onItemLoaded with no item; the
			// previous item is not restored.
			unload();
			throw new IOException("Failed to load file", e);
		}
		mediaPlayer.setOnCompletionListener(new MediaCompletionListener(this));
		super.load(item);
	}

	@Override
	public void release() {
		mediaPlayer.setOnCompletionListener(null);
		mediaPlayer.release();
	}

	@Override
	public void start() {
		// The isPlaying guard stops a repeated start from posting the poller twice.
		if (!isLoaded() || isPlaying())
			return;
		Logger.logDebug("Starting MediaPlayerPlayer " + this);
		mediaPlayer.start();
		// Runs after mediaPlayer.start so that the isPlaying check inside scheduleMarker passes.
		scheduleMarker();
		startPolling();
		super.start();
	}

	@Override
	public void pause() {
		if (!isLoaded() || !isPlaying())
			return;
		Logger.logDebug("Pausing MediaPlayerPlayer " + this);
		mediaPlayer.pause();
		// Only the pending post is removed; markerListener stays set so the next start reposts
		// it.
		if (markerListener != null) {
			handler.removeCallbacks(markerListener);
		}
		stopPolling();
		super.pause();
	}

	@Override
	public int getDurationMs() {
		return !isLoaded() ? 0 : mediaPlayer.getDuration();
	}

	@Override
	public int getCurrentPositionMs() {
		return !isLoaded() ? 0 : mediaPlayer.getCurrentPosition();
	}

	@Override
	public PlayerHandle getRateSpecs() {
		// No rate specs are given; the rate is fixed at 1000 per mille and setRate ignores its
		// argument.
		return null;
	}

	@Override
	public int getRate() {
		return 1000;
	}

	@Override
	public void setRate(int rate) {
	}

	@Override
	public void seekTo(int millis) {
		if (isLoaded()) {
			mediaPlayer.seekTo(millis);
			// Reposted from the new position while playing; if that position is already past the
			// marker, nothing is posted.
			if (markerListener != null) {
				handler.removeCallbacks(markerListener);
				scheduleMarker();
			}
			super.seekTo(millis);
		}
	}

	@Override
	public boolean isPlaying() {
		return !isLoaded() ? false : mediaPlayer.isPlaying();
	}

	@Override
	public void setVolume(float left, float right) {
		mediaPlayer.setVolume(left, right);
	}

	@Override
	public void setPositionMarker(int timeInMillis, Runnable listener) {
		// Any earlier marker is cancelled first, and a null listener leaves none. Example: a
		// marker at 60000 ms set while playing at 45000 ms posts with a 15000 ms delay.
		cancelMarker();
		if (listener != null) {
			markerPosition = timeInMillis;
			markerListener = listener;
			scheduleMarker();
		}
	}

	/**
	 * Posts the marker listener so that it fires when playback reaches markerPosition
	 * (a position, NOT a delay!). Nothing is posted while paused; start posts it.
	 */
	private void scheduleMarker() {
		if (markerListener == null || !isPlaying())
			return;
		// Example: a marker at 30000 with the position at 31000 gives -1000, which is skipped;
		// seeking back before 30000 posts it again.
		int delay = markerPosition - getCurrentPositionMs();
		if (delay >= 0) {
			Logger.logDebug("MediaPlayerPlayer: Posting listener with delay of " + delay);
			// The delay assumes playback at the normal rate from now until the marker.
			handler.postDelayed(markerListener, delay);
		} else {
			Logger.logWarning("Not posting position listener because trigger time has already passed!");
		}
	}

	final void cancelMarker() {
		// Unlike pause, this also clears the field, so later starts and seeks post nothing.
		if (markerListener != null) {
			handler.removeCallbacks(markerListener);
			markerListener = null;
		}
	}

	private void startPolling() {
		// The poller re-posts itself every 500 ms after this immediate run, so one post keeps it
		// going until stopPolling.
		handler.post(positionPoller);
	}

	final void stopPolling() {
		handler.removeCallbacks(positionPoller);
	}
}
