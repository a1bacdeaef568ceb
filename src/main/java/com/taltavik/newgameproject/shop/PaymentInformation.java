package com.taltavik.newgameproject.shop;

import com.taltavik.riextensions.iap.IAPPurchase;

/**
 * One purchase request: the item, the price shown and the quantity, and the store's purchase once
 * the store has answered.
 */
public class PaymentInformation {
    public String itemId;
    public int priceCents;
    public int decimals;
    public int quantity;
    public IAPPurchase purchase;

    public PaymentInformation(String itemId, int priceCents, int decimals, int quantity) {
        this.itemId = itemId;
        this.priceCents = priceCents;
        this.decimals = decimals;
        this.quantity = quantity;
    }

    public void setPurchase(IAPPurchase purchase) {
        this.purchase = purchase;
    }
}
