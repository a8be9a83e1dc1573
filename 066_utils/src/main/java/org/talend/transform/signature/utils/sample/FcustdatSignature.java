/*
 * Matches a seven-byte header whose first six bytes are digits and whose seventh is neither a
 * digit nor a space. Bytes are classified by an AlphaNum built for IBM037.
 */
package org.talend.transform.signature.utils.sample;

import org.talend.transform.signature.AbstractSignature;
import org.talend.transform.signature.lang.AlphaNum;

/**
 * Sample usage of AlphaNum.
 * 
 */
public class FcustdatSignature extends AbstractSignature {

    private final AlphaNum _alphaNum = new AlphaNum("IBM037");

    private static final int SIGNATURE_LEN = 7;

    public FcustdatSignature() {
        super(SIGNATURE_LEN);
    }

    public boolean match(final byte[] buffer, final int position) {
        // The byte is read before position is tested, so position must lie inside buffer.
        final byte b = buffer[position];
        if (position < 6) {
            return _alphaNum.isDigit(b);
        } else if (position == 6) {
            return !(_alphaNum.isDigit(b) || _alphaNum.isSpace(b));
        } else {
            return false;
        }
    }

    /**
     * A length over 7 always fails at index 7, and length 0 returns true.
     */
    public boolean matchFromStart(final byte[] buffer, final int length) {
        for (int i = 0; i < length; i++) {
            if (!match(buffer, i)) {
                return false;
            }
        }
        return true;
    }
}
