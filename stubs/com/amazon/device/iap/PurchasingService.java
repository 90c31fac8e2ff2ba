/*
 * Stand-in for the Amazon in-app purchasing API's PurchasingService: the served
 * amazon-appstore-sdk fails bytecode verification inside Robolectric. It answers the registered
 * listener on the main thread as a store with no signed-in user, no receipts and no prices, where
 * a purchase fails. Only a test sets its public fields to have it answer a user, receipts and
 * prices.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {

    /** The signed-in user; null: nobody. */
    public static String userId;
    /** Receipt ids by SKU, for the signed-in user. */
    public static final Map<String, String> receiptIds = new HashMap<>();
    /** Prices by SKU. */
    public static final Map<String, String> prices = new HashMap<>();

    private static PurchasingListener listener;

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static void getUserData() {
        final UserData user = userId == null ? null : new UserData(userId);
        answer(new Runnable() {
            public void run() {
                listener.onUserDataResponse(new UserDataResponse(user == null ? UserDataResponse.RequestStatus.FAILED : UserDataResponse.RequestStatus.SUCCESSFUL, user));
            }
        });
    }

    public static void getPurchaseUpdates(boolean reset) {
        final ArrayList<Receipt> receipts = new ArrayList<>();
        for (Map.Entry<String, String> receipt : receiptIds.entrySet()) {
            receipts.add(new Receipt(receipt.getKey(), receipt.getValue(), false));
        }
        answer(new Runnable() {
            public void run() {
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(userId == null ? PurchaseUpdatesResponse.RequestStatus.FAILED : PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipts));
            }
        });
    }

    public static void getProductData(Set<String> skus) {
        final Map<String, Product> products = new HashMap<>();
        for (String sku : skus) {
            if (prices.containsKey(sku)) {
                products.put(sku, new Product(sku, prices.get(sku)));
            }
        }
        answer(new Runnable() {
            public void run() {
                listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, products));
            }
        });
    }

    /**
     * Succeeds only for a signed-in user who already holds a receipt for the SKU.
     */
    public static void purchase(String sku) {
        final String receiptId = userId == null ? null : receiptIds.get(sku);
        final PurchaseResponse response = receiptId == null
                ? new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null, null)
                : new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, new UserData(userId), new Receipt(sku, receiptId, false));
        answer(new Runnable() {
            public void run() {
                listener.onPurchaseResponse(response);
            }
        });
    }

    private static void answer(Runnable response) {
        Log.i("PurchasingService", "stand-in answers " + listener);
        new Handler(Looper.getMainLooper()).post(response);
    }
}
