/*
 * Checked exception with no state beyond an optional message.
 */
package com.ralralix.mixer.billing.iab;

public class BillingException extends Exception {
	public BillingException() { super(); }

	public BillingException(String message) {
		super(message);
	}
}
