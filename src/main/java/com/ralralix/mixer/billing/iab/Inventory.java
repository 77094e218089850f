package com.ralralix.mixer.billing.iab;

import java.util.HashMap;
import java.util.Map;

/** The purchases a query found, by SKU. */
public class Inventory {
	Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	/** Null when the item is not owned. */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	void addPurchase(Purchase p) {
		purchases.put(p.getSku(), p);
	}
}
