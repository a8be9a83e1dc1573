/*
 * Holds the mutable settings the converters read: the charset, the binary byte order, and four
 * flags that loosen handling of packed, zoned and display decimals. Setters return the same object
 * so calls can be chained. Defaults are the IBM037 charset, big-endian order and every flag off.
 * The converter base and the binary integer converter copy the charset and byte order when
 * constructed, so later changes do not reach existing converters. The display decimal converter,
 * by contrast, reads its flag on every call.
 */
package org.talend.transform.cobol;

import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class CobolConverterConfiguration {

    public static final boolean ALLOW_SPACES_FOR_PACKED_DECIMALS = true;
    public static final boolean ALLOW_ANY_CHAR_FOR_DISPLAY_DECIMALS = true;
    public static final boolean ALLOW_ANY_CHAR_FOR_ZONED_DECIMALS = true;
    public static final boolean ALLOW_ANY_CHAR_FOR_PACKED_DECIMALS = true;

    private static final ByteOrder DEFAULT_BYTE_ORDER = ByteOrder.BIG_ENDIAN;

    private Charset _charset = Charset.forName("IBM037");
    private ByteOrder _byteOrder = DEFAULT_BYTE_ORDER;
    private boolean _allowSpacesForPackedDecimals = false;
    /**
     * When set, DisplayDecConverter.asBigDecimal replaces each character other than signs, comma,
     * point and digits with 0 before parsing.
     */
    private boolean _allowAnyCharForDisplayDecimals = false;
    private boolean _allowAnyCharForZonedDecimals = false;
    private boolean _allowAnyCharForPackedDecimals = false;

    public Charset getCharset() {
        return _charset;
    }

    public CobolConverterConfiguration setCharset(Charset charset) {
        _charset = charset;
        return this;
    }

    public ByteOrder getByteOrder() {
        return _byteOrder;
    }

    public CobolConverterConfiguration setByteOrder(ByteOrder byteOrder) {
        _byteOrder = byteOrder;
        return this;
    }

    /**
     * Accepts the names produced by ByteOrder.toString, BIG_ENDIAN or LITTLE_ENDIAN; toByteOrder
     * decides what other input gives.
     */
    public CobolConverterConfiguration setByteOrder(String byteOrderStr) {
        return setByteOrder(toByteOrder(byteOrderStr));
    }


    public boolean isAllowSpacesForPackedDecimals() {
        return _allowSpacesForPackedDecimals;
    }

    public CobolConverterConfiguration setAllowSpacesForPackedDecimals(boolean allowSpacesForPackedDecimals) {
        this._allowSpacesForPackedDecimals = allowSpacesForPackedDecimals;
        return this;
    }

    public boolean isAllowAnyCharForDisplayDecimals() {
        return _allowAnyCharForDisplayDecimals;
    }

    public CobolConverterConfiguration setAllowAnyCharForDisplayDecimals(boolean allowAnyCharForDisplayDecimals) {
        this._allowAnyCharForDisplayDecimals = allowAnyCharForDisplayDecimals;
        return this;
    }

    public boolean isAllowAnyCharForZonedDecimals() {
        return _allowAnyCharForZonedDecimals;
    }

    public CobolConverterConfiguration setAllowAnyCharForZonedDecimals(boolean allowAnyCharForZonedDecimals) {
        this._allowAnyCharForZonedDecimals = allowAnyCharForZonedDecimals;
        return this;
    }

    public boolean isAllowAnyCharForPackedDecimals() {
        return _allowAnyCharForPackedDecimals;
    }

    public CobolConverterConfiguration setAllowAnyCharForPackedDecimals(boolean allowAnyCharForPackedDecimals) {
        this._allowAnyCharForPackedDecimals = allowAnyCharForPackedDecimals;
        return this;
    }

    /**
     * Matching is exact and case-sensitive, and any other text, null included, falls back to
     * big-endian rather than failing; for example, little_endian gives BIG_ENDIAN.
     */
    public static ByteOrder toByteOrder(String byteOrderStr) {
        if(ByteOrder.BIG_ENDIAN.toString().equals(byteOrderStr)) {
            return ByteOrder.BIG_ENDIAN;
        } else if(ByteOrder.LITTLE_ENDIAN.toString().equals(byteOrderStr)) {
            return ByteOrder.LITTLE_ENDIAN;
        }
        return DEFAULT_BYTE_ORDER;
    }

}
