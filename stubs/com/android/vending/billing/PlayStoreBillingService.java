// Stand-in for the Play Store's in-app billing service, which can't be had here: an in-memory
// store behind the billing library's own binder interface. Billing is supported; nothing is owned
// (it answers unpaid) and the catalogue is empty unless a test's own call adds to them. A buy or
// replace request answers with the store's purchase screen, which nothing here completes. Members
// the library doesn't call answer an error code.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayStoreBillingService extends IInAppBillingService.Stub {

    public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";
    private static final int RESULT_OK = 0;
    private static final int RESULT_DEVELOPER_ERROR = 5;

    private final Context context;
    private final Map<String, JSONObject> catalogue = new HashMap<>();
    private final Map<String, ArrayList<String>> owned = new HashMap<>();
    private Intent lastBuyIntent;

    public PlayStoreBillingService(Context context) {
        this.context = context;
    }

    /** For tests: puts a product of this type ("inapp" or "subs") and price in the catalogue. */
    public void addProduct(String productId, String type, String price) throws JSONException {
        catalogue.put(productId, new JSONObject().put("productId", productId).put("type", type).put("price", price));
    }

    /** For tests: the user owns this product of this type. */
    public void addOwned(String productId, String type) throws JSONException {
        String purchase = new JSONObject().put("productId", productId).put("packageName", context.getPackageName())
                .put("purchaseToken", "token-" + productId).put("purchaseState", 0).toString();
        owned.computeIfAbsent(type, t -> new ArrayList<>()).add(purchase);
    }

    /** For tests: the purchase screen the latest buy or replace request opened. */
    public Intent getLastBuyIntent() {
        return lastBuyIntent;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            JSONObject product = catalogue.get(productId);
            if (product != null && type.equals(product.optString("type"))) {
                details.add(product.toString());
            }
        }
        Bundle result = response(RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return buyIntent(new Intent(PURCHASE_ACTION).putExtra("productId", sku).putExtra("type", type));
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> purchases = owned.getOrDefault(type, new ArrayList<>());
        ArrayList<String> signatures = new ArrayList<>();
        for (int i = 0; i < purchases.size(); i++) {
            signatures.add("");
        }
        Bundle result = response(RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(purchases));
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
                                           String type, String developerPayload) {
        return buyIntent(new Intent(PURCHASE_ACTION).putExtra("productId", newSku).putExtra("type", type)
                .putStringArrayListExtra("oldSkus", new ArrayList<>(oldSkus)));
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return RESULT_DEVELOPER_ERROR;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return RESULT_DEVELOPER_ERROR;
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
                                          String developerPayload, Bundle extraParams) {
        return response(RESULT_DEVELOPER_ERROR);
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken,
                                     Bundle extraParams) {
        return response(RESULT_DEVELOPER_ERROR);
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return RESULT_DEVELOPER_ERROR;
    }

    private Bundle buyIntent(Intent purchaseScreen) {
        lastBuyIntent = purchaseScreen;
        Bundle result = response(RESULT_OK);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    private static Bundle response(int code) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", code);
        return result;
    }
}
