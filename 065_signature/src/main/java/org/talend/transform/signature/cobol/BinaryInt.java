package org.talend.transform.signature.cobol;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Encoding and decoding Cobol binary integers usually provided by the COMP storage type. <br>
 * Supported integers can be 1-byte, 2-byte, 4-byte or 8-byte (COMP-4 or COMP-5 value) but only a Java generic is needed for 
 * the latter
 * 
 *
 */
public class BinaryInt {

    /**
     * This is a static helper and is never instantiated.
     */
    private BinaryInt() {
    }

    /**
     * Encode a string value in an array of bytes given its length in bytes. It will use the {@link #encode(Object, int, Class)} method
     * but will use the appropriate Java class provided the length
     */
	public static byte[] encode(String strValue, int bytesLen) {

		// A 1-byte value is parsed as a Short and written as a single byte by the generic encode.
		// A non-numeric or out-of-range string throws NumberFormatException from valueOf.
		if (bytesLen == 1)
			return encode(Short.valueOf(strValue), bytesLen, Short.class);
		if (bytesLen == 2)
			return encode(Short.valueOf(strValue), bytesLen, Short.class);
		else if (bytesLen == 4)
			return encode(Integer.valueOf(strValue), bytesLen, Integer.class);
		else if (bytesLen == 8)
			return encode(Long.valueOf(strValue), bytesLen, Long.class);
		else
			throw new IllegalArgumentException("Length " + bytesLen + " is unsupported");
	}

	/**
	 * Transform an integer value in an array of bytes given its length in bytes.
	 * 
	 * @param value
	 *            integer value is an object. See {@link ByteBuffer#allocate(int)}
	 * @param bytesLen
	 *            number of bytes expected in the byte array
	 * @param clazz
	 *            the Java class of value
	 * @return an array of bytes encoding the integer value
	 */
	public static <T> byte[] encode(T value, int bytesLen, Class<T> clazz) {

		// ByteBuffer is big-endian by default, so the most significant byte comes first, e.g.
		// Integer 258 in 4 bytes gives 00 00 01 02.
		ByteBuffer bb = ByteBuffer.allocate(bytesLen);
		try {
			if (clazz.equals(Short.class)) {
				if (bytesLen == 1)
					bb.put(((Short) value).byteValue());
				else
					bb.putShort(((Short) value).shortValue());
			} else if (clazz.equals(Integer.class))
				bb.putInt(((Integer) value).intValue());
			else if (clazz.equals(Long.class))
				bb.putLong(((Long) value).longValue());
			else
				throw new IllegalArgumentException("Unsupported class " + clazz.getName());
		} catch (BufferOverflowException e) {
			// An overflow happens when bytesLen is smaller than the type width, e.g. an Integer
			// written into 2 bytes.
			throw new IllegalArgumentException(clazz.getSimpleName() + " value " + value + " is too large for " + bytesLen
			        + " bytes", e);
		}
		bb.position(0);
		// array() returns the whole backing array of bytesLen bytes, whatever the position.
		return bb.array();
	}

	/**
	 * Transform a byte array in an integer.
	 * 
	 * @param intb
	 *            the byte array
	 * @param start
	 *            the start position of the integer in intb
	 * @param length
	 *            the length of the integer in the array
	 * @param clazz
	 *            the corresponding integer class
	 * @return an integer object of the corresponding class
	 */
	public static <T> T decode(byte[] intb, int start, int length, Class<T> clazz) {
		// wrap sets the position to start and the limit to start+length. A length shorter than the
		// type width raises BufferUnderflowException. Reads are big-endian and signed, so one byte
		// 0xFF decodes to -1.
		ByteBuffer bb = ByteBuffer.wrap(intb, start, length);
		try {
			if (clazz.equals(Short.class))
				if (length == 1)
					return clazz.cast(Short.valueOf((short) bb.get()));
				else
					return clazz.cast(Short.valueOf(bb.getShort()));
			else if (clazz.equals(Integer.class))
				return clazz.cast(Integer.valueOf(bb.getInt()));
			else if (clazz.equals(Long.class))
				return clazz.cast(Long.valueOf(bb.getLong()));
			else
				throw new IllegalArgumentException("Unsupported class " + clazz.getName());
		} catch (BufferUnderflowException e) {
			throw new IllegalArgumentException("Length of " + length + " is too small for an " + clazz.getSimpleName(), e);
		}
	}

	/**
	 * Check if a binary integer is valid.
	 * 
	 * @param intb
	 *            the byte array
	 * @param start
	 *            the start position of the integer in intb
	 * @param length
	 *            the length of the integer in the array
	 * @return true if the string correspond to a binary integer (see documentation for constraints on this encoding)
	 */
	public static boolean isValid(byte[] intb, int start, int length) {
		// Only the width is checked; any bit pattern of 1, 2, 4 or 8 bytes is a valid integer.
		if (length != 1 && length != 2 && length != 4 && length != 8)
			return false;
		return true;
	}

}
