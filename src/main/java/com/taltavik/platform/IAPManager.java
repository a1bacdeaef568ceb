/*
 * Connects the shop to the IAP store library. initIapMappings fills two static tables:
 * productIdMap maps in-game item ids to store product ids, and itemNameMap maps store product ids
 * to item names. The other methods read these tables. Purchases call IAP.purchase on a new
 * background thread, so the caller returns at once, and results come back through a listener,
 * PaymentManager or a consume call. initIapMappings must run before getIapIds or
 * startPurchaseRequest, because both read productIdMap.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.IdleGame.DynamicPanels.IAPListener;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.IAPPurchaseListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.PaymentInformation;
import com.taltavik.newgameproject.shop.PaymentManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;

public class IAPManager {

    /**
     * Both maps stay null until initIapMappings runs. itemNameMap values are the names that
     * IapListener passes to InformationCenter.grantItem.
     */
    public static DictionaryKeyValue productIdMap, itemNameMap;

    /**
     * Only a key equal to "gems" in any letter case has an effect; other keys are read and
     * ignored. For {"gems": "250"} the wallet gets addCurrency(250.0, 0, "dynamicIAP"). A value
     * that does not parse as a float makes Float.parseFloat throw NumberFormatException, and this
     * method does not catch it.
     */
    public static void grantDynamicIapRewards(DictionaryKeyValue rewardDictionary) {
        Object[] keysArray = rewardDictionary.keys();

        // Keys come back as Object, so each is cast to String here; a key of any other type would
        // throw ClassCastException.
        String[] rewardKeys = new String[keysArray.length];
        for (int i = 0; i < keysArray.length; i++) {
            rewardKeys[i] = (String) keysArray[i];
        }


        int numRewards = rewardKeys.length;
        for (int i = 0; i < numRewards; i++) {
            String rewardValue = (String) rewardDictionary.get(rewardKeys[i]);

            if(rewardKeys[i].equalsIgnoreCase("gems")) {
                PlayerWallet.addCurrency(Float.parseFloat(rewardValue),0,"dynamicIAP");
            }
        }
    }
    /**
     * The array is one longer than the map, and its last slot always holds "remove_ads". With the
     * seven entries built by initIapMappings it has eight elements.
     */
    public static String[] getIapIds() {
        Object[] ids = productIdMap.getAllValues();
        String[] idArray = new String[ids.length +1];
        for (int i = 0; i < ids.length; i++) {
            idArray[i] = (String) ids[i];
            Debug.log("IAP=> getIapIds "+idArray[i]);
        }

        try {
            idArray[ids.length] = "remove_ads";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return idArray;
    }

    public static void initIapMappings() {
        // Fresh maps are created on every call, so entries from an earlier call do not carry over.
        productIdMap = new DictionaryKeyValue();
        itemNameMap = new DictionaryKeyValue();

        productIdMap.put("removeAds", "remove_ads");
        productIdMap.put("gemsPack1", "gems_pack1");
        productIdMap.put("gemsPack2", "gems_pack2");
        productIdMap.put("gemsPack3", "gems_pack3");
        productIdMap.put("gemsPack4", "gems_pack4");
        productIdMap.put("gemsPack5", "gems_pack5");
        productIdMap.put("gemsPack6", "gems_pack6");


        //Coin Pack
        if(Game.isPaused) {
            // The first six packs are keyed by _india product ids when Game.isPaused is true at
            // the moment this runs, and by the plain ids otherwise. The in-game names are the same
            // either way.
            itemNameMap.put("cash_pack_1_india", "CashPack1");
            itemNameMap.put("cash_pack_2_india", "CashPack2");
            itemNameMap.put("gold_pack_1_india", "GoldPack1");
            itemNameMap.put("gold_pack_2_india", "GoldPack2");
            itemNameMap.put("dailypackcash1_india", "dailyPackCash1");
            itemNameMap.put("dailypackgold1_india", "dailyPackGold1");
        }
        else {
            itemNameMap.put("cash_pack_1", "CashPack1");
            itemNameMap.put("cash_pack_2", "CashPack2");
            itemNameMap.put("goldpack1", "GoldPack1");
            itemNameMap.put("goldpack2", "GoldPack2");
            itemNameMap.put("dailypackcash1", "dailyPackCash1");
            itemNameMap.put("dailypackgold1", "dailyPackGold1");
        }

        // The entries from here on are added whichever branch ran above.
        itemNameMap.put("supplypack", "supplyPack");
        itemNameMap.put("cash_pack_3", "CashPack3");
        itemNameMap.put("cash_pack_4", "CashPack4");
        itemNameMap.put("cash_pack_5", "CashPack5");
        itemNameMap.put("cash_pack_7", "CashPack7");
        itemNameMap.put("goldpack3", "GoldPack3");
        itemNameMap.put("goldpack4", "GoldPack4");
        itemNameMap.put("goldpack5", "GoldPack5");
        itemNameMap.put("gold_pack_7", "GoldPack7");
        itemNameMap.put("double_jump", "doubleJump");
        itemNameMap.put("ninja_jump", "ninjaJump");
        itemNameMap.put("double_cash", "doubleCash");
        itemNameMap.put("double_damage", "doubleDamage");
        itemNameMap.put("remove_ads", "removeAds");

        // Weapons
        itemNameMap.put("firegun", "fireGun");
        itemNameMap.put("grenadelauncher", "grenadeLauncher");
        itemNameMap.put("hammergun", "hammerGun");
        itemNameMap.put("hominggun", "homingGun");
        itemNameMap.put("lasergun", "laserGun");
        itemNameMap.put("machinegun5", "machineGun5");
        itemNameMap.put("rocketlauncher1", "rocketLauncher1");
        itemNameMap.put("shotgun5", "shotGun5");
        itemNameMap.put("weaponx", "weaponX");
        itemNameMap.put("widegun", "wideGun");
        itemNameMap.put("smg4", "smg4");
        itemNameMap.put("plasmagun", "plasmaGun");

        //Melee Weapons
        itemNameMap.put("bat", "bat");
        itemNameMap.put("crowbar", "crowbar");
        itemNameMap.put("karambit", "karambit");
        itemNameMap.put("machete", "machete");
        itemNameMap.put("sword", "sword");

        // Deals
        itemNameMap.put("starterpack70", "pack70PercentOff");
        itemNameMap.put("starterpack70india", "pack70PercentOffIndia");
        itemNameMap.put("cashsupplypack", "cashComboPack");
        itemNameMap.put("goldsupplypack", "goldComboPack");
        itemNameMap.put("ultrapack", "ultraPackSticker");
        itemNameMap.put("killerpack", "killerPackSticker");
        itemNameMap.put("destructionpack", "destructionPack");
        itemNameMap.put("hunterpack", "hunterPack");
        itemNameMap.put("smallcashpack", "smallPack");
        itemNameMap.put("smallgoldpack", "smallPack");
        itemNameMap.put("smallcashpack", "smallPack");
        itemNameMap.put("smallgoldpack", "smallPackGold");

        itemNameMap.put("supersaver", "superSaverPack");
        itemNameMap.put("supersaverindia", "superSaverPackIndia");
        itemNameMap.put("championspacks", "championsPacks");
        itemNameMap.put("hunterpackindia", "hunterPackIndia");
        itemNameMap.put("bigsaverpack", "bigSaverPack");
        itemNameMap.put("survivalpack", "survivalPack");
        itemNameMap.put("hammerpack", "hammerPack");

        itemNameMap.put("utility", "utility");
        itemNameMap.put("alien", "alien");

        // Supply Deals
        itemNameMap.put("cashsupply", "cashSupply");
        itemNameMap.put("goldsupply", "goldSupply");

        itemNameMap.put("golddailydeals1", "goldDailyDeal1");

        itemNameMap.put("golddailydeals2", "goldDailyDeal2");

        itemNameMap.put("goldcashdailydeal", "goldCashDailyDeal1");

        itemNameMap.put("cashdailydeals1", "cashDailyDeal1");

        itemNameMap.put("cashdailydeals2", "cashDailyDeal2");

        itemNameMap.put("utilitydailydeal", "utilityDailyDeal1");

        itemNameMap.put("goldweeklydeals1", "weekGoldDeal");

        itemNameMap.put("goldcashweeklydeal", "weekGoldCashDeal");

        itemNameMap.put("cashweeklydeals1", "weekCashDeal");

        itemNameMap.put("utilityweeklydeal", "weekgoldUtilityDeal");
    }

    public static boolean isRemoveAdsPurchased() {
        // A missing key falls back to "false". Boolean.parseBoolean returns true only for "true"
        // in any case, so any other stored text counts as not purchased.
        return Boolean.parseBoolean(Storage.getString("REMOVE_ADS", "false"));
    }

    /**
     * On desktop there is no store, so the listener is told at once, on the calling thread, that
     * the purchase completed. Elsewhere the purchase runs on a new thread, and the listener is
     * called on that thread only when the response carries a purchase.
     */
    public static void purchaseItem(final String productId, final IAPPurchaseListener listener, final boolean autoConsume) {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            if (listener != null) {
                listener.onPurchaseComplete(productId);
            }
            return;
        }
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        try {
                            IAPPurchaseResponse iapPurchaseResponse = IAP.purchase(productId, autoConsume, true);
                            IAPPurchase iapPurchase = iapPurchaseResponse.purchase;

                            Debug.log(" IAPResponse = " + iapPurchaseResponse.responseCode);


                            if (iapPurchase != null) {
                                // With autoConsume the purchase is consumed before the listener is
                                // notified.
                                if (autoConsume) {
                                    IAP.consume(iapPurchase);
                                }
                                listener.onPurchaseComplete(productId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }).start();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
    /**
     * Whatever productId is given, the only effect is Game.removeAds.
     */
    public static void refreshGameState(String productId)
    {
        Game.removeAds();
    }
    /**
     * In debug mode the store is skipped and PaymentManager gets the fixed result code 101 at
     * once. Otherwise the store id is looked up from productIdMap by paymentInformation.itemId,
     * and the purchase runs on a new thread while a loading indicator is shown.
     */
    public static void startPurchaseRequest(final PaymentInformation paymentInformation, String productID) {
        if(Debug.debugMode)
        {
            PaymentManager.onPurchaseResult(paymentInformation,101);
            return;
        }
        String productId = (String) productIdMap.get(paymentInformation.itemId);
        Debug.log("IAP request made : " + productId , (short)1);
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Whether the store call auto-consumes is decided per item by
                    // InformationCenter, not by the caller.
                    boolean autoConsume = InformationCenter.isConsumable(paymentInformation.itemId);
                    IAPPurchaseResponse iapPurchaseResponse = IAP.purchase(productId, autoConsume, true);
                    // A null response is only logged: PaymentManager is not called, but the
                    // loading indicator is still hidden below.
                    if (iapPurchaseResponse == null) {
                        Debug.log("iapPurchase null ");
                    }
                    else {

                        // The purchase is stored on paymentInformation before the result callback,
                        // so PaymentManager can read it from there.
                        paymentInformation.setPurchase(iapPurchaseResponse.purchase);
                        int responseCode = iapPurchaseResponse.responseCode;
                        Debug.log(" IAPResponse = " + responseCode );
                        PaymentManager.onPurchaseResult(paymentInformation,responseCode);
                    }

                    PlatformService.hideLoading();
                }
            }).start();

            // The indicator sits at half of GameManager.screenWidth and screenHeight, for example
            // (640, 360) on a 1280x720 screen.
            PlatformService.showLoading(GameManager.screenWidth / 2, GameManager.screenHeight / 2);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
    /**
     * The store call never auto-consumes here; any returned purchase is consumed by this code and
     * then passed, with the product id, to the listener on the background thread. A null purchase
     * means no callback, and exceptions are only printed.
     */
    public static void purchaseItemAsync(final String productId, String productID, final IAPListener listener) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        try {
                            IAPPurchaseResponse iapPurchaseResponse = IAP.purchase(productId, false, true);
                            IAPPurchase iapPurchase = iapPurchaseResponse.purchase;

                            Debug.log(" IAPResponse = " + iapPurchaseResponse.responseCode);

                            if (iapPurchase != null) {
                                IAP.consume(iapPurchase);
                                listener.onPurchase(productId, iapPurchaseResponse.purchase);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }).start();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
