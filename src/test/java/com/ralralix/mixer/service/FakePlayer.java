package com.ralralix.mixer.service;

import com.ralralix.mixer.service.player.BasePlayer;
import com.ralralix.mixer.service.player.PlayerHandle;

/** A player that records what it is told, for the mixing rules. */
class FakePlayer extends BasePlayer {
	boolean playing;
	int durationMs;
	int positionMs;
	/**
	 * Permille, so 1000 is normal speed.
	 */
	int rate = 1000;
	/**
	 * NaN means setVolume was never called; only the left channel's value is kept.
	 */
	float volume = Float.NaN;
	/**
	 * -1 means no marker is set.
	 */
	int markerMs = -1;
	Runnable markerListener;
	PlayerHandle rateSpecs;

	FakePlayer(int id, int durationMs) {
		super(id);
		this.durationMs = durationMs;
	}

	@Override public void release() {}
	@Override public PlayerHandle getRateSpecs() { return rateSpecs; }
	@Override public int getRate() { return rate; }
	@Override public void setRate(int permille) { rate = permille; }
	@Override public int getCurrentPositionMs() { return positionMs; }
	@Override public int getDurationMs() { return durationMs; }
	@Override public boolean isPlaying() { return playing; }
	@Override public void setVolume(float left, float right) { volume = left; }

	@Override
	public void start() {
		playing = true;
		super.start();
	}

	@Override
	public void pause() {
		playing = false;
		super.pause();
	}

	@Override
	public void setPositionMarker(int timeInMillis, Runnable listener) {
		// A null listener clears the marker, so tests can check for a cleared marker as -1.
		markerMs = listener == null ? -1 : timeInMillis;
		markerListener = listener;
	}
}
