/*
 * Callback for reporting a purchase made for a named pack.
 */
package com.taltavik.IdleGame.DynamicPanels;

import com.taltavik.riextensions.iap.IAPPurchase;

public interface IAPListener {
    void onPurchase(String packName, IAPPurchase purchase);
}
