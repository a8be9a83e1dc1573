package org.talend.transform.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Arithmetic on decimal values given as text.
 */
public class ArithmeticUtils {

    private ArithmeticUtils() {
    }

    /**
     * Rounds a decimal value.
     *
     * @param value
     *            the value, as {@link BigDecimal} reads it
     * @param scale
     *            the number of digits kept after the point; null keeps none
     * @param roundingMode
     *            a {@link RoundingMode} name, with or without the prefix "ROUND_" (e.g. "ROUND_HALF_DOWN"); null is
     *            HALF_UP
     * @return the rounded value
     */
    public static BigDecimal round(String value, String scale, String roundingMode) {
        int digits = scale == null ? 0 : Integer.parseInt(scale.trim());
        RoundingMode mode = RoundingMode.HALF_UP;
        if (roundingMode != null) {
            mode = RoundingMode.valueOf(roundingMode.trim().toUpperCase().replaceFirst("^ROUND_", ""));
        }
        return new BigDecimal(value).setScale(digits, mode);
    }
}
