package com.taltavik.platform;

import com.taltavik.GameHarness;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.PendingIAPInfo;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import org.junit.Test;

import static org.junit.Assert.*;

/** A purchase paid but not delivered, in a launch of its own since its delivery removes the ads. */
public class PendingPurchaseLaunchTest {

    @Test
    public void worldSelectDeliversAPendingPurchasesGemsAndKeepsTheProduct() {
        GameHarness.start();
        float gems = GameHarness.call(() -> PlayerWallet.getBalance(0));
        PendingIAPInfo info = new PendingIAPInfo();
        info.productId = "gems_pack1";
        info.extraParams = new DictionaryKeyValue();
        info.extraParams.put("gems", "50");
        info.purchase = new IAPPurchase();
        info.purchase.productId = "gems_pack1";
        info.purchase.purchaseToken = "token1";
        IAP.pending.put("gems_pack1", info);
        GameHarness.open(602);
        assertEquals(gems + 50, GameHarness.call(() -> PlayerWallet.getBalance(0)), 1e-6);
        assertTrue(IAP.pending.isEmpty());
        assertEquals("true", GameHarness.call(() -> Storage.getString("gems_pack1", "")));
        assertEquals("true", GameHarness.call(() -> Storage.getString("REMOVE_ADS", "")));
    }
}
