/*
 * Shared base for the field converters: it keeps the charset, configuration and error listener,
 * and offers helpers that subclasses combine when reading and writing fields. The encoded bytes
 * for space, zero, plus and minus are computed once per charset into a static map that the
 * constructor fills. The byte getters read that map, so they work only for a charset some
 * converter was constructed with. Decimal helpers all round with HALF_DOWN.
 */
package org.talend.transform.cobol;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class CobolConverterBase {

    /**
     * Shared across all converters and threads, and keyed by charset so converters with different
     * encodings keep separate entries.
     */
    private static Map<Charset, CharsetChars> CHARSET_CHARS = new ConcurrentHashMap<>();

    public CobolConverterBase (CobolConverterConfiguration config, ConversionErrorListener listener) {
        _charset = config.getCharset();
        CHARSET_CHARS.computeIfAbsent(_charset, k -> setupCharsetChars(k));
        _config = config;
        _listener = listener;
    }

    private final CobolConverterConfiguration _config;
    private final ConversionErrorListener _listener;
    private final Charset _charset;

    private CharsetChars setupCharsetChars(Charset charset) {
        return new CharsetChars(charset);
    }

    private class CharsetChars {
        final byte _spaceChar;
        final byte _zeroChar;
        final byte _plusSign;
        final byte _minusSign;
        /**
         * Only the first encoded byte of each character is kept, which gives one byte per
         * character in a single-byte charset such as IBM037.
         */
        CharsetChars(Charset charset) {
            _spaceChar = " ".getBytes(charset)[0];
            _plusSign = "+".getBytes(charset)[0];
            _minusSign = "-".getBytes(charset)[0];
            _zeroChar = "0".getBytes(charset)[0];
        }
    } 

    public void reportWarning(String msg) {
        _listener.warning(msg);
    }

    public void reportError(String msg) {
        _listener.error(msg);
    }

    public boolean isLowValues(byte[] decb, int start, int length) {
        return isAll(decb, start, length, (byte)0);
    }

    public boolean isWhiteSpaces(byte[] decb, int start, int length) {
        return isAll(decb, start, length, getSpaceChar());
    }

    public boolean isZeroChars(byte[] decb, int start, int length) {
        return isAll(decb, start, length, getZeroChar());
    }

    /**
     * Checks positions start to start + length - 1; a zero length returns true.
     */
    public boolean isAll(byte[] decb, int start, int length, byte op) {
        for(int i = start; i < start + length; i++) {
            if(decb[i] != op) return false;
        }
        return true;
    }

    /**
     * Gives a zero carrying the requested scale, e.g. scale 2 yields 0.00.
     */
    public BigDecimal zero(int scale) {
        return BigDecimal.ZERO.scaleByPowerOfTen(-scale);
    }

    /**
     * HALF_DOWN rounds an exact half toward zero: 2.345 at scale 2 gives 2.34, while 2.346 gives
     * 2.35.
     */
    public BigDecimal rescale(BigDecimal bd, int scale) {
        return bd.setScale(scale, RoundingMode.HALF_DOWN);
    }

    /**
     * Returns the unsigned digits after rescaling, e.g. -12.3 at scale 2 becomes 12.30 and yields
     * 1230.
     */
    public String digits(BigDecimal bd, int scale) {
        BigDecimal rescaledDec = rescale(bd, scale);
        return rescaledDec.abs().unscaledValue().toString();
    }

    public ConversionErrorListener getListener() {
        return _listener;
    }

    public Charset getCharset() {
        return _charset;
    }


    public byte getSpaceChar() {
        return CHARSET_CHARS.get(_charset)._spaceChar;
    }

    public byte getZeroChar() {
        return CHARSET_CHARS.get(_charset)._zeroChar;
    }

    public byte getPlusSign() {
        return CHARSET_CHARS.get(_charset)._plusSign;
    }

    public byte getMinusSign() {
        return CHARSET_CHARS.get(_charset)._minusSign;
    }

    public CobolConverterConfiguration getConfig() {
        return _config;
    }

}
