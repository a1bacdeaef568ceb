package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.Game;
import org.junit.Test;

import static org.junit.Assert.*;

/** Timer texts and the purchase answer rule. */
public class ShopRulesTest {

    @Test
    public void timeShowsMinutesAndSecondsAndHoursFromOneHourOn() {
        assertEquals("00:00", Time.formatTime(0));
        assertEquals("01:05", Time.formatTime(65));
        assertEquals("59:59", Time.formatTime(3599L * 1000L + 999L));
        assertEquals("1:02:05", Time.formatTime(3725));
    }

    @Test
    public void anUnpaidAnswerGrantsNothing() {
        boolean before = Game.adsDisabled;
        PaymentInformation payment = new PaymentInformation("removeAds", 100, 2, 1);
        PaymentManager.onPurchaseResult(payment, 3);
        PaymentManager.onPurchaseResult(payment, 101);
        assertEquals(before, Game.adsDisabled);
    }
}
