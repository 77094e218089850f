/*
 * Receives true when a purchase attempt leaves the item owned, false otherwise.
 */
package com.ralralix.mixer.billing;

public interface PurchaseCallback {
	void onResult(boolean success);
}
