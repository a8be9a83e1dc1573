package org.talend.transform.signature.cobol;

import org.talend.transform.signature.AbstractSignature;

/**
 * It is a fact that Cobol/mainframe data uses EBCDIC character set. That's why this signature need a special class to handle
 * those signature.<br>
 * Classes extending this class will provide the final signatures used by the Cobol operations
 * 
 *
 */
public abstract class AbstractCobolSignature extends AbstractSignature {

	public AbstractCobolSignature(int signatureLen) {
		super(signatureLen);
	}

	/**
	 * Check if a byte is corresponds to any EBCDIC digit (from F0 to F9)
	 */
	public static final boolean isDigit(byte b) {
		// Mask to 0..255 because Java bytes are signed; 0xF0 would otherwise read as -16 and fail
		// the range test.
		int val = b & 0xFF;
		return (val >= 0xF0 && val <= 0xF9);
	}

	/**
	 * Check if a byte is a space (0x40 hexa code for the EBCDIC or "@" character)
	 */
	public static final boolean isSpace(byte b) {
		int val = b & 0xFF;
		return (val == 0x40);
	}

	/**
	 * Check if a byte is a null character (low-value)
	 */
	public static final boolean isLowValue(byte b) {
		// Mask first so the signed byte is compared as an unsigned value, as in the other checks.
		int val = b & 0xFF;
		return (val == 0x00);
	}

}
