/*
 * Runs on the main thread and restores purchase state when a billing helper exists.
 */
package com.ralralix.mixer;

class UiRefreshRunnable implements Runnable {
	final UiRefreshHandler owner;

	UiRefreshRunnable(UiRefreshHandler handler) {
		this.owner = handler;
	}

	@Override
	public void run() {
		// Skips the restore when billingHelper is null.
		if (this.owner.activity.billingHelper != null) {
			this.owner.activity.restoreFromBilling();
		}
	}
}
