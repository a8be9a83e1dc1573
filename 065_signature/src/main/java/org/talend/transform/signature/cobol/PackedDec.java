package org.talend.transform.signature.cobol;

import java.math.BigDecimal;

/**
 * Manage the fill and reading of decimal numbers using the PACKED format by which each byte has a high nibble and low nibble
 * configured to hold a digit of the decimal (the sign is the low nibble of the last byte of the array and the high nibble
 * holds the least significant digit)<br>
 * the sign is define by one of the following value:
 * <ul>
 * <li>0xA, 0xC, 0xE, 0xF represent plus (+): however 0xC is usually chosen by convention</li>
 * <li>0xB, 0xD represent minus (-): 0xD is usually chosen by convention</li>
 * </ul>
 * 
 * 
 */
public class PackedDec {

    /**
     * This is a static helper and is never instantiated.
     */
    private PackedDec() {
    }

    /**
     * Encode a decimal in its packed form
     * 
     * @param dec
     *            the decimal to fill in PACKED format
     * @param bytesLen
     *            the length of the buffer we want to fill in bytes
     * @param signed
     *            is the number signed (it carries a sign)
     */
	public static byte[] encode(BigDecimal dec, int bytesLen, boolean signed) {
		byte[] decb = new byte[bytesLen];
		// Only the digits are encoded; the scale is dropped, so the reader must supply it again to
		// decode.
		String unscaledValue = dec.abs().unscaledValue().toString();
		int pos = unscaledValue.length() - 1;
		int i = bytesLen - 1;
		while (i >= 0 && pos >= 0) {
			// The last byte holds one digit in its high nibble and the sign in its low nibble: D
			// for negative, C for signed positive, F for unsigned.
			if (i == bytesLen - 1) {
				decb[i] = (byte) (dec.signum() == -1 ? 0x0D : (signed ? 0x0C : 0x0F));
            } else {
				decb[i] = (byte) (unscaledValue.charAt(pos) & 0xF);
				pos--;
				// When the digits run out on a low nibble, stop so the high nibble stays zero. Any
				// untouched leading bytes stay 0x00, which reads as leading zeros.
				if (pos == -1) {
					break;
				}
			}
			// Masking the ASCII digit '0'..'9' (0x30-0x39) with 0xF gives 0..9. For example, 123
			// in 3 bytes gives 00 12 3C, and -1.5 in 2 bytes gives 01 5D.
			decb[i] |= (byte) (unscaledValue.charAt(pos) & 0xF) << 4;
			pos--;
			i--;
		}
		// Digits are left over, so the value needs more than 2*bytesLen-1 digits.
		if (pos >= 0)
			throw new IllegalArgumentException("Decimal value " + dec.toPlainString() + " is too large for " + bytesLen
			        + " bytes");
		return decb;
	}

	/**
	 * Read the decimal value from the PACKED format
	 * 
	 * @param decb
	 *            the array that corresponds to a decimal in PACKED format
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
			// The high nibble is read first because it holds the earlier digit of each byte.
			int highNibble = (decb[i] >> 4) & 0xF;
			if (highNibble < 0 || highNibble > 9)
				throw new IllegalArgumentException("High nibble 0x" + Integer.toHexString(highNibble) + " at position "
				        + (i + 1) + " is invalid");
			sb.append(highNibble);
			int lowNibble = decb[i] & 0xF;
			if (i == start + length - 1) {
				// Only F, C and D are accepted as a sign, and only D makes the value negative. The
				// sign goes in front of all the digits.
				if (lowNibble == 0xF || lowNibble == 0xC || lowNibble == 0xD)
					sb.insert(0, lowNibble == 0xD ? "-" : "");
				else
					throw new IllegalArgumentException("Sign nibble 0x" + Integer.toHexString(lowNibble) + " at position "
					        + (i + 1) + " is invalid");
            } else {
				if (lowNibble < 0 || lowNibble > 9)
					throw new IllegalArgumentException("Low nibble 0x" + Integer.toHexString(lowNibble) + " at position "
					        + (i + 1) + " is invalid");
				sb.append(lowNibble);
			}
		}
		// The scale is applied afterwards, e.g. 01 5D with scale 1 gives "-015", which becomes
		// -1.5.
		return new BigDecimal(sb.toString()).scaleByPowerOfTen(-scale);
	}

	/**
	 * Check if an string is a valid decimal PACKED number
	 * 
	 * @param decb
	 *            the array that corresponds to a decimal in PACKED format
	 * @param start
	 *            the start position of the decimal value in decb
	 * @param length
	 *            the length of the decimal in the array
	 */
	public static boolean isValid(byte[] decb, int start, int length) {
		// This applies the same rules as decode but returns false instead of throwing.
		for (int i = start; i < start + length; i++) {
			int highNibble = (decb[i] >> 4) & 0xF;
			if (highNibble < 0 || highNibble > 9)
				return false;
			int lowNibble = decb[i] & 0xF;
			if (i == start + length - 1) {
				if (!(lowNibble == 0xF || lowNibble == 0xC || lowNibble == 0xD))
					return false;
            } else {
				if (lowNibble < 0 || lowNibble > 9)
					return false;
            }
		}
		return true;
	}
}
