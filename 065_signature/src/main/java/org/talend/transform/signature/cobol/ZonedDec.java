package org.talend.transform.signature.cobol;

import java.math.BigDecimal;

/**
 * Manage the fill and reading of decimal numbers using the ZONED format by which each byte has a low nibble containing the
 * digit and a high nibble called a zone (all but the last zone has the hexa value 0xF) (the sign is the high nibble of the
 * last byte which zone is treated differently)<br>
 * the sign is define by one of the following value:
 * <ul>
 * <li>0xA, 0xC, 0xE, 0xF represent plus (+): however 0xC is usually chosen by convention</li>
 * <li>0xB, 0xD represent minus (-): 0xD is usually chosen by convention</li>
 * </ul>
 * 
 *
 */
public class ZonedDec {

    /**
     * This is a static helper and is never instantiated.
     */
    private ZonedDec() {
    }

    /**
     * Encode a decimal into a byte array according to the ZONED format
     * 
     * @param dec
     *            the decimal to encode
     * @param bytesLen
     *            the length in bytes of the byte array
     * @param signed
     *            is there a sign in the decimal?
     */
	public static byte[] encode(BigDecimal dec, int bytesLen, boolean signed) {
		byte[] decb = new byte[bytesLen];
		String unscaledValue = dec.abs().unscaledValue().toString();
		int pos = unscaledValue.length() - 1;
		int i = bytesLen - 1;
		// Each byte holds one digit in its low nibble. Earlier bytes get zone F; the last byte's
		// high nibble is the sign (D negative, C signed, F unsigned).
		while (i >= 0 && pos >= 0) {
			if (i == bytesLen - 1) {
				// 0xD shifted left by 4 gives 0xD0, so -3 ends in the byte D3.
				decb[i] = (byte) ((byte) (dec.signum() == -1 ? 0x0D : (signed ? 0x0C : 0x0F)) << 4);
            } else {
				decb[i] = (byte) (0xF << 4);
			}
			decb[i] |= unscaledValue.charAt(pos) & 0x0F;
			pos--;
			i--;
		}
		// Digits are left over, so the value needs more than bytesLen digits.
		if (pos >= 0)
			throw new IllegalArgumentException("Decimal value " + dec.toPlainString() + " is too large for " + bytesLen
			        + " bytes");
		// Bytes before the first digit are filled with F0, a zoned zero, e.g. 123 in 4 bytes
		// signed gives F0 F1 F2 C3.
		for (int j = 0; j <= i; j++) {
			decb[j] = (byte) (0xF << 4);
		}
		return decb;
	}

	/**
	 * Read and decode a decimal written in the ZONED format
	 * 
	 * @param decb
	 *            the array that corresponds to a decimal in ZONED format
	 * @param scale
	 *            the size of the decimal part (the decimal point separates the tens digit from the tenths digit)
	 * @param start
	 *            the position of the decimal value in the buffer
	 * @param length
	 *            the length of the decimal value (in bytes), not to be confused with its number of digits (see Cobol
	 *            convention about that matter)
	 */
	public static BigDecimal decode(byte[] decb, int scale, int start, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = start; i < start + length; i++) {
			// Zones of bytes other than the last one are never checked; only their low nibble is
			// read.
			int lowNibble = decb[i] & 0x0F;
			if (lowNibble < 0 || lowNibble > 9)
				throw new IllegalArgumentException("Low nibble 0x" + Integer.toHexString(lowNibble) + " at position "
				        + (i + 1) + " is invalid");
			if (i == start + length - 1) {
				// last digit has a sign
				int highNibble = (decb[i] >> 4) & 0x0F;
				// Only F, C and D are accepted as a sign, and only D makes the value negative. For
				// example, F1 D5 with scale 1 gives -1.5.
				if (highNibble == 0xF || highNibble == 0xC || highNibble == 0xD)
					sb.insert(0, highNibble == 0xD ? "-" : "");
				else
					throw new IllegalArgumentException("Sign nibble 0x" + Integer.toHexString(highNibble) + " at position "
					        + (i + 1) + " is invalid");
			}
			sb.append(lowNibble);
		}
		return new BigDecimal(sb.toString()).scaleByPowerOfTen(-scale);
	}

	/**
	 * Check if a string is a valid decimal in a ZONED format
	 * 
	 * @param decb
	 *            the array that corresponds to a decimal in ZONED format
	 * @param start
	 *            the start position of the decimal value in decb
	 * @param length
	 *            the length of the decimal in the array
	 */
	public static boolean isValid(byte[] decb, int start, int length) {
		// This applies the same rules as decode but returns false instead of throwing.
		for (int i = start; i < start + length; i++) {
			int lowNibble = decb[i] & 0x0F;
			if (lowNibble < 0 || lowNibble > 9)
				return false;
			if (i == start + length - 1) {
				int highNibble = (decb[i] >> 4) & 0x0F;
				if (!(highNibble == 0xF || highNibble == 0xC || highNibble == 0xD))
					return false;
			}
		}
		return true;
	}
}
