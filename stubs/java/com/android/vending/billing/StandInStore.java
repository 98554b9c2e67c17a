/*
 * Stand-in for the Play Store's billing service: an in-process store that a test registers for
 * the bind intent. It holds a catalogue (item to price) that its caller fills, and answers
 * unpaid: its buy screen's result is USER_CANCELED. Only a test's own call marks an item owned;
 * the store holds no signing key, so such purchases carry no valid signature.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInStore extends IInAppBillingService.Stub {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private final Context context_;
	private final Map<String, String> catalogue_ = new LinkedHashMap<String, String>();
	/** Owned item to its purchase token. */
	private final Map<String, String> owned_ = new LinkedHashMap<String, String>();
	private int nextToken_ = 1;

	public StandInStore(Context context) {
		context_ = context;
	}

	public synchronized void putItem(String sku, String price) {
		catalogue_.put(sku, price);
	}

	/** A purchase made outside the app; its signature is empty. */
	public synchronized void markOwned(String sku) {
		owned_.put(sku, "token" + nextToken_++);
	}

	public synchronized boolean isOwned(String sku) {
		return owned_.containsKey(sku);
	}

	/** What the buy screen hands back: the user did not pay. */
	public static Intent buyScreenResult() {
		return new Intent().putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED);
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return (apiVersion == 3 && "inapp".equals(type)) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
	}

	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				if (catalogue_.containsKey(sku))
					details.add(new JSONObject().put("productId", sku).put("type", type).put("price", catalogue_.get(sku)).toString());
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Bundle answer = response(BILLING_RESPONSE_RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!catalogue_.containsKey(sku))
			return response(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
		Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE").putExtra("ITEM_ID", sku);
		Bundle answer = response(BILLING_RESPONSE_RESULT_OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context_, 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		try {
			for (Map.Entry<String, String> item : owned_.entrySet()) {
				items.add(item.getKey());
				data.add(new JSONObject().put("packageName", packageName).put("productId", item.getKey()).put("purchaseToken", item.getValue()).toString());
				signatures.add("");
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Bundle answer = response(BILLING_RESPONSE_RESULT_OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned_.values().remove(purchaseToken) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}
}
