/*
 * BigDecimal arithmetic that treats null operands as zero.
 */
package com.evravex.ipfcst.common.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtils {

    /**
     * 相减，空值按 0 计，保留 2 位小数（四舍五入）
     */
    public static BigDecimal subtract(BigDecimal a, BigDecimal b) {
        // Example: 1.005 minus null gives 1.01 under HALF_UP at scale 2.
        return subtract(a, b, 2);
    }

    /**
     * 相减并保留 scale 位小数（四舍五入）
     */
    public static BigDecimal subtract(BigDecimal a, BigDecimal b, int scale) {
        return nvl(a).subtract(nvl(b)).setScale(scale, RoundingMode.HALF_UP);
    }

    /**
     * 相乘，空值按 0 计
     */
    public static BigDecimal multiply(BigDecimal a, BigDecimal b) {
        // No rounding: the result's scale is the sum of both scales, e.g. 1.5 × 2.25 = 3.375.
        return nvl(a).multiply(nvl(b));
    }

    private static BigDecimal nvl(BigDecimal v) {
        return v == null ? BigDecimal.ZERO : v;
    }
}
