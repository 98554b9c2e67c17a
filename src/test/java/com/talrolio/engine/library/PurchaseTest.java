/*
 * Robolectric tests of libActivity's static purchase API against a StandInStore that runs in the
 * test process. Each test first calls start, which builds the game and can register the store as
 * the answer to the Play Store billing bind. start then passes a service id and a fresh public key
 * to purchaseStart and runs the main looper's queue, so the bind is delivered before the test goes
 * on. Results that reach the engine are read from Engine.calls and Engine.threads, which the
 * engine's shadows fill.
 */
package com.talrolio.engine.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.StandInStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPairGenerator;

import enginestub.Engine;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * Set on each start, so a test marks items owned on, and checks consumption against, the same
	 * store the game may be bound to.
	 */
	private StandInStore store;

	/**
	 * With withStore false, no service answers the bind intent and the game is left without a
	 * store. The RSA private key is thrown away, so no purchase data a test builds can carry a
	 * matching signature.
	 */
	private void start(boolean withStore, String serviceID) throws Exception {
		libActivity game = Launch.game();
		store = new StandInStore(game);
		store.putItem("gems", "$0.99");
		store.putItem("coins", "$1.99");
		if (withStore) {
			// Robolectric hands the store only to a bindService call whose intent matches this
			// action and package.
			Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
			shadowOf(game.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Store"), store);
		}
		KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
		keys.initialize(1024);
		libActivity.purchaseStart(serviceID, Base64.encodeToString(keys.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP));
		// Runs the work queued on the main looper, which under Robolectric includes delivering the
		// bound service to its connection.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the render thread has run all that was queued before. */
	private static void renderThreadDone() throws Exception {
		Launch.onRenderThread(() -> {});
	}

	/**
	 * The store is registered both times, so only the service id changes between the two checks.
	 */
	@Test public void supportedOnlyWithBoundGoogleStore() throws Exception {
		start(true, "google");
		assertTrue(libActivity.purchaseIsSupported());
		start(true, "amazon");
		assertFalse(libActivity.purchaseIsSupported());
	}

	@Test public void unsupportedWithoutStore() throws Exception {
		start(false, "google");
		assertFalse(libActivity.purchaseIsSupported());
	}

	/**
	 * "stale" is added and then cleared, so the query covers only gems and coins. An item that was
	 * never listed gets an empty string, not null.
	 */
	@Test public void pricesOfListedItems() throws Exception {
		start(true, "google");
		libActivity.purchaseAddItemToList("stale");
		libActivity.purchaseClearItemList();
		libActivity.purchaseAddItemToList("gems");
		libActivity.purchaseAddItemToList("coins");
		assertTrue(libActivity.purchaseQueryItemListDetails());
		assertEquals("$0.99", libActivity.purchaseGetItemPrice("gems"));
		assertEquals("$1.99", libActivity.purchaseGetItemPrice("coins"));
		assertEquals("", libActivity.purchaseGetItemPrice("other"));
	}

	@Test public void unpaidPurchaseReachesEngine() throws Exception {
		start(true, "google");
		libActivity.purchaseItem("gems");
		assertEquals(PurchaseManager.PURCHASE_REQUEST_CODE, shadowOf(Launch.controller.get()).getLastIntentSenderRequest().requestCode);
		shadowOf(Launch.controller.get()).callOnActivityResult(PurchaseManager.PURCHASE_REQUEST_CODE, Activity.RESULT_CANCELED, StandInStore.buyScreenResult());
		Launch.untilCalled("nativePurchaseResult gems false");
		// The engine is called on the GL render thread, not on the main thread that delivered the
		// activity result.
		assertTrue(Engine.threads.get(Launch.indexOf("nativePurchaseResult")).startsWith("GLThread"));
		assertTrue(libActivity.purchaseManager_.onActivityResult(PurchaseManager.PURCHASE_REQUEST_CODE, Activity.RESULT_CANCELED, null));
		// 7 is any request code other than the purchase one; false lets such results go on to
		// other handlers.
		assertFalse(libActivity.purchaseManager_.onActivityResult(7, Activity.RESULT_OK, null));
	}

	/**
	 * A well-formed result (code 0, RESULT_OK) whose "AAAA" signature fails against start's key
	 * must report false. The later restore must not report the owned item either; renderThreadDone
	 * makes sure a missing call is absent and not just still queued.
	 */
	@Test public void unsignedOwnedPurchaseIsRefused() throws Exception {
		start(true, "google");
		store.markOwned("gems");
		Intent bought = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "AAAA")
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gems\",\"purchaseToken\":\"token1\"}");
		libActivity.purchaseItem("gems");
		shadowOf(Launch.controller.get()).callOnActivityResult(PurchaseManager.PURCHASE_REQUEST_CODE, Activity.RESULT_OK, bought);
		Launch.untilCalled("nativePurchaseResult gems false");
		Engine.reset();
		libActivity.purchaseRestoreMissingPurchases();
		renderThreadDone();
		assertEquals(-1, Launch.indexOf("nativePurchaseResult"));
	}

	@Test public void consumeOwnedItem() throws Exception {
		start(true, "google");
		store.markOwned("coins");
		libActivity.purchaseConsumeItem("coins");
		// Checked right after the call with no looper run, so consumption is expected to finish
		// before purchaseConsumeItem returns.
		assertFalse(store.isOwned("coins"));
	}
}
