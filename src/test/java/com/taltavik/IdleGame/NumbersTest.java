/*
 * Pins BigDouble's sum, ordering and NumberUtils formatting rules with fixed values, one rule per
 * assertion.
 */
package com.taltavik.IdleGame;

import com.taltavik.IdleGame.BigDouble.BigDouble;
import org.junit.Test;

import static org.junit.Assert.*;

/** The big-number rules that coins, costs and income rest on, and how they are shown. */
public class NumbersTest {

    @Test
    public void addAlignsExponentsAndDropsNegligibleTerms() {
        // 2500 + 50 gives 2550 with exponent 3, so the sum is renormalised to a mantissa of 2.55.
        BigDouble sum = new BigDouble(2500).add(new BigDouble(50));
        assertEquals(2550.0, sum.toDouble(), 1e-9);
        assertEquals(3, sum.getExponent());
        BigDouble huge = new BigDouble(1, 30);
        // 9e12 lies 18 orders below 1e30, past a double's precision, so add hands back the same
        // instance, not an equal copy.
        assertSame(huge, huge.add(new BigDouble(9, 12)));
    }

    @Test
    public void compareOrdersByExponentThenMantissaAndFlipsForNegatives() {
        assertTrue(new BigDouble(9, 3).lessThan(new BigDouble(1, 4)));
        // With negatives the larger exponent is the smaller value: -1e4 sorts below -9e3.
        assertTrue(new BigDouble(-1, 4).lessThan(new BigDouble(-9, 3)));
        assertTrue(new BigDouble(-5).lessThan(BigDouble.zero));
        assertTrue(new BigDouble(1, 2).isGreaterOrEqual(new BigDouble(100)));
    }

    @Test
    public void formatUsesThousandsSuffixes() {
        assertEquals("999", NumberUtils.formatDefault(new BigDouble(999)));
        // Dropping the suffix and mapping a comma to a point lets the check hold for either
        // decimal separator.
        assertEquals("12.3", NumberUtils.formatDefault(new BigDouble(12345)).replace("K", "").replace(',', '.'));
        assertTrue(NumberUtils.formatDefault(new BigDouble(12345)).endsWith("K"));
        assertEquals("aa", NumberUtils.getSuffix(6));
        assertEquals("ba", NumberUtils.getSuffix(12));
        assertEquals("MAX", NumberUtils.formatDefault(BigDouble.positiveInfinity));
    }
}
