package com.ralralix.mixer.billing.iab;

/** An item the user owns. */
public class Purchase {
	String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() { return sku; }
}
