// Stand-in for the billing library's product record (riextensions iap); purchase is null unless owned.
package com.taltavik.riextensions.iap;

public class IAPProduct {
    public IAPPurchase purchase;
}
