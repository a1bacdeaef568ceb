/*
 * Represents numbers as a double mantissa times ten to a long exponent, keeping the mantissa's
 * magnitude in [1, 10) so values far outside the double range stay usable. Almost every way in
 * goes through normalize, which rescales a raw mantissa into that range using the PowerOfTen
 * table, while create stores a pair untouched. Arithmetic works on the pair directly: multiply
 * adds exponents, add aligns the smaller operand to the bigger one's exponent, and pow mixes
 * Math.pow with base-10 logarithms. Divide, subtract and the comparison helpers are built on these
 * and on compareTo. Fields are final, so operations return other instances rather than changing a
 * value.
 */
package com.taltavik.IdleGame.BigDouble;

import java.util.Objects;

/**
 * BigDouble - a number stored as a mantissa and a base-10 exponent, so it can go far beyond the range of double.
 */

public class BigDouble implements Comparable<BigDouble>
{

    /**
     * The constants are built with create rather than normalize, because normalize returns the
     * zero field for a zero mantissa, and that field is still null while it is being initialized.
     */
    public static final BigDouble zero = BigDouble.create(0, 0);
    public static final BigDouble one = BigDouble.create(1, 0);
    /**
     * NaN is recognized by its mantissa alone through isNaN, and compareTo orders it below every
     * other value.
     */
    public static final BigDouble nan = BigDouble.create(Double.NaN, Long.MIN_VALUE);

    public static final BigDouble positiveInfinity = BigDouble.create(Double.POSITIVE_INFINITY, 0);

    public static final BigDouble negativeInfinity = BigDouble.create(Double.NEGATIVE_INFINITY, 0);
    /**
     * Kept with magnitude in [1, 10) by normalize; zero, NaN, the infinities and pairs passed
     * straight to create are the exceptions.
     */
    public final double mantissa;
    /**
     * Power of ten the mantissa is scaled by, so 2.5e12 is mantissa 2.5 with exponent 12.
     */
    public final long exponent;

    /**
     * Stores the pair as given, without normalizing; the token's constructor is private, so only
     * code inside BigDouble can make one, and create is the usual route.
     */
    public BigDouble(double mantissa, long exponent, PrivateConstructorArg valid)
    {
        this.mantissa = mantissa;
        this.exponent = exponent;
    }

    /**
     * Text with a lowercase e is split into mantissa and exponent and normalized, so "25e3"
     * becomes 2.5e4, and the "2.5e+25" form written by toString reads back because Long.parseLong
     * accepts a leading plus. Other text, including Double.toString output with an uppercase E,
     * goes through Double.parseDouble and is bound by the double range. Anything besides "NaN"
     * that parses to NaN throws, and unparseable text throws NumberFormatException.
     */
    public static BigDouble parse(String argument)
    {
        int indexOfE = argument.indexOf('e');
        if (indexOfE != -1) {
            String[] parts = argument.split("e");
            double mantissa = Double.parseDouble(parts[0]);
            long exponent = Long.parseLong(parts[1]);
            return BigDouble.normalize(mantissa, exponent);
        } else {
            if (argument.equals("NaN")) {
                return BigDouble.nan;
            } else {
                BigDouble result = new BigDouble(Double.parseDouble(argument));
                if (BigDouble.isNaN(result)) {
                    throw new RuntimeException("Invalid argument: " + argument);
                } else {
                    return result;
                }
            }
        }
    }

    /**
     * Normalizes first and copies the fields, since a constructor cannot hand back the normalized
     * instance itself.
     */
    public BigDouble(double mantissa, long exponent)
    {
        BigDouble temp = normalize(mantissa, exponent);
        this.mantissa = temp.mantissa;
        this.exponent = temp.exponent;
    }

