/*
 * Names one of the two players, matching PlaylistManager's left and right players.
 */
package com.ralralix.mixer.service;

public enum Side {
	LEFT,
	RIGHT
}
