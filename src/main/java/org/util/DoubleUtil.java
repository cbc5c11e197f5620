/*
 * Lazily created shared instance giving the product and sum of two doubles, computed through
 * BigDecimal.
 */
package org.util;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic for prices.
 */
public class DoubleUtil {
    private static DoubleUtil instance;

    public static DoubleUtil getInstance() {
        if (instance == null) instance = new DoubleUtil();
        return instance;
    }

    public double mul(double v1, double v2) {
        // Going through Double.toString keeps the short decimal form: 0.1 times 3 gives 0.3, where
        // plain double arithmetic gives 0.30000000000000004.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    public double add(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
    }
}
