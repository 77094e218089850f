/*
 * Wraps an IabHelper to set up in-app billing and buy the single "pro" item, keeping progress in
 * package-visible flags that the listener classes write. The constructor starts setup at once.
 * BillingSetupListener and then QueryInventoryListener clear iabBusy and fill in
 * iabSetupSuccessful, initFailed and proPurchased as results arrive, and report through the
 * SetupCallback. purchasePro goes ahead only after setup succeeded and while no other IabHelper
 * call is in flight, and the host activity passes its results on through handleActivityResult.
 */
package com.ralralix.mixer.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velveria.crashreport.Logger;
import com.ralralix.mixer.billing.iab.Base64;
import com.ralralix.mixer.billing.iab.IabHelper;
import com.ralralix.mixer.billing.iab.Purchase;
import com.ralralix.mixer.util.MiscUtils;

public class BillingManager {

	/**
	 * Package-visible so BillingSetupListener can start the inventory query on the same helper.
	 */
	IabHelper iabHelper;

	boolean initFailed = false;
	boolean iabSetupSuccessful = false;
	/**
	 * Set before each asynchronous IabHelper call and cleared by the matching listener;
	 * purchasePro refuses to start while it is true.
	 */
	boolean iabBusy = false;
	/**
	 * Set by markPurchased after a purchase, or by QueryInventoryListener from the stored
	 * inventory during setup.
	 */
	boolean proPurchased = false;

	public BillingManager(Context context, SetupCallback callback)
	{
		iabHelper = new IabHelper(context,
			buildPublicKey("jkhhYSxT5fkybcAPjGduaHMxggg+/Khaw6smTtGTnMP8Aolgn9wyVBElB4QPXZqgu1Vwu2jOhJcI8WV" +
			            "8lnub8bCdLz6vGQdZ9Ix1n7IBR7RtrjaVR5JW6pmFsfjuygEG20iRezN+pDklv3057kow9xozYOT5RZGn75LRrr" +
			            "82Qm4EeYvYFSf8wCjQ0Fr6BXdhbK7y",
			            "ujF2vEbvEWijAVjCV6IaCiz8KiXPbmTZDrW+IGrinNMgXFxRcX3gL5olykUWEGJG46kKgstM+F9iFVDr8wHBhF" +
			            "MyrvvVpkia2g==",
			            "M4MEovK7Dkr9waEoTcfkptPYUfFfh/3qayfo0tCR/KeNNZd1n5wMqkkW8JzXftQUgRqrWbP/nRUf2Ipq+F4xHU" +
			            "E2yae5nL03ZuU=",
			            "MIIEfqGNSAXTARTBirTWOgTkMshcAo5KR5uYlo7cwl4AJ6ojSbqidqVBzHsv1LwoF/VDpGXGtaI64L+U8/2OUZ" +
			            "g1qM6trbtqo+dsqJFUh1zFJ54oV8kB0mzr71FqqEgGoDTI+i68jcg7epIL/eg4KkvlSTU0m9Bj1pFeipF3fW7B" +
			            "fIrZNOaBYdKG+qV1LLfRxFgWBR4ruh05y+5yGTJdvydz4c2a5n2kxkjDQlw3JaD1lA4BQZdQX2yTt2dYDQzmG9" +
			            "NrHnXqsOwOo6nfZm8acUI2JY90m9iN8/nfhGcxTEHG56i9b6Yy0p2OrxJ6tuiH0ZKgHEvEAj0cB1PKB5wL22Dl" +
			            "pKnhsgGs281vyOJFWTXQPbORYUJJJTw5pBFIUrpZsIzeD3e7tDdwXxph5pzhqz65RYBef+896HIi/AIyeGWr9rr2" +
			            "EMyFYjgmrUek4WhOm14DOQpz3NjnkjJTmJNcDG6GdafnMKZg2Pv+PSONCnGXr8/mMK0XGx7D8SM4W3VMJZfNFwMfi" +
			            "qthW3ogOKtqqYGBEv7YapigCPFDQ5xHwhpUTIIc6eXWjArDLeVeOTf6ErKLnXP4qpoT6oNvDTVv993N2r7E0f9" +
			            "9J2W2f9cb7qDdghKYyQ0obU+ojr+/NzS+JU9XIr5TBGhgPfBr9eCgCGBQAaf3OIg1eakeu2KmEJ+vB5ah7wrL4" +
			            "73cHO8YkD5yiUvRaghNYbQRON77jPzpMm7dc5TJIHBsVsdyvvEuVtlpApPMSjM5GJlb/MSZJzQbPC+CAAq9Ubc" +
			            "RuG8fSpSw+Xb1lb1MdmWS5RmGMPK9BeXqP+YmwXGrL9ZESux+6xp/cnDOPB1uSZfQLIQx6u6wNbr4Z8jLSsqf6" +
			            "KdZzvC/ugnfCl4nWYEvDRylWgRWJVEZ2MOnF4JIjR79XehJsfnfrgqiXpDacqRxlUqyka0zTVeOoUIZWrOjh5oCeR" +
			            "p82vulTfK0PLRM1dOAMuFWTSqwWM57IQ5cbmnEN8Ku68JPCiwwRt1dxrsqvfTGXa7n0BaePs273bpoqGF4A5F6" +
			            "PkTqK55Gdy/yJJ8kCuAgzpuMIfHGVwuDhAGSpu//+x6OkuR3Gf6EGW/k/uCH1nOTqgEks7+bHyLLKxH+/g+rR0" +
			            "iqOyV0IHoMnXtDBISaTnXD7J+Dv50oaqEs8njgslOma4mBtvkU6n+ysD8C9DCmggImegGCTN5tcPZEaGlwnf0N" +
					    "aXClvl4Ln2sYHjydzIM3uXnKnKVThAO4Cq0frQkmVsUVvltAKbhQyk3nmTwjBYSKHN5S17Qmr+AxPnqzWWUPU2" +
					    "cgoD5AY+PtLCgh3xo7NeC1mbA/YUrJwL+efz8PADwYYIdsIC/Ra+t+Fl5wXFxRAJMLnnwp6/goTeCBRli36mlj" +
					    "t3hpDlUMdVhq6ydcswEcN89T8kxE4PPBcKYNw+cJsVRb8u1m6ddhLbSsaIQ+0tikxj3U5tjiPJFYutWsmlT+9l" +
					    "P8keXBx87LbL/14LMY0QDy/MLj032TDVXKcbjBDr8TJkCXLmfOBSoN9w48McVxe9OmenYu1QFz73u8i5RJpFog" +
					    "WBCSlu9PSUb2XdN7d7bYsMlXMR3Q9Vt5"));

		// Marked busy before setup starts so a purchase cannot begin; BillingSetupListener clears
		// it when setup reports back.
		iabBusy = true;
		iabHelper.startSetup(new BillingSetupListener(this, callback));
	}

