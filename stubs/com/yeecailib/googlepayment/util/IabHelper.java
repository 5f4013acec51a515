// Stand-in for the vendor copy of Google's in-app billing helper (com.yeecailib.googlepayment.util.IabHelper, after
// Google's TrivialDrive sample): not served by any registry, and there is no Play billing service here.
// Setup finds no billing service, the inventory holds no purchase, and a purchase flow ends as cancelled by the user
// with field purchase left null. Only a test's call to setPaidForTest makes it report a purchase.
package com.yeecailib.googlepayment.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {

	static final int RESPONSE_OK = 0;
	private static final int RESPONSE_BILLING_UNAVAILABLE = 3;
	private static final int RESPONSE_USER_CANCELLED = -1005;

	private static Purchase sPurchaseForTest;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mRequestCode = -1;

	/** the purchase made by the last purchase flow, null when none was made */
	public Purchase purchase;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** for tests only: from now on the user owns sku, bought at purchaseTime; null sku restores "no billing" */
	public static void setPaidForTest(String sku, long purchaseTime) {
		sPurchaseForTest = sku == null ? null : new Purchase(sku, purchaseTime);
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		final IabResult result = sPurchaseForTest != null
				? new IabResult(RESPONSE_OK, "Setup successful.")
				: new IabResult(RESPONSE_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(result);
			}
		});
	}

	/** answers with the purchases the user owns (an empty inventory when billing is unavailable) */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		final IabResult result;
		if (sPurchaseForTest != null) {
			inventory.addPurchase(sPurchaseForTest);
			result = new IabResult(RESPONSE_OK, "Inventory refresh successful.");
		} else {
			result = new IabResult(RESPONSE_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(result, inventory);
			}
		});
	}

	/** no purchase screen exists here: the flow ends at once, reported to the listener */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		mRequestCode = requestCode;
		IabResult result;
		if (sPurchaseForTest != null && sPurchaseForTest.getSku().equals(sku)) {
			purchase = sPurchaseForTest;
			result = new IabResult(RESPONSE_OK, "Success");
		} else {
			purchase = null;
			result = new IabResult(RESPONSE_USER_CANCELLED, "User canceled.");
		}
		listener.onIabPurchaseFinished(result, purchase);
	}

	/** true for the request code of the last purchase flow (its result is already in field purchase) */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode) {
			return false;
		}
		mRequestCode = -1;
		return true;
	}
}
