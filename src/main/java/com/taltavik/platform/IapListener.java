/*
 * Keeps one lazily created listener, registered with the IAP library, that handles purchases the
 * library reports as pending. Entries that carry extra parameters are treated as dynamic offers:
 * ads are removed, gem rewards granted, the pending record removed, and the purchase consumed or
 * recorded in Storage. Other entries are granted by mapping their key through
 * IAPManager.itemNameMap, so initIapMappings must have run first.
 */
package com.taltavik.platform;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.PendingIAPInfo;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

public class IapListener implements IAP.PendingPurchases {
    public static IapListener instance;

    public static IapListener getInstance() {
        if (instance == null) {
            instance = new IapListener();
        }
        return instance;
    }

    /**
     * Creates the instance if needed and hands it to the IAP library.
     */
    public static void registerListener() {
        IAP.setPendingPurchasesListener(getInstance());
    }

    @Override
    public void processPendingPurchases(DictionaryKeyValueTyped pendingIAPs) {
        try {
            Object[] keys = pendingIAPs.getAllKeys();
            boolean purchaseSuccessful = false;
            for (int i = 0; i < keys.length; i++) {
                String itemName = (String) keys[i];
                PendingIAPInfo iapInfo = (PendingIAPInfo) pendingIAPs.get(itemName);
                com.taltavik.riextensions.utilities.collections.DictionaryKeyValue extraParamsPayLoad = iapInfo.extraParams;
                if (extraParamsPayLoad != null && extraParamsPayLoad.size() > 0) {
                    Game.removeAds();
                    // extraParams is a riextensions DictionaryKeyValue, while
                    // grantDynamicIapRewards takes this package's class, so the hashMap entries
                    // are copied across.
                    DictionaryKeyValue dictionary = new DictionaryKeyValue();
                    dictionary.hashMap.putAll(iapInfo.extraParams.hashMap);
                    IAPManager.grantDynamicIapRewards(dictionary);
                    IAP.removePendingPurchase(iapInfo.purchase.purchaseToken);
                    if (iapInfo.consumable) {
                        IAP.consume(iapInfo.purchase);
                    } else {
                        // Non-consumables are recorded in Storage under their product id with the
                        // value "true".
                        Storage.putString(iapInfo.productId, "true");
                    }
                    purchaseSuccessful = true;
                }
                else {
                    InformationCenter.grantItem((String) IAPManager.itemNameMap.get((String) keys[i]));
                }

                // purchaseSuccessful is declared before the loop and only ever set to true. From
                // the first dynamic-reward entry onward, every remaining entry in the batch also
                // shows this dialog.
                if(purchaseSuccessful) {
                    PlatformService.showDialog(PlatformService.stringToId(iapInfo.purchase.productId), "Success",
                            "Your Purchase of " + iapInfo.purchase.productId + " is Complete, If Rewards are not received, re-purchase the same pack again to automatically get the rewards without paying");
                }
                System.out.println("Pending Purchase Complete ... " + iapInfo.productId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
