package org.talend.transform.cobol;

import java.math.BigDecimal;

/**
 * Converts a Java BigDecimal to a DISPLAY (zoned decimal) and vice versa.
 */
public class ZonedDecConverter extends CobolConverterBase {

	/**
	 * Create a converter with the provided configuration.
	 * 
	 * @param config
	 *            the configuration to use
	 * @param listener
	 *            an implementation of the ConversionErrorListener to report
	 *            conversion errors or null to use the default
	 */
	public ZonedDecConverter(CobolConverterConfiguration config,
			ConversionErrorListener listener) {
		super(config, listener);
	}

	/**
	 * Convert a Java numeric type to a zoned decimal byte array.
	 * 
	 * @param dec
	 *            The decimal to convert
	 * @param size
	 *            The number of bytes to produce
	 * @param scale
	 *            The number of digits to the right of the decimal point (scale
	 *            of the numeric value)
	 * @param signed
	 *            Whether or not the number is signed
	 * @param signSeparate
	 *            Whether or not the sign is a separate character
	 * @param signLeading
	 *            Whether or not the sign is in the first byte
	 * @return A byte array containing the zoned decimal
	 */
	public byte[] asZoned(BigDecimal dec, int size, int scale, boolean signed,
			boolean signSeparate, boolean signLeading) {
		// Each byte gets zone F in the high nibble and one digit in the low nibble. Leading bytes
		// the loop never reaches become F0 below.
		byte[] decb = new byte[size];

		String unscaledValue = digits(dec, scale);
		int pos = unscaledValue.length() - 1; // digits position

		int i; // zoned position
		// Fills from the right. For example, digits 12345 with size 5 and an embedded trailing
		// sign give F1 F2 F3 F4 C5, or D5 if negative. With size 6, a separate sign byte goes
		// after F5 or before F1.
		for (i = size - 1; i >= 0 && pos >= 0; i--) {
			if (i == size - 1) {
				if (signSeparate) {
					if (!signLeading) {
						decb[i] = dec.signum() == -1 ? getMinusSign()
								: getPlusSign();
						// The trailing sign byte uses the last position without consuming a digit.
						continue;
					}
					decb[i] = (byte) 0xf0;
				} else {
					// tricky part here: first we set a 0xF0 byte for every
					// byte, then we override the high nibble with the sign
					// to avoid if statements
					if (signLeading) {
						decb[i] = (byte) 0xf0;
					} else {
						// The sign nibble replaces zone F of the last digit.
						decb[i] = (byte) (((byte) (dec.signum() == -1 ? 0xd
								: signed ? 0xc : 0xf)) << 4);
					}
				}
			} else {
				decb[i] = (byte) 0xf0;
			}
			decb[i] |= unscaledValue.charAt(pos--) & 0xf;
		}

		if (pos >= 0) {
			reportWarning(Messages.getMessage("CobolConverter.DataLossMsg",
					rescale(dec, scale).toPlainString(), size, pos));
		}

		// The digits filled byte 0, which the leading separate sign needs, so that sign is never
		// written.
		if (signSeparate && signLeading && i < 0) {
			reportWarning(Messages.getMessage("CobolConverter.DataLossMsg",
					rescale(dec, scale).toPlainString(), size, pos));
		}

		for (int j = 0; j <= i; j++) {
			decb[j] = signSeparate && signLeading && j == 0 ? (dec.signum() == -1 ? getMinusSign()
					: getPlusSign()) : (byte) 0xf0;
		}

		// This runs after padding, so the sign lands on byte 0 even when that byte is a pad zero.
		if (signLeading && !signSeparate) {
			int sign = (dec.signum() == -1 ? 0xd : signed ? 0xc : 0xf) << 4;
			decb[0] &= 0xf;
			decb[0] |= sign;
		}

		return decb;
	}

