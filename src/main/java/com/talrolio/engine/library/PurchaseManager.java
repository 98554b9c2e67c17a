/*
 * Sells and restores in-app items through the Play Store billing service that start binds. Every
 * store call first checks supported_, which the connection callback sets when the service answers
 * that in-app billing is available. Item IDs are gathered into a list, priced by
 * queryItemListDetails into a map read by getItemPrice, and bought through a buy intent whose
 * result returns through onActivityResult. Successful purchases and restored items must pass a
 * signature check against the public key; results go to the engine on the render thread.
 */
package com.talrolio.engine.library;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Google Play in-app billing, version 3, through the Play Store's bound service.
 */
public class PurchaseManager {
	private static final String TAG = "purchaseManager";
	/** The request code of the buy screen; the GameHelper and leaderboard codes differ. */
	public static final int PURCHASE_REQUEST_CODE = 1001;
	private static final int BILLING_API_VERSION = 3;
	/**
	 * Every query, buy and consume here uses the one-time item type.
	 */
	private static final String ITEM_TYPE = "inapp";

	private final Context context_;
	private final libActivity activity_;
	private IInAppBillingService service_ = null;
	private boolean bound_ = false;
	/** Only ever true while the service is bound and connected. */
	private volatile boolean supported_ = false;
	private String publicKey_ = "";
	private String purchasingItemID_ = "";
	private final ArrayList<String> itemList_ = new ArrayList<String>();
	private final Map<String, String> itemPrices_ = new HashMap<String, String>();

