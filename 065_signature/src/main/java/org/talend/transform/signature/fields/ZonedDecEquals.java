/*
 * Tests whether a zoned-decimal field in a record holds exactly one expected number. The expected
 * number is encoded once, at construction, into bytes of the field's length, and each call
 * compares stored bytes against it.
 */
package org.talend.transform.signature.fields;

import java.math.BigDecimal;

import org.talend.transform.signature.cobol.ZonedDec;

public class ZonedDecEquals extends AbstractEqualsField {
	private final byte[] _bytesValue;
	private final int _signNibble;
	private final int _lastNibble;
	
	public ZonedDecEquals(String name, int position, int length, Format format, String strValue) {
		super(name, position, length, Type.DECIMAL, format, strValue);
		_bytesValue = ZonedDec.encode(new BigDecimal(strValue), length, format == Format.ZONED_DEC_SIGNED);
		// In zoned decimal the last byte's high nibble is the sign zone and its low nibble the
		// final digit, the reverse of the packed layout.
		_signNibble = ((_bytesValue[length - 1] >> 4) & 0xF);
		_lastNibble = (_bytesValue[length - 1] & 0xF);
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

		int lowNibble = (bytes[start + length - 1] & 0xF);
		if (lowNibble != _lastNibble) {
			return false;
		}
		
		int highNibble = ((bytes[start + length - 1] >> 4) & 0xF);

		// If the expected zone is 0xC, a stored 0xD is refused but any other zone passes. If it is
		// 0xD, only 0xD passes; any other expected zone accepts every zone. For example, with an
		// expected last byte of 0xC5, a stored 0xD5 fails and 0xF5 matches.
		if ((_signNibble == 0xC) && (highNibble == 0xD)) {
			return false;
		}
		if ((_signNibble == 0xD) && (highNibble != 0xD)) {
			return false;
		}
		return true;
	}
}
