// Stand-in for the billing library's purchase record (riextensions iap).
package com.taltavik.riextensions.iap;

public class IAPPurchase {
    public String productId;
    public String purchaseToken;
}