    /**
     * Finds the decimal order of |mantissa| with floor(log10), divides by that power of ten and
     * adds the order to the exponent. For example, 250 with exponent 3 has order 2 and gives
     * mantissa 2.5 with exponent 5, and 0.04 with exponent 0 gives 4 with exponent -2. Negative
     * mantissas keep their sign through the division.
     */
    public static BigDouble normalize(double mantissa, long exponent)
    {
        // A negative mantissa in (-10, -1] does not match here and takes the rescaling path, which
        // leaves it unchanged apart from rounding.
        if ((mantissa >= 1 && mantissa < 10) || Double.isInfinite(mantissa)) {
            return BigDouble.create(mantissa, exponent);
        } else if (mantissa == 0) {
            return BigDouble.zero;
        } else {
            int tempExponent = (int) Math.floor(Math.log10(Math.abs(mantissa)));
            double powerOfTen;

            // Subnormal doubles below 1e-323 have order -324, which the table lacks because 1e-324
            // is not representable; multiplying by 10 and dividing by 1e-323 is the same as
            // dividing by 1e-324.
            if (tempExponent == -324) {
                mantissa = mantissa * 10;
                powerOfTen = 1E-323;
            } else {
                powerOfTen = PowerOfTen.powerOfTen(tempExponent);
            }
            double mantissaDividedByPowerOfTen = mantissa / powerOfTen;
            return BigDouble.create(mantissaDividedByPowerOfTen, exponent + tempExponent);
        }

    }

    /**
     * Copies both fields as they are, without normalizing.
     */
    public BigDouble(BigDouble other)
    {
        this.mantissa = other.mantissa;
        this.exponent = other.exponent;
    }

    public BigDouble(String mantissa)
    {
        this(parse(mantissa));
    }

    /**
     * NaN, the infinities and zero map to the shared constants; anything else is normalized with
     * exponent 0, so 0.004 becomes 4 with exponent -3.
     */
    public BigDouble(double mantissa)
    {
        BigDouble temp;

        if (Double.isNaN(mantissa)) {
            temp = BigDouble.nan;
        } else if (Double.isInfinite(mantissa)) {
            if (mantissa > 0) {
                temp = positiveInfinity;
            } else {
                temp = negativeInfinity;
            }
        } else if (mantissa == 0) {
            temp = BigDouble.zero;
        } else {
            temp = normalize(mantissa, 0);
        }

        this.mantissa = temp.mantissa;
        this.exponent = temp.exponent;
    }

    /**
     * Splits the power into a truncated integer part and a fraction that is carried into the
     * mantissa. A power of 3 gives 1e3, while -2.5 gives integer -2 and fraction -0.5, so 10^-0.5
     * is about 0.316 and normalizes to 3.16e-3. Fractions under 1e-10 count as whole.
     */
    public static BigDouble powerOfTen(double power)
    {
        long integer = (long) power;
        double fraction = power - integer;

        if (Math.abs(fraction) < 1e-10) {
            return BigDouble.create(1, integer);
        } else {
            return BigDouble.normalize(Math.pow(10.0, fraction), integer);
        }

    }

    /**
     * Rounds up after conversion, so 2.3 becomes 3 and -2.3 becomes -2.
     */
    public static BigDouble fromDouble(double it)
    {
        return new BigDouble(it).ceil();
    }

    /**
     * Returns the value rounded up by ceil rather than an unchanged duplicate; infinities and
     * exponents of 17 or more come back as the same instance.
     */
    public static BigDouble copy(BigDouble value)
    {
        return value.ceil();
    }

    public static BigDouble create(double mantissa, long exponent)
    {
        return new BigDouble(mantissa, exponent, new PrivateConstructorArg());
    }

    public static class PrivateConstructorArg
    {
        private PrivateConstructorArg()
        {
        }
    }

    public static boolean isInfinite(BigDouble x)
    {
        return Double.isInfinite(x.mantissa);
    }

    public static boolean isNaN(BigDouble x)
    {
        return Double.isNaN(x.mantissa);
    }

    public boolean lessThan(double other)
    {
        return this.lessThan(new BigDouble(other));
    }

    public boolean lessThan(BigDouble other)
    {
        return isLessThan(other);
    }

    public boolean lessOrEqual(double other)
    {
        return this.lessOrEqual(new BigDouble(other));
    }

