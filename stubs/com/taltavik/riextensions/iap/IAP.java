// Stand-in for the store billing service (riextensions IAP). There is no store here: it answers
// unpaid. No purchase succeeds, and nothing is owned or pending unless a test's own call puts it
// into owned / pending.
package com.taltavik.riextensions.iap;

import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class IAP {
    /** Billing's "billing unavailable" answer. */
    public static final int BILLING_UNAVAILABLE = 3;

    /** Owned purchases by product id. */
    public static HashMap<String, IAPPurchase> owned = new HashMap<String, IAPPurchase>();
    /** Paid but undelivered purchases by product id. */
    public static LinkedHashMap<String, PendingIAPInfo> pending = new LinkedHashMap<String, PendingIAPInfo>();
    public static PendingPurchases pendingPurchasesListener;

    public interface PendingPurchases {
        void processPendingPurchases(DictionaryKeyValueTyped pendingIAPs);
    }

    public static IAPPurchaseResponse purchase(String productId, boolean autoConsume, boolean showLoading) {
        System.out.println("[IAP] no store here, purchase of " + productId + " not made");
        return new IAPPurchaseResponse(BILLING_UNAVAILABLE, null);
    }

    public static void consume(IAPPurchase purchase) {
        if (purchase == null) return;
        if (owned.get(purchase.productId) == purchase) {
            owned.remove(purchase.productId);
        }
    }

    /**
     * One product per id, in the order asked; its purchase is the owned one or null.
     */
    public static IAPProduct[] getProducts(String[] productIds) {
        IAPProduct[] products = new IAPProduct[productIds.length];
        for (int i = 0; i < productIds.length; i++) {
            products[i] = new IAPProduct();
            products[i].purchase = owned.get(productIds[i]);
        }
        return products;
    }

    /**
     * Hands the pending purchases, if any, to the registered listener.
     */
    public static void refresh() {
        if (pendingPurchasesListener == null || pending.isEmpty()) return;
        DictionaryKeyValueTyped<String, PendingIAPInfo> pendingIAPs = new DictionaryKeyValueTyped<String, PendingIAPInfo>();
        for (String productId : new java.util.ArrayList<String>(pending.keySet())) {
            pendingIAPs.put(productId, pending.get(productId));
        }
        pendingPurchasesListener.processPendingPurchases(pendingIAPs);
    }

    public static void removePendingPurchase(String purchaseToken) {
        Iterator<PendingIAPInfo> it = pending.values().iterator();
        while (it.hasNext()) {
            PendingIAPInfo info = it.next();
            if (info.purchase != null && purchaseToken != null && purchaseToken.equals(info.purchase.purchaseToken)) {
                it.remove();
            }
        }
    }

    public static void setPendingPurchasesListener(PendingPurchases listener) {
        pendingPurchasesListener = listener;
    }

    public static void onLevelUp() {
        System.out.println("[IAP] level up noted");
    }
}
