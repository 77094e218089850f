package com.ralralix.mixer.service.player;

/**
 * The rate range a player reports, in permille: 1000 is normal speed.
 */
public class PlayerHandle {
	public final int minRate;
	public final int maxRate;
	public final int normalRate;

	public PlayerHandle(int minRate, int maxRate, int normalRate) {
		this.minRate = minRate;
		this.maxRate = maxRate;
		this.normalRate = normalRate;
	}
}