    public boolean lessOrEqual(BigDouble other)
    {
        return isLessOrEqual(other);
    }

    public BigDouble multiply(double other)
    {
        return this.multiply(new BigDouble(other));
    }

    /**
     * Multiplies mantissas, adds exponents, then normalizes a product that lies below 100 in
     * magnitude, so 5e3 times 4e2 gives 20 with exponent 5, stored as 2e6.
     */
    public BigDouble multiply(BigDouble other)
    {
        double newMantissa = mantissa * other.mantissa;
        long newExponent = exponent + other.exponent;
        return BigDouble.normalize(newMantissa, newExponent);
    }

    public BigDouble times(double other)
    {
        return times(new BigDouble(other));
    }

    public BigDouble times(BigDouble other)
    {
        return multiply(other);
    }

    public BigDouble negate()
    {
        return BigDouble.create(-mantissa, exponent);
    }

    public BigDouble pow(double other)
    {
        // A zero base gives one for power 0 and otherwise returns the zero itself, negative powers
        // included.
        if (this.mantissa == 0) {
            if (other == 0) {
                return BigDouble.one;
            }
            return this;
        }

        // True when the power is a whole number below 9007199254740991 in magnitude, the only case
        // where a negative base may continue.
        boolean negativeOne = other == Math.floor(other) && Math.abs(other) < 9007199254740991L;

        if (mantissa < 0 && !negativeOne) {
            return BigDouble.nan;
        }

        // Exactly ten, stored as mantissa 1 and exponent 1, is raised through powerOfTen directly.
        if (exponent == 1 && Math.abs(mantissa - 1) < Double.MIN_VALUE) {
            return powerOfTen(other);
        }

        // When exponent times power is a whole number in range, Math.pow on the mantissa alone
        // suffices, so (2.5e3)^2 gives 6.25 with exponent 6. This path is abandoned if that power
        // overflows or underflows.
        double newExponentDouble = exponent * other;

        if (Math.abs(newExponentDouble) < 9007199254740991L && Math.floor(newExponentDouble) == newExponentDouble) {
            double newMantissaDouble = Math.pow(mantissa, other);

            if (!Double.isInfinite(newMantissaDouble) && newMantissaDouble != 0) {
                return BigDouble.normalize(newMantissaDouble, (long) newExponentDouble);
            }
        }

        // Otherwise the fractional part of exponent times power moves into the mantissa. For
        // (2e3)^0.5 the product is 1.5, giving newExponent 1 and remainder 0.5, and 10^(log10(2) *
        // 0.5 + 0.5) is about 4.47, so the result is 44.7.
        long newExponent = (long) newExponentDouble;
        double remainder = newExponentDouble - newExponent;

        double newMantissa = Math.pow(10, Math.log10(mantissa) * other + remainder);

        if (!Double.isInfinite(newMantissa) && newMantissa != 0) {
            return BigDouble.normalize(newMantissa, newExponent);
        }


        // When the mantissa power still overflows or underflows, the whole result is rebuilt from
        // log10 of the value, and the sign is restored for a negative base raised to an odd power.
        BigDouble result = BigDouble.powerOfTen(this.log10() * other);

        if (this.sign() == -1 && (other % 2 == 1)) {
            return result.negate();
        } else {
            return result;
        }

    }

    public BigDouble reciprocal()
    {
        // Inverts the mantissa and negates the exponent, so 4e2 gives 0.25 with exponent -2,
        // normalized to 2.5e-3.
        return BigDouble.normalize(1.0 / mantissa, -exponent);
    }


    public double sign()
    {
        return signum();
    }

    public double signum()
    {
        // The mantissa's sign is the value's sign; a NaN value yields NaN.
        return Math.signum(mantissa);
    }

    public BigDouble subtract(BigDouble other)
    {
        return add(other.negate());
    }

    public BigDouble minus(double other)
    {
        return minus(new BigDouble(other));
    }

    public BigDouble minus(BigDouble other)
    {
        return subtract(other);
    }

