/*
 * Holds the fixed store catalogue as a static list that init replaces on each call and
 * resetItemBuilder clears. Items cannot change once built. The list holds one non-consumable
 * remove-ads item priced 1.00 in dollars.
 */
package com.taltavik.newgameproject.shop;

import java.util.ArrayList;

/**
 * Builds the store catalogue that InformationCenter sells from: one Item per store item.
 */
public class ItemBuilder {

    public static class Item {
        public final String id;
        public final String title;
        public final String description;
        public final String icon;
        // Price in cents with this many decimals, e.g. 100 and 2 give 1.00.
        public final int priceCents;
        public final int decimals;
        public final String currencySymbol;
        // A consumable can be bought again; the others are owned once bought.
        public final boolean consumable;

        public Item(String id, String title, String description, String icon, int priceCents, int decimals, String currencySymbol, boolean consumable) {
            this.id = id;
            this.title = title;
            this.description = description;
            this.icon = icon;
            this.priceCents = priceCents;
            this.decimals = decimals;
            this.currencySymbol = currencySymbol;
            this.consumable = consumable;
        }
    }

    public static ArrayList<Item> items;

    public static void init() {
        items = new ArrayList<>();
        // The id "removeAds" must match the id InformationCenter.grantItem checks, or buying this
        // item grants nothing.
        items.add(new Item("removeAds", "Remove Ads", "Play without ads", "Images/GUI/shop/removeAds.png", 100, 2, "$", false));
    }

    /**
     * Clearing the list makes the next InformationCenter.init rebuild it.
     */
    public static void resetItemBuilder() {
        items = null;
    }
}
