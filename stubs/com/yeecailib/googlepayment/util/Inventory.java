// Stand-in for the vendor copy of Google's in-app billing helper (com.yeecailib.googlepayment.util.Inventory):
// not served by any registry. The purchases the user owns, by SKU.
package com.yeecailib.googlepayment.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	Inventory() {
	}

	void addPurchase(Purchase purchase) {
		mPurchases.put(purchase.getSku(), purchase);
	}

	/** null when the SKU was not bought */
	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}
}
