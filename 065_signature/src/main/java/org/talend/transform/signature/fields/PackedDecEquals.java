/*
 * Tests whether a packed-decimal field in a record holds exactly one expected number. The expected
 * number is encoded once, at construction, into bytes of the field's length, and each call
 * compares stored bytes against it.
 */
package org.talend.transform.signature.fields;

import java.math.BigDecimal;

import org.talend.transform.signature.cobol.PackedDec;

public class PackedDecEquals extends AbstractEqualsField {
	private final byte[] _bytesValue;
	private final int _signNibble;
	private final int _lastNibble;
	
	public PackedDecEquals(String name, int position, int length, Format format, String strValue) {
		super(name, position, length, Type.DECIMAL, format, strValue);
		_bytesValue = PackedDec.encode(new BigDecimal(strValue), length, format == Format.PACKED_DEC_SIGNED);
		// The last byte holds the final digit in its high nibble and the sign in its low nibble,
		// so each nibble is kept for its own comparison.
		_lastNibble = ((_bytesValue[length - 1] >> 4) & 0xF);
		_signNibble = (_bytesValue[length - 1] & 0xF);
	}

	@Override
	public byte[] getBytesValue() {
		return _bytesValue;
	}

	@Override
	protected boolean equals(byte[] bytes, int start, int length, byte[] bytesValue) {
		// All bytes except the last are compared as plain bytes; only the last byte needs
		// sign-aware handling.
		if (!super.equals(bytes, start, length - 1, bytesValue)) {
			return false;
		}

		int highNibble = ((bytes[start + length - 1] >> 4) & 0xF);
		if (highNibble != _lastNibble) {
			return false;
		}
		
		int lowNibble = (bytes[start + length - 1] & 0xF);

		// If the expected sign is 0xC, a stored 0xD is refused but any other sign nibble passes.
		// If it is 0xD, only 0xD passes; any other expected sign accepts every sign. For example,
		// with an expected last byte of 0x2C, a stored 0x2D fails and 0x2F matches.
		if ((_signNibble == 0xC) && (lowNibble == 0xD)) {
			return false;
		}
		if ((_signNibble == 0xD) && (lowNibble != 0xD)) {
			return false;
		}
		return true;
	}
}
