/*
 * Carries a purchase request from InformationCenter to PaymentManager. The purchase stays null
 * until setPurchase is called, and PaymentManager grants nothing while it is null.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.riextensions.iap.IAPPurchase;

/**
 * One purchase request: the item and the quantity, and the store's purchase once the store has
 * answered.
 */
public class PaymentInformation {
    public String itemId;
    public int quantity;
    public IAPPurchase purchase;

    public PaymentInformation(String itemId, int quantity) {
        this.itemId = itemId;
        this.quantity = quantity;
    }

    public void setPurchase(IAPPurchase purchase) {
        this.purchase = purchase;
    }
}
