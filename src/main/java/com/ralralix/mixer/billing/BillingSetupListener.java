/*
 * Handles the end of billing setup. On success it marks setup successful and starts an inventory
 * query whose listener later reports to the SetupCallback; on failure it sets initFailed and
 * reports at once.
 */
package com.ralralix.mixer.billing;

import com.google.analytics.tracking.android.MapBuilder;
import com.velveria.crashreport.Logger;
import com.ralralix.mixer.MixerApplication;
import com.ralralix.mixer.billing.iab.IabResult;
import com.ralralix.mixer.billing.iab.OnSetupFinishedListener;

class BillingSetupListener implements OnSetupFinishedListener {
	final BillingManager manager;
	final SetupCallback listener;
	public BillingSetupListener(BillingManager manager, SetupCallback listener) {
		this.manager = manager;
		this.listener = listener;
	}

	@Override
	public void onSetupFinished(IabResult result) {
		Logger.logDebug("InAppBilling initialized");
		// Cleared first so the flag is not left set on the failure path.
		manager.iabBusy = false;
		if (result.isSuccess()) {
			manager.iabSetupSuccessful = true;
			try {
				// Set again just before the query so purchases stay refused until
				// QueryInventoryListener clears it; the catch below clears it if the call throws.
				manager.iabBusy = true;
				manager.iabHelper.queryInventoryAsync(false,
					new QueryInventoryListener(this));
			} catch (Exception e) {
				Logger.logException("queryInventoryAsync threw exception", e);
				manager.iabBusy = false;
				MixerApplication.tracker.send(MapBuilder.createEvent("error", "in_app_billing",
					"query_inv_exception_"+e.getClass().getSimpleName(), null).build());

			}
		} else {
			manager.initFailed = true;
			listener.onComplete();
		}
	}
}