    /**
     * Clamps by exponent: above 308 gives a signed infinity, below -324 gives 0, and exactly -324
     * gives the smallest subnormal of that sign. The exponents that remain all lie inside the
     * PowerOfTen table.
     */
    public double toDouble()
    {
        if (isInfinite(this)) {
            return mantissa;
        } else if (exponent > 308) {
            return mantissa > 0 ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
        } else if (exponent < -324) {
            return 0;
        } else if (exponent == -324) {
            return mantissa > 0 ? Double.MIN_VALUE : -Double.MIN_VALUE;
        } else {

            // Results within 1e-10 of a whole number are snapped to it
            double result = mantissa * PowerOfTen.powerOfTen(exponent);
            // Snapping applies only to non-negative exponents and finite products, so if 1.23 with
            // exponent 2 lands a hair off 123 it returns 123, while values below one are left
            // alone.
            if (exponent >= 0 && !Double.isInfinite(result)) {
                double rounded = Math.round(result);
                if (Math.abs(rounded - result) < 1e-10) {
                    return rounded;
                }
            }
            return result;
        }
    }

    public double log10()
    {
        // Adds the exponent to log10 of the mantissa's magnitude, so 2.5e3 gives 3 + 0.398 =
        // 3.398, and a zero value gives negative infinity.
        return exponent + Math.log10(Math.abs(mantissa));
    }

    public BigDouble add(double other)
    {
        return add(new BigDouble(other));
    }

    public BigDouble add(BigDouble other)
    {
        // An infinite receiver wins over anything, then an infinite argument; after that, a zero
        // operand returns the other one unchanged.
        if (isInfinite(this)) {
            return this;
        } else if (isInfinite(other)) {
            return other;
        } else if (mantissa == 0) {
            return other;
        } else if (other.mantissa == 0) {
            return this;
        }

        BigDouble bigger;
        BigDouble smaller;

        // On equal exponents the argument is treated as the bigger operand.
        if (exponent > other.exponent) {
            bigger = this;
            smaller = other;
        } else {
            bigger = other;
            smaller = this;
        }

        // When the exponents differ by more than 17, the smaller value is ignored
        if (bigger.exponent - smaller.exponent > 17) {
            return bigger;
        } else {
            // Both mantissas are expressed in units of 1e14 at the bigger exponent and rounded to
            // a whole number, keeping about 15 significant digits. For example, 2.5e3 plus 4e1
            // gives 2.5e14 + 4e12 = 2.54e14, and exponent 3 - 14 = -11 normalizes back to 2.54e3.
            // A sum that cancels to 0 normalizes to zero.
            double mantissa = Math.round(1e14 * bigger.mantissa + 1e14 * smaller.mantissa * PowerOfTen.powerOfTen((smaller.exponent - bigger.exponent)));
            return new BigDouble(mantissa, bigger.exponent - 14);
        }
    }

    public BigDouble ceil()
    {
        if (isInfinite(this)) {
            return this;
        } else if (exponent < -1) // Magnitude below 0.1
        {
            // Positive values this small round up to one, negative ones to zero.
            return Math.signum(mantissa) > 0 ? BigDouble.one : BigDouble.zero;
        } else if (exponent < 17) { // Small enough to take the ceiling as a double
            return new BigDouble(Math.ceil(this.toDouble()));
        } else { // Already a whole number
            return this;
        }
    }

    /**
     * Static mirror of ceil: small positive values floor to zero and small negative ones to -1.
     */
    public static BigDouble floor(BigDouble value)
    {
        if (isInfinite(value)) {
            return value;
        } else if (value.exponent < -1) // Magnitude below 0.1
        {
            return Math.signum(value.mantissa) >= 0 ? BigDouble.zero : new BigDouble(-1.0);
        } else if (value.exponent < 17) { // Small enough to take the floor as a double
            return new BigDouble(Math.floor(value.toDouble()));
        } else { // Already a whole number
            return value;
        }
    }

