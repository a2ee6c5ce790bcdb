/*
 * Helpers that convert doubles to BigDecimal, do one subtraction, multiplication or division, and
 * round the result half-up to the requested scale. The two multiply helpers share one private
 * method and differ only in whether they return a double or a plain string.
 */
package com.prirolix.mapoper.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic for drawing and unit conversion; every result is rounded half-up to
 * the given number of decimal places.
 */
public class BigDecimalManager {

    /**
     * 减法 v1 - v2
     */
    public static double subtractionDouble(double v1, double v2, int scale) {
        // BigDecimal.valueOf goes through Double.toString, so 0.1 becomes exactly 0.1 and not the
        // long binary expansion that new BigDecimal(0.1) would give.
        BigDecimal b1 = BigDecimal.valueOf(v1);
        BigDecimal b2 = BigDecimal.valueOf(v2);
        return b1.subtract(b2).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 乘法 v1 * v2
     */
    public static double multiplicationDouble(double v1, double v2, int scale) {
        return multiply(v1, v2, scale).doubleValue();
    }

    /**
     * 乘法 v1 * v2，结果为字符串，如 scale 为 0 时 "62"
     */
    public static String multiplicationDoubleToStr(double v1, double v2, int scale) {
        // toPlainString never uses exponent form, so with a negative scale such as -1 a result of
        // 60 prints as "60" rather than "6E+1".
        return multiply(v1, v2, scale).toPlainString();
    }

    /**
     * 除法 v1 / v2；v2 为 0 时抛出 ArithmeticException
     */
    public static double divisionDouble(double v1, double v2, int scale) {
        BigDecimal b1 = BigDecimal.valueOf(v1);
        BigDecimal b2 = BigDecimal.valueOf(v2);
        // divide is given the scale and rounding mode directly, so a quotient that does not
        // terminate, such as 1 / 3 at scale 2, gives 0.33 instead of throwing.
        return b1.divide(b2, scale, RoundingMode.HALF_UP).doubleValue();
    }

    private static BigDecimal multiply(double v1, double v2, int scale) {
        BigDecimal b1 = BigDecimal.valueOf(v1);
        BigDecimal b2 = BigDecimal.valueOf(v2);
        return b1.multiply(b2).setScale(scale, RoundingMode.HALF_UP);
    }
}
