package org.talend.transform.common.utils;

import java.util.HexFormat;

/**
 * Binary values and their text forms.
 */
public class BinUtils {

    private BinUtils() {
    }

    /**
     * @param hex
     *            pairs of hexadecimal digits, e.g. "0A1B"
     * @return the bytes they stand for
     */
    public static byte[] parseHexBinary(String hex) {
        return HexFormat.of().parseHex(hex);
    }
}