    public static boolean isMantissaZero(BigDouble value)
    {
        return value.mantissa == 0;
    }

    public static boolean isExponentZero(BigDouble value)
    {
        return value.exponent == 0;
    }

    /**
     * Ignores the receiver, which stays unchanged, and returns a new value built from the double.
     */
    public BigDouble resetTo(double value)
    {
        return new BigDouble(value);
    }


    @Override
    public boolean equals(Object other)
    {
        if (this == other) {
            return true;
        }

        if (other == null) {
            return false;
        }

        if (other.getClass() != BigDouble.class) {
            return false;
        }

        return isEqualTo((BigDouble) other);
    }

    @Override
    public int compareTo(BigDouble other)
    {
        if (isNaN(this)) {
            return isNaN(other) ? 0 : -1;
        }
        if (isNaN(other)) {
            return 1;
        }

        if (mantissa == 0) {
            if (other.mantissa == 0) {
                return 0;
            } else {
                return other.mantissa < 0 ? 1 : -1;
            }
        } else if (other.mantissa == 0) {
            return mantissa < 0 ? -1 : 1;
        }

        // For two positives the larger exponent is the larger number, because normalized mantissas
        // lie in [1, 10); equal exponents fall back to comparing the mantissas.
        if (mantissa > 0) {
            if (other.mantissa < 0) {
                return 1;
            } else if (exponent > other.exponent) {
                return 1;
            } else if (exponent < other.exponent) {
                return -1;
            } else {
                return Double.compare(mantissa, other.mantissa);
            }
        } else if (other.mantissa > 0) {
            return -1;
        } else if (exponent > other.exponent) {
            return -1;
        } else if (exponent < other.exponent) {
            return 1;
        } else {
            return Double.compare(mantissa, other.mantissa);
        }
    }

    @Override
    public int hashCode()
    {
        // Hashes the same two fields that isEqualTo compares.
        return Objects.hash(mantissa, exponent);
    }

    public BigDouble divide(BigDouble other)
    {
        // Division is multiplication by the reciprocal, so 6e4 / 2e1 becomes 6e4 times 5e-2, which
        // is 30 with exponent 2, normalized to 3e3.
        return multiply(other.reciprocal());
    }

    public BigDouble divide(double other)
    {
        return divideBy(new BigDouble(other));
    }

    public BigDouble divideBy(BigDouble other)
    {
        return divide(other);
    }

    public boolean isEqualTo(double other)
    {
        return isEqualTo(new BigDouble(other));
    }

    public boolean isEqualTo(BigDouble other)
    {
        // Exact field comparison with no tolerance, so values reached by different arithmetic may
        // differ in the last mantissa bits.
        return exponent == other.exponent && mantissa == other.mantissa;
    }

    public long getExponent()
    {
        return exponent;
    }

    public double getMantissa()
    {
        return mantissa;
    }

    public boolean greaterThan(double other)
    {
        return greaterThan(new BigDouble(other));
    }

    public boolean greaterThan(BigDouble other)
    {
        return isGreaterThan(other);
    }

    public boolean greaterOrEqual(BigDouble other)
    {
        return isGreaterOrEqual(other);
    }

    public boolean isGreaterThan(BigDouble other)
    {
        // The comparison helpers all defer to compareTo, so they share its NaN and sign ordering.
        return compareTo(other) > 0;
    }

    public boolean isGreaterOrEqual(BigDouble other)
    {
        return compareTo(other) >= 0;
    }

    public boolean isLessThan(BigDouble other)
    {
        return compareTo(other) < 0;
    }

    public boolean isLessOrEqual(BigDouble other)
    {
        return compareTo(other) <= 0;
    }


    @Override
    public String toString()
    {
        if (isInfinite(this)) {
            return Double.toString(mantissa);
        } else if (exponent <= -2147483630) {
            return "0";
        } else if (exponent < 21 && exponent > -7) {
            return Double.toString(this.toDouble());
        } else {
            return mantissa + "e" + (exponent >= 0 ? "+" : "") + exponent;
        }
    }


}
