// Stand-in for the vendor copy of Google's in-app billing helper (com.yeecailib.googlepayment.util.Purchase):
// not served by any registry. Only IabHelper.setPaidForTest makes one.
package com.yeecailib.googlepayment.util;

public class Purchase {

	private final String mSku;
	private final long mPurchaseTime;

	Purchase(String sku, long purchaseTime) {
		mSku = sku;
		mPurchaseTime = purchaseTime;
	}

	public String getSku() {
		return mSku;
	}

	public long getPurchaseTime() {
		return mPurchaseTime;
	}

	@Override
	public String toString() {
		return "Purchase: " + mSku + " at " + mPurchaseTime;
	}
}
