package org.talend.transform.cobol;

import java.math.BigDecimal;

/**
 * Converts a Java BigDecimal to a COMP-3 (packed decimal) and vice versa.
 */
public class PackedDecConverter extends CobolConverterBase {

	/**
	 * Create a converter with the provided configuration.
	 * 
	 * @param config
	 *            the configuration to use
	 * @param listener
	 *            the <a
	 *            href="../../../../org/talend/transform/cobol/ConversionErrorListener"
	 *            >ConversionErrorListener</a> to use for reporting errors or
	 *            null to use the default
	 */
	public PackedDecConverter(CobolConverterConfiguration config,
			ConversionErrorListener listener) {
		super(config, listener);
	}

	/**
	 * Convert a Java numeric type to a COMP-3 packed decimal (BCD, nibble
	 * based).
	 * 
	 * @param dec
	 *            The data to convert
	 * @param size
	 *            The number of bytes to produce
	 * @param scale
	 *            The number of digits to the right of the decimal point (scale
	 *            of the numeric value)
	 * @param signed
	 *            Whether or not the number is signed
	 * @return a byte array representing the numeric value in packed decimal
	 *         format
	 */
	public byte[] asPacked(BigDecimal dec, int size, int scale, boolean signed) {
		// Bytes the loop never reaches stay 0, which gives leading zero digits.
		byte[] decb = new byte[size];

		String unscaledValue = digits(dec, scale);
		int pos = unscaledValue.length() - 1; // digits position
		int i = size - 1; // packed dec byte position

		// Fills from the right with two digits per byte, except the last byte, whose low nibble is
		// the sign. For example, digits 12345 in 3 signed bytes give 12 34 5C, and digits 1234
		// give 01 23 4C. The field holds 2 * size - 1 digits.
		for (; i >= 0 && pos >= 0; pos--, i--) {
			if (i == size - 1) {
				decb[i] = (byte) (dec.signum() == -1 ? 0xd : signed ? 0xc : 0xf);
			} else {
				// & 0xf turns an ASCII digit character into its value.
				decb[i] = (byte) (unscaledValue.charAt(pos) & 0xf);
				// When the digits run out on a low nibble, the high nibble stays 0 and pos stays
				// -1, so no loss is reported.
				if (--pos == -1) {
					break;
				}
			}
			decb[i] |= (byte) ((unscaledValue.charAt(pos) & 0xf) << 4);
		}

		// The bytes ran out before the digits did, so the leading pos + 1 digits were dropped.
		if (pos >= 0) {
			reportWarning(Messages.getMessage("CobolConverter.DataLossMsg",
					rescale(dec, scale).toPlainString(), size, pos));
		}
		return decb;
	}

	/**
	 * Convert a COMP-3 packed decimal (nibble based) to a Java BigDecimal.
	 * 
	 * @param decb
	 *            The byte array to parse
	 * @param start
	 *            The starting position to parse
	 * @param length
	 *            The number of bytes to consume
	 * @param scale
	 *            The number of digits to the right of the decimal point (scale
	 *            of the numeric value)
	 * @return a BigDecimal representing the same numeric value
	 */
	public BigDecimal asBigDecimal(byte[] decb, int start, int length, int scale) {
		// These all-filler fields read as zero before any nibble is checked.
		if (isLowValues(decb, start, length)) {
			return zero(scale);
		}

		if (getConfig().isAllowSpacesForPackedDecimals()
				&& (isWhiteSpaces(decb, start, length) || isZeroChars(decb,
						start, length))) {
			return zero(scale);
		}

		StringBuilder sb = new StringBuilder();
		for (int i = start; i < start + length; i++) {
			int highNibble = (decb[i] >> 4) & 0xf;
			if (highNibble < 0 || highNibble > 9) {
				// A bad nibble reports an error and yields zero. In any-char mode it counts as 0
				// instead.
				if (!getConfig().isAllowAnyCharForPackedDecimals()) {
					reportError(Messages.getMessage(
							"PackedDecConverter.InvalidHighNibble",
							Integer.toHexString(highNibble), i));
					return zero(scale);
				}
				highNibble = 0;
			}
			sb.append(highNibble);

			int lowNibble = decb[i] & 0xf;
			// Only the last low nibble is the sign: D is negative, C and F are positive. In
			// any-char mode any other value counts as F.
			if (i == start + length - 1) {
				if (lowNibble != 0xf && lowNibble != 0xc && lowNibble != 0xd) {
					if (!getConfig().isAllowAnyCharForPackedDecimals()) {
						reportError(Messages.getMessage(
								"PackedDecConverter.InvalidSignNibble",
								Integer.toHexString(lowNibble), i));
						return zero(scale);
					}
					lowNibble = 0xf;
				}
				sb.insert(0, lowNibble == 0xd ? "-" : "");
			} else {
				if (lowNibble < 0 || lowNibble > 9) {
					if (!getConfig().isAllowAnyCharForPackedDecimals()) {
						reportError(Messages.getMessage(
								"PackedDecConverter.InvalidLowNibble",
								Integer.toHexString(lowNibble), i));
						return zero(scale);
					}
					lowNibble = 0;
				}
				sb.append(lowNibble);
			}
		}

		// For example, bytes 12 34 5D with scale 2 give -12345, then -123.45.
		return new BigDecimal(sb.toString()).scaleByPowerOfTen(-scale);
	}

	/**
	 * Determines whether or not the provided data is valid for this converter
	 * type (COMP-3 packed decimal)
	 * 
	 * @param decb
	 *            A byte array to test.
	 * @param start
	 *            The starting position to validate
	 * @param length
	 *            The number of bytes to validate
	 * @return true if the data is valid, false otherwise.
	 */
	public boolean isValid(byte[] decb, int start, int length) {
		// This accepts exactly the input that asBigDecimal decodes without reporting an error.
		if (getConfig().isAllowAnyCharForPackedDecimals()) {
			return true;
		}

		if (isLowValues(decb, start, length)) {
			return true;
		}

		if (getConfig().isAllowSpacesForPackedDecimals()
				&& (isWhiteSpaces(decb, start, length) || isZeroChars(decb,
						start, length))) {
			return true;
		}

		for (int i = start; i < start + length; i++) {
			int highNibble = (decb[i] >> 4) & 0xf;
			if (highNibble < 0 || highNibble > 9) {
				return false;
			}

			int lowNibble = decb[i] & 0xf;
			if (i == start + length - 1) {
				if (lowNibble != 0xf && lowNibble != 0xc && lowNibble != 0xd) {
					return false;
				}
			} else if (lowNibble < 0 || lowNibble > 9) {
				return false;
			}
		}

		return true;
	}

}
