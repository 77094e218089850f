/*
 * Checks how billing answers turn into BillingManager's pro state, using IabHelper's test switch
 * for owned items. Each manager built through manager() appends "setup done" to results when its
 * setup callback runs, and purchase listeners pass their boolean outcome to results::add, so
 * results records the order of setups and outcomes. The owned switch is static, so tearDown resets
 * it after each test.
 */
package com.ralralix.mixer.billing;

import com.ralralix.mixer.billing.iab.IabHelper;
import com.ralralix.mixer.billing.iab.IabResult;
import com.ralralix.mixer.billing.iab.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** How billing answers become the "pro" state. */
@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {
	/**
	 * Holds strings from setup callbacks and Booleans from purchase outcomes; the tests compare
	 * its toString.
	 */
	private final List<Object> results = new ArrayList<Object>();

	@After
	public void tearDown() {
		// The switch is static, so without this reset an owned item would carry over into later
		// tests.
		IabHelper.setOwnedForTest("pro", false);
	}

	private BillingManager manager() {
		return new BillingManager(RuntimeEnvironment.getApplication(), () -> results.add("setup done"));
	}

	@Test
	public void purchaseAnswersDecideOwnership() {
		BillingManager manager = manager();
		assertTrue(manager.isSetupSuccessful());
		assertFalse(manager.isProPurchased());
		// Response 1 (cancelled) reports false and leaves pro unset.
		new PurchaseFinishedListener(manager, results::add, "pro").onPurchaseFinished(new IabResult(1, "cancelled"), null);
		assertFalse(manager.isProPurchased());
		// Response 7 reports true and sets pro, although no Purchase object is given.
		new PurchaseFinishedListener(manager, results::add, "pro").onPurchaseFinished(new IabResult(7, "already owned"), null);
		assertTrue("already owned counts as bought", manager.isProPurchased());
		BillingManager other = manager();
		// A separate manager with response 0 and a real purchase is also marked as owning pro.
		new PurchaseFinishedListener(other, results::add, "pro").onPurchaseFinished(new IabResult(0, "ok"), new Purchase("pro"));
		assertTrue(other.isProPurchased());
		// The order shows that each setup callback runs while the manager is built, before any
		// purchase answer for it arrives.
		assertEquals("[setup done, false, true, setup done, true]", results.toString());
	}

	@Test
	public void inventoryRestoresProAndFailuresLeaveItAlone() {
		// Set before the manager is built, so its inventory query during setup finds pro owned.
		IabHelper.setOwnedForTest("pro", true);
		BillingManager manager = manager();
		assertTrue(manager.isProPurchased());
		assertTrue(manager.isInitFailed());
		assertFalse(manager.isBusy());

		BillingManager failed = manager();
		// The package-visible fields are set directly so the failure paths start from a known
		// state.
		failed.proPurchased = false;
		BillingSetupListener setup = new BillingSetupListener(failed, () -> results.add("failed setup done"));
		// A failed inventory query (response 6) leaves pro at false.
		new QueryInventoryListener(setup).onQueryInventoryFinished(new IabResult(6, "error"), null);
		assertFalse(failed.isProPurchased());
		// A setup failure (response 3) marks the manager as failed to start, and the custom
		// callback shows up once in results.
		setup.onSetupFinished(new IabResult(3, "unavailable"));
		assertTrue(failed.isInitFailed());
		assertEquals("[setup done, setup done, failed setup done]", results.toString());
	}

	@Test
	public void purchaseIsRefusedWhileBusyOrWithoutSetup() {
		BillingManager manager = manager();
		// A busy manager refuses the purchase and reports false.
		manager.iabBusy = true;
		manager.purchasePro(null, results::add);
		manager.iabBusy = false;
		manager.iabSetupSuccessful = false;
		// A manager whose setup did not succeed also refuses and reports false.
		manager.purchasePro(null, results::add);
		assertEquals("[setup done, false, false]", results.toString());
	}
}