	/**
	 * Convert a zoned decimal byte array to a Java BigDecimal.
	 * 
	 * @param decb
	 *            The zoned decimal data (byte array) to parse
	 * @param start
	 *            The position to begin the parse
	 * @param length
	 *            The number of bytes to parse
	 * @param scale
	 *            The number of digits to the right of the decimal point (scale
	 *            of the numeric value)
	 * @return A BigDecimal containing the value
	 */
	public BigDecimal asBigDecimal(byte[] decb, int start, int length, int scale) {
		// Low values and spaces read as zero regardless of configuration.
		if (isLowValues(decb, start, length)) {
			return zero(scale);
		}

		if (isWhiteSpaces(decb, start, length)) {
			return zero(scale);
		}

		Integer signum = null;
		StringBuilder sb = new StringBuilder();
		for (int i = start; i < start + length; i++) {
			// A separate sign byte is recognized only at either end and adds no digit.
			if ((i == start || i == start + length - 1)
					&& (decb[i] == getPlusSign() || decb[i] == getMinusSign())) {
				signum = decb[i] == getPlusSign() ? 1 : -1;
				continue;
			}

			// A leading C or D zone gives the sign. Zone F leaves the sign to the last byte.
			if (signum == null && i == start) {
				int highNibble = (decb[i] >> 4) & 0xf;
				if (highNibble == 0xc || highNibble == 0xd) {
					signum = highNibble == 0xd ? -1 : 1;
				}
			}

			// Validate lower nibble
			int lowNibble = decb[i] & 0xf;
			if (lowNibble < 0 || lowNibble > 9) {
				if (!getConfig().isAllowAnyCharForZonedDecimals()) {
					reportError(Messages.getMessage(
							"ZonedDecConverter.InvalidLowNibble",
							Integer.toHexString(lowNibble), i));
					return zero(scale);
				}
				lowNibble = 0;
			}

			// If no sign was found earlier, the last byte's zone is the sign: D is negative, C and
			// F are positive. In any-char mode an invalid zone counts as F.
			if (signum == null && i == start + length - 1) {
				int highNibble = (decb[i] >> 4) & 0xf;
				if (highNibble != 0xf && highNibble != 0xc && highNibble != 0xd) {
					if (!getConfig().isAllowAnyCharForZonedDecimals()) {
						reportError(Messages.getMessage(
								"ZonedDecConverter.InvalidSignNibble",
								Integer.toHexString(highNibble), i));
						return zero(scale);
					}
					highNibble = 0xf;
				}
				signum = highNibble == 0xd ? -1 : 1;
			}

			sb.append(lowNibble);
		}

		// When length is at least 1, the last byte always sets signum unless the method already
		// returned.
		sb.insert(0, signum.intValue() == -1 ? "-" : "");
		return new BigDecimal(sb.toString()).scaleByPowerOfTen(-scale);
	}

	/**
	 * Determines whether or not the provided data array is a valid zoned
	 * decimal type.
	 * 
	 * @param decb
	 *            A byte array containing the zoned decimal data
	 * @param start
	 *            The position to begin the check
	 * @param length
	 *            The number of bytes to check.
	 * @return true if this byte array is of a valid zoned decimal type, false
	 *         otherwise.
	 */
	public boolean isValid(byte[] decb, int start, int length) {
		if (getConfig().isAllowAnyCharForZonedDecimals()) {
			return true;
		}

		if (isLowValues(decb, start, length)) {
			return true;
		}

		if (isAll(decb, start, length, getSpaceChar())) {
			return true;
		}

		// Only the last byte's zone is checked, even when byte 0 carries a C or D zone.
		for (int i = start; i < start + length; i++) {
			if ((i == start || i == start + length - 1)
					&& (decb[i] == getPlusSign() || decb[i] == getMinusSign())) {
				continue;
			}

			// Validate lower nibble
			int lowNibble = decb[i] & 0xf;
			if (lowNibble < 0 || lowNibble > 9) {
				return false;
			}

			if (i == start + length - 1) {
				// Validate high nibble
				int highNibble = (decb[i] >> 4) & 0xf;
				if (highNibble != 0xf && highNibble != 0xc && highNibble != 0xd) {
					return false;
				}
			}
		}

		return true;
	}
}
