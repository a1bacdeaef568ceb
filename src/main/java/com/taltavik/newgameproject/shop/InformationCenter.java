/*
 * Wraps the ItemBuilder catalogue with lookups by item id and by list index, which return a
 * default or null when no item is found. init builds the catalogue only if it does not exist yet
 * and shares the same list, so it must run before any lookup. A purchase only starts a store
 * request; PaymentManager later calls grantItem once per unit bought.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.Game;
import com.taltavik.platform.IAPManager;

import java.util.ArrayList;

/**
 * The store catalogue: prices, currency symbols and consumable flags of the items ItemBuilder
 * builds, and the purchase front-end that sends requests to IAPManager.
 */
public class InformationCenter {
    public static final String DEFAULT_CURRENCY_SYMBOL = "$";

    public static ArrayList<ItemBuilder.Item> items;

    public static void init() {
        if (ItemBuilder.items == null) {
            ItemBuilder.init();
        }
        items = ItemBuilder.items;
    }

    public static void resetInformationCenter() {
        items = null;
    }

    private static ItemBuilder.Item getItem(String itemId) {
        // A linear scan by id. With duplicate ids the first match wins, and an unknown id gives
        // null.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id.equals(itemId)) {
                return items.get(i);
            }
        }
        return null;
    }

    // null when there is no item at this index.
    private static ItemBuilder.Item getItem(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    /**
     * The price to show, from a price in cents with the given number of decimals, e.g. 299 and 2
     * give 2.99.
     */
    public static float getPrice(String itemId, int priceCents, int decimals) {
        // Divides by 10 to the power of decimals, e.g. 1999 with 2 gives 19.99 and with 0 gives
        // 1999.
        return (float) (priceCents / Math.pow(10, decimals));
    }

    public static String getCurrencySymbol(String itemId) {
        ItemBuilder.Item item = getItem(itemId);
        return item == null ? DEFAULT_CURRENCY_SYMBOL : item.currencySymbol;
    }

    // Items outside the catalogue (gem packs, dynamic packs) are consumables.
    public static boolean isConsumable(String itemId) {
        ItemBuilder.Item item = getItem(itemId);
        return item == null || item.consumable;
    }

    /**
     * Sends a request for quantity of the item to the store. The item is granted when the store's
     * answer reaches PaymentManager.
     */
    public static void purchase(String itemId, int priceCents, int decimals, int quantity) {
        PaymentInformation paymentInformation = new PaymentInformation(itemId, quantity);
        // PaymentManager grants quantity units only if this object has its store purchase set when
        // the answer arrives.
        IAPManager.startPurchaseRequest(paymentInformation, itemId);
    }

    public static void grantItem(String itemId) {
        // Only the remove-ads item grants anything here; other ids are accepted and do nothing.
        if ("removeAds".equals(itemId)) {
            Game.removeAds();
        }
    }

    public static String getProductTitle(int index) {
        ItemBuilder.Item item = getItem(index);
        return item == null ? null : item.title;
    }

    public static String getProductPrice(int index) {
        ItemBuilder.Item item = getItem(index);
        // Joins the symbol and the float price with no formatting, so "$" and 1.0 give "$1.0".
        return item == null ? null : item.currencySymbol + getPrice(item.id, item.priceCents, item.decimals);
    }

    public static String getProductIcon(int index) {
        ItemBuilder.Item item = getItem(index);
        return item == null ? null : item.icon;
    }

    public static String getProductDescription(int index) {
        ItemBuilder.Item item = getItem(index);
        return item == null ? null : item.description;
    }
}
