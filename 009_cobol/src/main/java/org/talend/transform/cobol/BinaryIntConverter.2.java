package org.talend.transform.cobol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BinaryIntConverter extends CobolConverterBase {

	private final ByteOrder _byteOrder;
	
	public BinaryIntConverter(CobolConverterConfiguration config, ConversionErrorListener listener) {
		super(config, listener);
		_byteOrder = config.getByteOrder();
	}
	
	@Override
	public byte[] asBinary(byte data, int size) {
		ByteBuffer src = getNumByteBuffer(1);
		src.put(data);
		return numToComp(src, size, data);
	}

	@Override
	public byte[] asBinary(short data, int size) {
		ByteBuffer src = getNumByteBuffer(2);
		src.putShort(data);
		return numToComp(src, size, data);
	}

	@Override
	public byte[] asBinary(int data, int size) {
		ByteBuffer src = getNumByteBuffer(4);
		src.putInt(data);
		return numToComp(src, size, data);
	}

	@Override
	public byte[] asBinary(long data, int size) {
		ByteBuffer src = getNumByteBuffer(8);
		src.putLong(data);
		return numToComp(src, size, data);
	}

	@Override
	public short asShort(byte[] intb, int start, int size) {
		ByteBuffer dst = getNumByteBuffer(intb, start, size);
		if (size == 1) {
			return dst.get();
		} else {
			return dst.getShort();
		}
	}

	@Override
	public int asInt(byte[] intb, int start, int size) {
		// Reads are signed. A size of 1 sign-extends one byte, and any size above 4 reads only the
		// first four bytes from start.
		ByteBuffer dst = getNumByteBuffer(intb, start, size);
		if (size == 1) {
			return dst.get();
		} else if (size == 2) {
			return dst.getShort();
		} else {
			return dst.getInt();
		}
	}

	@Override
	public long asLong(byte[] intb, int start, int size) {
		ByteBuffer dst = getNumByteBuffer(intb, start, size);
		if (size == 1) {
			return dst.get();
		} else if (size == 2) {
			return dst.getShort();
		} else if (size == 4) {
			return dst.getInt();
		} else {
			return dst.getLong();
		}
	}

	/**
	 * Accepts only the lengths 1, 2, 4 and 8. The bytes themselves are never inspected.
	 */
	@Override
	public boolean isValid(byte[] intb, int start, int size) {
		if (size == 1 || size == 2 || size == 4 || size == 8) {
			return true;
		}
		return false;
	}
	
	/**
	 * Copies the last size bytes of src's array into dst, right-aligned, leaving any extra leading
	 * dst bytes zero. E.g. an int into size 2 takes array[2..3]; into size 6 gives dst[0..1]=0 and
	 * dst[2..5]=array[0..3].
	 */
	private byte[] numToComp(ByteBuffer src, int size, Object value) { 
		byte []dst = new byte[size];
		int j = src.capacity() - 1;
		for (int i = size - 1; i >= 0; i--, j--) {
			dst[i] = (j >= 0 ? src.array()[j] : 0);
		}
		// any remaining non-zero high-order byte is truncated
		if (j >= 0) {
			// Stops at the first non-zero dropped byte found, so at most one warning is reported
			// per value, carrying that byte's index j.
			for (;j >= 0; j--) {
				if (src.array()[j] != 0) {
					reportWarning(Messages.getMessage("CobolConverter.DataLossMsg", 
							value.toString(), size, j));
					break;
				}
			}
		}
		return dst;
	}
	
	private ByteBuffer getNumByteBuffer(int size) {
		ByteBuffer src = ByteBuffer.allocate(size);
		src.order(_byteOrder);
		return src;
	}
	
	private ByteBuffer getNumByteBuffer(byte[] intb, int start, int size) {
		ByteBuffer dst = ByteBuffer.wrap(intb, start, size);
		dst.order(_byteOrder);
		return dst;
	}
}
