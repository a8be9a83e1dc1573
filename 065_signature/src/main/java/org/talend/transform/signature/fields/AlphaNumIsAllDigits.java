/*
 * Supplies the ten digit characters, encoded in the given charset, as the digit set for the
 * all-digits test.
 */
package org.talend.transform.signature.fields;

import java.nio.charset.Charset;

public class AlphaNumIsAllDigits extends AbstractIsAllDigitsField {

    private final byte[] _digits;

    public AlphaNumIsAllDigits(String name, int position, int length, String encoding) {
        super(name, position, length, Type.ALPHANUM, null);
        _digits = "0123456789".getBytes(Charset.forName(encoding));
    }

	@Override
	public byte[] getDigits() {
		return _digits;
	}

}
