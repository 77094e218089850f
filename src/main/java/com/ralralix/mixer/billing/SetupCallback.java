/*
 * Notified when billing setup ends, after a failed setup or after the inventory is read.
 */
package com.ralralix.mixer.billing;

public interface SetupCallback {
	void onComplete();
}
