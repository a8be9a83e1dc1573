package org.talend.transform.cobol;

import java.nio.ByteBuffer;

/**
 * Converts between Java strings and PIC X byte fields.
 */
public class StringConverter extends CobolConverterBase {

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
	public StringConverter(CobolConverterConfiguration config,
			ConversionErrorListener listener) {
		super(config, listener);
	}

	/**
	 * Convert a Java string to a byte array for a PIC X field, padded with
	 * spaces or truncated to the field size.
	 * 
	 * @param data
	 *            the Java string to convert
	 * @param size
	 *            the expected size of the field
	 * @return a field that contains the resulting byte array.
	 */
	public byte[] asPicX(String data, int size) {
		ByteBuffer dst = ByteBuffer.allocate(size);
		// Truncation counts encoded bytes, not characters, so a multi-byte character can be cut at
		// the field end.
		byte[] strb = data.getBytes(getCharset());
		if (strb.length <= size) {
			dst.put(strb);
		} else {
			reportWarning(Messages.getMessage("CobolConverter.TruncateMsg",
					data, strb.length, size));
			dst.put(strb, 0, size);
		}

		// Pads with the configured space byte. After truncation this loop does nothing.
		for (int i = strb.length; i < size; i++) {
			dst.put(getSpaceChar());
		}
		return dst.array();
	}

	/**
	 * Convert a string field byte array to a Java string, skipping 0x00 and
	 * 0xFF bytes.
	 * 
	 * @param strb
	 *            The byte array containing the string
	 * @return The resulting Java string
	 */
	public String asString(byte[] strb, int start, int length) {
		byte[] work = new byte[length];
		int j = 0;
		for (int i = start; i < start + length; i++) {
			// -1 is 0xFF as a signed byte. These bytes are dropped anywhere in the field, so the
			// result can be shorter than length.
			if (strb[i] != 0 && strb[i] != -1) {
				work[j++] = strb[i];
			}
		}

		return new String(work, 0, j, getCharset());
	}

	/**
	 * Removes trailing whitespace from the string.
	 */
	public static String rtrim(String s) {
		int i = s.length() - 1;
		// Character.isWhitespace does not match U+00A0. An empty or all-whitespace string returns
		// empty.
		while (i >= 0 && Character.isWhitespace(s.charAt(i))) {
			i--;
		}
		return s.substring(0, i + 1);
	}
}