	private final ServiceConnection connection_ = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service_ = IInAppBillingService.Stub.asInterface(binder);
			try {
				// A response of 0 means in-app billing is supported; any other code or a thrown
				// exception leaves purchases off.
				supported_ = (service_ != null) && service_.isBillingSupported(BILLING_API_VERSION, context_.getPackageName(), ITEM_TYPE) == 0;
			} catch (Exception e) {
				supported_ = false;
			}
			Log.i(TAG, "billing supported " + supported_);
		}

		public void onServiceDisconnected(ComponentName name) {
			service_ = null;
			supported_ = false;
		}
	};

	public PurchaseManager(Context context, libActivity activity) {
		context_ = context;
		activity_ = activity;
	}

	public void start(String serviceID, String publicKey) {
		// Other service IDs are ignored, as is a second start while already bound.
		if (serviceID.equals("google") && !bound_) {
			publicKey_ = publicKey;
			Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			intent.setPackage("com.android.vending");
			// bindService's answer is kept so close unbinds only a connection that was accepted.
			bound_ = context_.bindService(intent, connection_, Context.BIND_AUTO_CREATE);
		}
	}

	public boolean isPurchaseSupported() {
		return supported_;
	}

	public void close() {
		if (bound_)
			context_.unbindService(connection_);
		// Cleared so start can bind again after close.
		bound_ = false;
		service_ = null;
		supported_ = false;
	}

	public synchronized void clearItemList() {
		itemList_.clear();
	}

	public synchronized void addItemToList(String itemID) {
		itemList_.add(itemID);
	}

	/** Asks the store for the listed items' prices; the engine calls it from its own thread. */
	public boolean queryItemListDetails() {
		if (!isPurchaseSupported())
			return false;
		try {
			Bundle query = new Bundle();
			synchronized (this) {
				// The list is copied under the lock, so it can change while the remote call runs.
				query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(itemList_));
			}
			Bundle details = service_.getSkuDetails(BILLING_API_VERSION, context_.getPackageName(), ITEM_TYPE, query);
			// A refused query leaves the prices from any earlier query in place.
			if (details.getInt("RESPONSE_CODE") != 0)
				return false;
			for (String item : details.getStringArrayList("DETAILS_LIST")) {
				JSONObject object = new JSONObject(item);
				synchronized (this) {
					// Prices are stored as the store's formatted text, keyed by product ID.
					itemPrices_.put(object.getString("productId"), object.getString("price"));
				}
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "queryItemListDetails failed " + e);
			return false;
		}
	}

	public synchronized String getItemPrice(String itemID) {
		String price = itemPrices_.get(itemID);
		// An item never priced gives an empty string, not null.
		return (price != null) ? price : "";
	}

	public void purchase(String itemID) {
		if (!isPurchaseSupported())
			return;
		try {
			// The developer payload is left empty.
			Bundle buy = service_.getBuyIntent(BILLING_API_VERSION, context_.getPackageName(), itemID, ITEM_TYPE, "");
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			if (buy.getInt("RESPONSE_CODE") != 0 || pendingIntent == null) {
				reportResult(itemID, false);
				return;
			}
			// Remembered because a failed result may carry no purchase data naming the item.
			purchasingItemID_ = itemID;
			activity_.startIntentSenderForResult(pendingIntent.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			Log.e(TAG, "purchase failed " + e);
			reportResult(itemID, false);
		}
	}

	/** False for other request codes; otherwise the engine hears the item's result. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PURCHASE_REQUEST_CODE)
			return false;
		boolean success = false;
		// A failure reports the item last asked for; on success the ID from the signed purchase
		// data is used.
		String itemID = purchasingItemID_;
		// A missing extra reads as -1, which counts as failure.
		if (data != null && data.getIntExtra("RESPONSE_CODE", -1) == 0) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			if (verifyPurchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
				try {
					itemID = new JSONObject(purchaseData).getString("productId");
					success = true;
				} catch (JSONException e) {
					Log.e(TAG, "bad purchase data " + e);
				}
			}
		}
		reportResult(itemID, success);
		return true;
	}

	/** Each owned item whose signature verifies is reported to the engine. */
	public void restoreMissingPurchases() {
		try {
			Bundle owned = ownedItems();
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The signature list is read by the same index as the data list.
			for (int i = 0; i < data.size(); i++) {
				if (verifyPurchase(data.get(i), signatures.get(i)))
					reportResult(new JSONObject(data.get(i)).getString("productId"), true);
			}
		} catch (Exception e) {
			Log.e(TAG, "restoreMissingPurchases failed " + e);
		}
	}

	public void consumeItem(String itemID) {
		try {
			for (String item : ownedItems().getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
				JSONObject object = new JSONObject(item);
				if (object.getString("productId").equals(itemID))
					service_.consumePurchase(BILLING_API_VERSION, context_.getPackageName(), object.getString("purchaseToken"));
			}
		} catch (Exception e) {
			Log.e(TAG, "consumeItem failed " + e);
		}
	}

	private Bundle ownedItems() throws Exception {
		if (!isPurchaseSupported())
			throw new IllegalStateException("purchases unsupported");
		// A null continuation token asks for owned items from the beginning.
		Bundle owned = service_.getPurchases(BILLING_API_VERSION, context_.getPackageName(), ITEM_TYPE, null);
		if (owned.getInt("RESPONSE_CODE") != 0)
			throw new IllegalStateException("getPurchases refused");
		return owned;
	}

	/** The purchase data must be signed with the key given to start (SHA1withRSA). */
	private boolean verifyPurchase(String purchaseData, String signature) {
		// Missing data or an empty signature fails before any key work.
		if (purchaseData == null || signature == null || signature.length() == 0)
			return false;
		try {
			// The base64 X.509 public key given to start is decoded on every check.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey_, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			// getBytes uses the platform's default charset to turn the purchase data into the
			// signed bytes.
			verifier.update(purchaseData.getBytes());
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "signature check failed " + e);
			return false;
		}
	}

	private void reportResult(final String itemID, final boolean success) {
		// Results are handed to the render thread, where the engine receives them.
		activity_.runOnRenderThread(new Runnable() {
			public void run() {
				nativePurchaseResult(itemID, success);
			}
		});
	}

	private static native void nativePurchaseResult(String itemID, boolean success);
}
