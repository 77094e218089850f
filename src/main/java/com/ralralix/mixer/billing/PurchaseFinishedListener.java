/*
 * Handles the outcome of one purchase flow started by BillingManager.purchasePro. It clears the
 * busy flag, records ownership and analytics events, and answers its PurchaseCallback with true or
 * false on each branch.
 */
package com.ralralix.mixer.billing;

import com.google.analytics.tracking.android.MapBuilder;
import com.velveria.crashreport.Logger;
import com.ralralix.mixer.MixerApplication;
import com.ralralix.mixer.billing.iab.IabResult;
import com.ralralix.mixer.billing.iab.OnPurchaseFinishedListener;
import com.ralralix.mixer.billing.iab.Purchase;

class PurchaseFinishedListener implements OnPurchaseFinishedListener {
	final BillingManager manager;
	private final PurchaseCallback callback;
	private final String sku;
	public PurchaseFinishedListener(BillingManager manager, PurchaseCallback callback, String sku) {
		this.manager = manager;
		this.callback = callback;
		this.sku = sku;
	}
	@Override
	public void onPurchaseFinished(IabResult result, Purchase info) {
		Logger.logDebug("onIabPurchaseFinished: " + result.getResponse() + "/"+result.getMessage()+" for "+(info != null?info.getSku():"null"));
		manager.iabBusy = false;
		if (result.isFailure()) {
			// This response counts as success, so the SKU this listener was created with is marked
			// rather than one read from info, which may be null here as the log line allows.
			if (result.getResponse() == RESPONSE_ITEM_ALREADY_OWNED) {
				manager.markPurchased(sku);
				callback.onResult(true);
			} else {
				// Other failures send an error event naming the SKU and the numeric response, then
				// answer false.
				MixerApplication.tracker.send(MapBuilder.createEvent("error",
					"buy_" + sku + "_failed",
					"iab_returned_" + result.getResponse(), null).build());
				callback.onResult(false);
			}
		} else {
			MixerApplication.tracker.send(MapBuilder.createEvent("purchase", sku, "success", null).build());
			// On success the SKU is taken from the returned Purchase; markPurchased acts only if
			// it is "pro".
			manager.markPurchased(info.getSku());
			callback.onResult(true);
		}
	}

	// A failed purchase with this response still counts as owned
	private static final int RESPONSE_ITEM_ALREADY_OWNED = 7;
}