	public void dispose() {
		iabHelper.dispose();
	}

	public boolean isInitFailed() {
		return initFailed;
	}

	public boolean isSetupSuccessful() {
		return iabSetupSuccessful;
	}

	public boolean isBusy() {
		return iabBusy;
	}

	public void purchasePro(Activity activity, final PurchaseCallback callback) {
		Logger.logDebug("purchaseProPack");
		// Checked before the busy flag, so an unsupported device gets its own warning; both
		// refusals answer false at once without touching IabHelper.
		if (!isSetupSuccessful()) {
			Logger.logWarning("purchaseProPack requested when IAB is not supported; failing.");
			callback.onResult(false);
			return;
		}
		if (iabBusy) {
			Logger.logWarning("purchaseProPack requested when IAB is busy; failing.");
			callback.onResult(false);
			return;
		}

		// Stays set until PurchaseFinishedListener clears it; that listener is bound to "pro", and
		// the flow uses RC_REQUEST and an empty payload string.
		iabBusy = true;
		iabHelper.launchPurchaseFlow(activity, "pro", RC_REQUEST, new PurchaseFinishedListener(this, callback, "pro"), "");
	}

	public boolean isProPurchased() {
		return proPurchased;
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		boolean activityResultHandled = false;
		try {
			// Any exception from IabHelper is logged and reported as false (not handled), so the
			// caller may treat the result as its own.
			activityResultHandled = iabHelper.handleActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			Logger.logException("handleActivityResult threw exception", e);
		}
		return activityResultHandled;
	}

	/**
	 * Request code given to launchPurchaseFlow for the purchase activity.
	 */
	static final int RC_REQUEST = 10001;

	void markPurchased(String sku) {
		// Only the "pro" SKU changes state; the constant is the receiver of equals, so any other
		// SKU, null included, is ignored.
		if ("pro".equals(sku)) {
			proPurchased = true;
		}
	}

	boolean verifyPurchase(Purchase purchase) {
		return true;
	}

	/**
	 * Base64-decodes all four arguments and combines each of the first three with the bytes of
	 * toAddStr through a different MiscUtils helper, the last also given 4. It then joins the
	 * three results in order and Base64-encodes them. If any step throws, such as on malformed
	 * Base64, the exception is swallowed and the initial key value is returned.
	 */
	public static String buildPublicKey(String xoredStart, String xoredMid, String xoredEnd, String toAddStr) {
		String key = "";
		try {
			byte[] toAdd = Base64.decode(toAddStr);
			byte[] start = Base64.decode(xoredStart);
			MiscUtils.xorSwapFirstHalf(start, toAdd);
			byte[] mid = Base64.decode(xoredMid);
			MiscUtils.xorSwapSecondHalf(mid, toAdd);
			byte[] end = Base64.decode(xoredEnd);
			MiscUtils.rotateXor(end, toAdd, 4);
			byte[] yek = MiscUtils.concat(new byte[][]{start, mid, end});
			key = Base64.encode(yek);
		} catch (Exception e) {

		}
		return key;
	}
}
