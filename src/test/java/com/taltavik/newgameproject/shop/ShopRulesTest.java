package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.Game;
import org.junit.Test;

import static org.junit.Assert.*;

/** Timer texts, the store catalogue look-ups and the purchase answer rule. */
public class ShopRulesTest {

    @Test
    public void timeShowsMinutesAndSecondsAndHoursFromOneHourOn() {
        assertEquals("00:00", Time.formatTime(0));
        assertEquals("01:05", Time.formatTime(65));
        assertEquals("59:59", Time.formatTime(3599L * 1000L + 999L));
        assertEquals("1:02:05", Time.formatTime(3725));
    }

    @Test
    public void catalogueAnswersForItsItemsAndDefaultsForOthers() {
        InformationCenter.init();
        assertEquals(1.0f, InformationCenter.getPrice("removeAds", 100, 2), 1e-6);
        assertEquals("$", InformationCenter.getCurrencySymbol("removeAds"));
        assertFalse(InformationCenter.isConsumable("removeAds"));
        assertTrue(InformationCenter.isConsumable("gems_pack1"));
        assertEquals("$1.0", InformationCenter.getProductPrice(0));
        assertNull(InformationCenter.getProductTitle(7));
    }

    @Test
    public void anUnpaidAnswerGrantsNothing() {
        boolean before = Game.adsDisabled;
        PaymentInformation payment = new PaymentInformation("removeAds", 1);
        PaymentManager.onPurchaseResult(payment, 3);
        PaymentManager.onPurchaseResult(payment, 101);
        assertEquals(before, Game.adsDisabled);
    }
}
