/*
 * Callback told the outcome of billing setup as an IabResult, where response 0 is success.
 */
package com.ralralix.mixer.billing.iab;

public interface OnSetupFinishedListener {
	void onSetupFinished(IabResult result);
}
