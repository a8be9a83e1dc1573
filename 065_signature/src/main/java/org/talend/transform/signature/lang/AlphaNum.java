/*
 * Tests single bytes against the space and the ten digits, as encoded in a charset chosen at
 * construction.
 */
package org.talend.transform.signature.lang;

import java.nio.charset.Charset;

public class AlphaNum {

    private final byte[] _digits;

    private final byte[] _space;

    /**
     * An unknown charset name makes Charset.forName throw here.
     */
    public AlphaNum(String encoding) {
        Charset charset = Charset.forName(encoding);
        _digits = "0123456789".getBytes(charset);
        _space = " ".getBytes(charset);
    }

    public boolean isSpace(byte b) {
        return _space[0] == b;
    }

    public boolean isDigit(byte b) {
        for(int i = 0; i < _digits.length; i++) {
            if(b == _digits[i]) {
                return true;
            }
        }
        return false;
    }

}
