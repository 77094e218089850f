/*
 * Ends setup by reading the stored "pro" purchase from the inventory query started in
 * BillingSetupListener, setting proPurchased and then notifying that setup's SetupCallback.
 */
package com.ralralix.mixer.billing;

import com.velveria.crashreport.Logger;
import com.ralralix.mixer.billing.iab.IabResult;
import com.ralralix.mixer.billing.iab.Inventory;
import com.ralralix.mixer.billing.iab.OnQueryInventoryFinishedListener;
import com.ralralix.mixer.billing.iab.Purchase;

class QueryInventoryListener implements OnQueryInventoryFinishedListener {
	final BillingSetupListener setupListener;

	QueryInventoryListener(BillingSetupListener setupListener) {
		this.setupListener = setupListener;
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		// Reached through setupListener, so the manager and the callback are the ones from the
		// same setup.
		setupListener.manager.iabBusy = false;
		if (result.isFailure()) {
			Logger.logError("Failed to get Google Play inventory");
		} else {
			Purchase proPurchase = inventory.getPurchase("pro");
			// True only when a "pro" purchase exists and verifyPurchase accepts it; the null check
			// short-circuits first.
			setupListener.manager.proPurchased = proPurchase != null &&
							setupListener.manager.verifyPurchase(proPurchase);
			setupListener.manager.initFailed = true;
			setupListener.listener.onComplete();
		}
	}
}
