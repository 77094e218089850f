/*
 * On a true purchase result it marks player2's pitch warning as accepted. A false result changes
 * nothing.
 */
package com.ralralix.mixer;

import com.ralralix.mixer.billing.PurchaseCallback;

/**
 * Unlocks player2's tempo after a successful purchase.
 */
class PlaybackStateListener implements PurchaseCallback {
	final MainActivity activity;

	PlaybackStateListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(boolean result) {
		if (result) {
			this.activity.player2.setPitchWarningAccepted(true);
		}
	}
}
