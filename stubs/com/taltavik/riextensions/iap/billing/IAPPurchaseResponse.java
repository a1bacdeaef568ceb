// Stand-in for the billing library's answer to a purchase request (riextensions iap.billing).
package com.taltavik.riextensions.iap.billing;

import com.taltavik.riextensions.iap.IAPPurchase;

public class IAPPurchaseResponse {
    public int responseCode;
    public IAPPurchase purchase;

    public IAPPurchaseResponse(int responseCode, IAPPurchase purchase) {
        this.responseCode = responseCode;
        this.purchase = purchase;
    }
}
