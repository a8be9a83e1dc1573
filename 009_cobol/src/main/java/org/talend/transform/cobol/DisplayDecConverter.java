/*
 * Converts between BigDecimal values and DISPLAY numeric fields, which hold the number as text in
 * the configured charset. Writing rescales, renders plain text and right-aligns it in the field.
 * Reading decodes, trims, optionally cleans up and parses, then forces the requested scale; lost
 * characters are reported as a warning, and unparsable text as an error that returns zero.
 */
package org.talend.transform.cobol;

import java.math.BigDecimal;

/**
 * Converter for COBOL DISPLAY decimals
 */
public class DisplayDecConverter extends CobolConverterBase {

    public DisplayDecConverter(CobolConverterConfiguration config, ConversionErrorListener listener) {
        super(config, listener);
    }

    public byte[] asDisplay(BigDecimal dec, int size, int scale, boolean bwz) {
        byte[] decb = new byte[size];
        // When bwz is set, any value equal to zero, whatever its scale, fills the field with
        // spaces.
        if(bwz && (dec.compareTo(BigDecimal.ZERO) == 0)) {
            for(int i = 0; i < size; i++) {
                decb[i] = getSpaceChar();
            }
            return decb;
        }

        String scaledValue = rescale(dec, scale).toPlainString();
        byte[] converted = scaledValue.getBytes(getCharset());
        // Too-long text still goes through the copy below, which keeps the rightmost size
        // characters, e.g. 12345.67 at size 6 warns with 2 and stores 345.67.
        if(converted.length > size) {
            reportWarning(Messages.getMessage("CobolConverter.DataLossMsg", scaledValue, size, converted.length - size));
        }

        // Negative values are padded on the left with spaces and others with zeros, e.g. 12.3 at
        // size 6 and scale 2 gives 012.30, and -1.5 at size 5 and scale 1 gives a space then -1.5.
        byte padChar = (dec.signum() == -1) 
            ? getSpaceChar() 
            : getZeroChar();
        int j = converted.length -1;
        for(int i = size -1; i >= 0; i--) {
            decb[i] = (j < 0)? padChar: converted[j];
            j--;
        }
        return decb;
    }

    public BigDecimal asBigDecimal(byte[] decb, int start, int length, int scale) {
        if(isLowValues(decb, start, length)) return zero(scale);
        String s = new String(decb, start, length, getCharset()).trim();
        if(s.isEmpty()) return zero(scale);
        if(getConfig().isAllowAnyCharForDisplayDecimals()) s = cleanUp(s);
        try {
            BigDecimal dec = new BigDecimal(s);
            // Scale 0 means the text had no decimal point, so the scale is implied: 12345 at scale
            // 2 reads as 123.45. Other scales are rounded, e.g. 1.5 becomes 1.50.
            if(dec.scale() == scale) {
                return dec;
            } else if (dec.scale() == 0){
                return dec.scaleByPowerOfTen(-scale);
            } else {
                return rescale(dec, scale);
            }
        } catch(NumberFormatException e) {
            reportError(Messages.getMessage("DisplayDecConverter.InvalidDecimal", s));
            return zero(scale);
        }
    }

    private static final String VALID_DECIMAL_CHARS = "+-,.0123456789"; 

    private String cleanUp(String s) {
        StringBuffer sb = new StringBuffer();
        char c = 0;
        for(int i = 0; i < s.length(); i++) {
            c = s.charAt(i);
            sb.append((VALID_DECIMAL_CHARS.indexOf(c) == -1)? '0': c);
        }
        return sb.toString();
    }

    /**
     * Checks the characters only, not their order, so text such as +-1 passes.
     */
    public boolean isValid(byte[] decb, int start, int length) {
        if(isLowValues(decb, start, length)) return true;
        String s = new String(decb, start, length, getCharset()).trim();
        if(s.isEmpty()) return true;
        char c;
        for(int i = 0; i < s.length(); i++) {
            c = s.charAt(i);
            switch(c) {
            case '+':
            case '-':
            case ' ':
            case ',':
            case '.':
                continue;
            default:
                if(Character.isDigit(c)) continue;
                return false;
            }
        }
        return true;     
    }

}
