/*
 * Checks Time.formatTime: two-digit minutes and seconds under an hour, and an unpadded hour field
 * from one hour on.
 */
package com.taltavik.newgameproject.shop;

import org.junit.Test;

import static org.junit.Assert.*;

/** The countdown text on the double-production buttons. */
public class ShopRulesTest {

    @Test
    public void timeShowsMinutesAndSecondsAndHoursFromOneHourOn() {
        assertEquals("00:00", Time.formatTime(0));
        assertEquals("01:05", Time.formatTime(65));
        assertEquals("59:59", Time.formatTime(3599L * 1000L + 999L));
        assertEquals("1:02:05", Time.formatTime(3725));
    }
}
