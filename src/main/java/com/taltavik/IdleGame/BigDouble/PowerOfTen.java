/*
 * Builds a 632-entry table of the doubles 1e-323 through 1e308 once, parsing each from text, for
 * lookup by exponent.
 */
package com.taltavik.IdleGame.BigDouble;

public class PowerOfTen
{

    public static final double[] powers = createPowers();

    public static double[] createPowers()
    {
        double[] res = new double[632];
        for (int i = -323; i <= 308; i++) {
            res[i + 323] = Double.parseDouble("1e" + i);
        }

        return res;
    }

    public static double powerOfTen(long val)
    {
        // Offset 323 maps exponent -323 to index 0; exponents outside -323..308 throw.
        int index = (int) val + 323;
        return powers[index];
    }
}
