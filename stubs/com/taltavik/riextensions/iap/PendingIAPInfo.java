// Stand-in for the billing library's record of a purchase not yet delivered (riextensions iap).
package com.taltavik.riextensions.iap;

import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class PendingIAPInfo {
    public String productId;
    public boolean consumable;
    public DictionaryKeyValue extraParams;
    public IAPPurchase purchase;
}
