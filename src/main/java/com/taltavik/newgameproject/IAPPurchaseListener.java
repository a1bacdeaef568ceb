/*
 * Declares a single callback that receives the id of a completed purchase.
 */
package com.taltavik.newgameproject;

/**
 * Told by IAPManager.purchaseItem when a purchase of productId went through.
 */
public interface IAPPurchaseListener {
    void onPurchaseComplete(String productId);
}
