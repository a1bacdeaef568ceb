/*
 * Receives dynamic-config callbacks and keeps a DynamicIAPClient wrapper for each incoming
 * product, held in two static collections: a product-id lookup and an active list.
 * onProductReceived decides where each new product goes. onProductUpdated walks the active list
 * and refreshes the matching clients. The remaining callbacks do nothing, and onPurchase always
 * returns false.
 */
package com.taltavik.IdleGame.DynamicPanels.DynamicConfig;

import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class DynamicConfigClient extends DynamicConfigManager implements DynamicConfigManager.DynamicConfigListener
{
    /**
     * Active clients. onProductUpdated casts every entry to DynamicIAPClient, so only those may be
     * added here.
     */
    public static ArrayList clients = new ArrayList();
    /**
     * Holds clients for deferred products, keyed by product id. A client stored here moves into
     * clients when the same id arrives again.
     */
    public static DictionaryKeyValue clientsByProductId = new DictionaryKeyValue();

    public static boolean isAvailable() {
        return DynamicIAPClient.enabled;
    }

    @Override
    public void onConfigReceived(JSONObject config) {
    }

    @Override
    public void onProductReceived(DynamicIAPProduct product, boolean deferred) {
        try {

            // A known id adds its stored client to the active list, but the entry stays in the
            // map, so each later arrival of that id adds the same client again.
            if (clientsByProductId.containsKey(product.productId)) {
                clients.add(clientsByProductId.get(product.productId));
            } else if (deferred || clientsByProductId.containsKey(product.productId)) {
                clientsByProductId.put(product.productId, new DynamicIAPClient(product));
            } else {
                clients.add(new DynamicIAPClient(product));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProductUpdated(DynamicIAPProduct product, String message) {
        if (product != null) {
            Iterator it = clients.iterator();
            while (it.hasNext()) {
                DynamicIAPClient client = (DynamicIAPClient) it.next();
                // Every matching client is refreshed, so a client added to the list twice is
                // refreshed twice.
                if (client.getProduct().productId.equals(product.productId)) {
                    client.refresh();
                }
            }
        }
    }

    @Override
    public boolean onPurchase(DynamicIAPProduct product, IAPPurchase purchase) {
        return false;
    }

    @Override
    public void onProductRemoved(DynamicIAPProduct product) {
    }

    @Override
    public void onMessage(String message) {
    }
}
