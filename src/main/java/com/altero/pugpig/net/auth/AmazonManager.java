package com.altero.pugpig.net.auth;

import android.content.Context;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.PPLog;
import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

/**
 * What the Amazon Appstore says of the user: who is signed in, the receipts held by SKU, and the
 * prices. Each is learnt from the store's answers, which arrive later on the main thread.
 */
public class AmazonManager implements PurchasingListener {

    /**
     * Null until the store has answered; false when it has no Amazon Appstore.
     */
    public static Boolean storeIsAvailableFlag;

    private static AmazonManager instance;

    private final Context context = Application.context();
    private final HashMap<String, String> receipts = new HashMap<>();
    private final HashMap<String, String> prices = new HashMap<>();
    private String userId;
    private String subscribingParentSku;

    /**
     * One manager for each running app. Registering asks the store for the user and receipts.
     */
    public static synchronized AmazonManager registerInstance() {
        if (instance == null || instance.context != Application.context()) {
            instance = new AmazonManager();
            PurchasingService.registerListener(instance.context, instance);
            PurchasingService.getUserData();
            PurchasingService.getPurchaseUpdates(true);
        }
        return instance;
    }

    /**
     * Null until the store has answered with the price; the first call asks it.
     */
    public String price(String sku) {
        if (!prices.containsKey(sku)) {
            PurchasingService.getProductData(new HashSet<>(Collections.singleton(sku)));
        }
        return prices.get(sku);
    }

    public boolean hasPurchased(String sku) {
        return receipts.containsKey(sku);
    }

    /**
     * A successful purchase of a subscription term counts for its parent SKU too.
     */
    public void subscribe(String sku, String parentSku) {
        subscribingParentSku = parentSku;
        PurchasingService.purchase(sku);
    }

    public boolean isLoggedIn() {
        return userId != null;
    }

    /**
     * The receipt id held for the SKU, or null.
     */
    public String tokenForSku(String sku) {
        return receipts.get(sku);
    }

    public String activeUserId() {
        return userId;
    }

    /**
     * The user info of a KGAuthChangeNotification.
     */
    public static Dictionary buildNotificationDictionary(Authorisation.ChangeType changeType, String productIdentifier, AuthError error) {
        Dictionary dictionary = new Dictionary();
        dictionary.setObject(changeType, "changeType");
        dictionary.setObject(productIdentifier, "productIdentifier");
        dictionary.setObject(error, "error");
        return dictionary;
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        storeIsAvailableFlag = response.getRequestStatus() != UserDataResponse.RequestStatus.NOT_SUPPORTED;
        userId = response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL ? response.getUserData().getUserId() : null;
        PPLog.Log("AmazonManager: user %s", userId);
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        if (response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL) {
            for (Product product : response.getProductData().values()) {
                prices.put(product.getSku(), product.getPrice());
            }
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        PPLog.Log("AmazonManager: purchase %s", response.getRequestStatus());
        if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            userId = response.getUserData().getUserId();
            Receipt receipt = response.getReceipt();
            receipts.put(receipt.getSku(), receipt.getReceiptId());
            if (subscribingParentSku != null) {
                receipts.put(subscribingParentSku, receipt.getReceiptId());
            }
        }
    }

    /**
     * A cancelled receipt takes its SKU away.
     */
    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        if (response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            for (Receipt receipt : response.getReceipts()) {
                if (receipt.isCanceled()) {
                    receipts.remove(receipt.getSku());
                } else {
                    receipts.put(receipt.getSku(), receipt.getReceiptId());
                }
            }
        }
    }
}
