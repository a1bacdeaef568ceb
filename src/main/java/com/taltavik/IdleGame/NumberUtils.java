/*
 * Formats BigDouble values for display: values below 1000 as whole numbers, larger ones as one to
 * three leading digits followed by a thousands suffix, and infinite or NaN values as "MAX".
 * Suffixes run K through Z and then continue as generated lowercase letter strings, which are
 * cached by index.
 */
package com.taltavik.IdleGame;

import com.taltavik.IdleGame.BigDouble.BigDouble;

import java.text.DecimalFormat;
import java.util.HashMap;

public class NumberUtils {
    public static final double THOUSAND = Math.pow(10, 3);
    public static final double LN_THOUSAND = Math.log(1000);
    public static HashMap suffixCache;
    public static float maxFloat = 9E37f;
    public static final DecimalFormat wholeFormat = new DecimalFormat("#");
    public static final DecimalFormat oneDecimalFormat = new DecimalFormat("0.#");
    public static final DecimalFormat oneToTwoDecimalFormat = new DecimalFormat("0.0#");
    public static final DecimalFormat twoToThreeDecimalFormat = new DecimalFormat("0.00#");

    public static final String[] suffixes = new String[]{"K", "M", "B", "T", "Q", "Z"};

    public static String formatNumber(BigDouble value, DecimalFormat decimalFormat) {
        if (BigDouble.isInfinite(value) || BigDouble.isNaN(value)) return "MAX";
        if (value.lessThan(THOUSAND)) {
            return wholeFormat.format((float) value.toDouble());
        }
        // Moves the mantissa into the current thousands group: 12345 has exponent 4, 4 % 3 = 1,
        // giving 12.345.
        double actualValue = value.getMantissa() * Math.pow(10, (value.getExponent() % 3));
        // Values above 100 lose their decimals, so exponent 5 with mantissa 1.2345 shows as 123K
        // rather than 123.5K.
        if (actualValue > 100) actualValue = Math.round(actualValue);

        // Exponent 3–5 gives index 0 ("K"), and exponent 6–8 gives index 1 ("M").
        String suffix = getSuffix((int) (value.getExponent() / 3 - 1));

        String formattedNumber = decimalFormat.format(actualValue);
        return String.format("%s%s", formattedNumber, suffix);
    }

    /**
     * Indexes 0–5 use the fixed suffixes. Beyond that, the last letter cycles a–f and base-26
     * letters are prepended: 6 gives "aa", 11 gives "af", 12 gives "ba".
     */
    public static String getSuffix(long suffixIndex) {
        if (suffixCache == null)
            suffixCache = new HashMap();

        // Keys are boxed longs, so lookups stay consistent for every caller, since the int
        // argument is widened to long.
        if (suffixCache.containsKey(suffixIndex)) {
            return (String) suffixCache.get(suffixIndex);
        }
        StringBuilder base26 = new StringBuilder();
        if (suffixIndex < 6) {
            suffixCache.put(suffixIndex, suffixes[(int) suffixIndex]);
            return suffixes[(int) suffixIndex];
        }
        long remaining = suffixIndex - 6;
        base26.append((char) ('a' + (remaining % 6)));
        remaining = remaining / 6;
        do {
            base26.insert(0, (char) ('a' + (remaining % 26)));
            remaining = remaining / 26;
        } while (remaining > 0);
        suffixCache.put(suffixIndex, base26.toString());
        return base26.toString();
    }

    public static String formatDefault(BigDouble value) {
        return formatNumber(value, oneDecimalFormat);
    }

    public static String formatWith(BigDouble value, DecimalFormat decimalFormat) {
        return formatNumber(value, decimalFormat);
    }
}
