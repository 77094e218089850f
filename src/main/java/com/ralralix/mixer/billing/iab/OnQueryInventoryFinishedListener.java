/*
 * Callback that receives an inventory query's IabResult and the Inventory it found.
 */
package com.ralralix.mixer.billing.iab;

public interface OnQueryInventoryFinishedListener {
	void onQueryInventoryFinished(IabResult result, Inventory inventory);
}
