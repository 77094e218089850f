/*
 * Callback that receives a purchase's IabResult and the Purchase it concerns.
 */
package com.ralralix.mixer.billing.iab;

public interface OnPurchaseFinishedListener {
	void onPurchaseFinished(IabResult result, Purchase info);
}
