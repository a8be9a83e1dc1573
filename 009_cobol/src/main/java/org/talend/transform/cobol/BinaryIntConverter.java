package org.talend.transform.cobol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Converts between Java integer types and COBOL binary (COMP) fields, using the byte order taken
 * from the configuration when this converter is built.
 */
public class BinaryIntConverter extends CobolConverterBase {



    public BinaryIntConverter(CobolConverterConfiguration config, ConversionErrorListener listener) {
        super(config, listener);
        _byteOrder = config.getByteOrder();
    }

    private final ByteOrder _byteOrder;


    /**
     * Each asBinary overload writes the value at its natural Java width, then numToComp pads or
     * cuts it to the requested field size.
     */
    public byte[] asBinary(byte data, int size) {
        ByteBuffer src = getNumByteBuffer(1);
        src.put(data);
        return numToComp(src, size, data);
    }

    public byte[] asBinary(short data, int size) {
        ByteBuffer src = getNumByteBuffer(2);
        src.putShort(data);
        return numToComp(src, size, data);
    }

    public byte[] asBinary(int data, int size) {
        ByteBuffer src = getNumByteBuffer(4);
        src.putInt(data);
        return numToComp(src, size, data);
    }

    public byte[] asBinary(long data, int size) {
        ByteBuffer src = getNumByteBuffer(8);
        src.putLong(data);
        return numToComp(src, size, data);
    }

    /**
     * A size of 1 reads one signed byte. Any other size reads the first two bytes of the field.
     */
    public short asShort(byte[] intb, int start, int size) {        
        ByteBuffer dst = getNumByteBuffer(intb, start, size);
        if(size == 1) {
            return dst.get();
        } else {
            return dst.getShort();
        }
    }

    public int asInt(byte[] intb, int start, int size) {
        // Reads are signed. A size of 1 sign-extends one byte, and any size above 4 reads only the
        // first four bytes from start.
        ByteBuffer dst = getNumByteBuffer(intb, start, size);
        if(size == 1) {
            return dst.get();
        } else if(size == 2) {
            return dst.getShort();
        } else {
            return dst.getInt();
        }
    }

    public long asLong(byte[] intb, int start, int size) {        
        ByteBuffer dst = getNumByteBuffer(intb, start, size);
        if(size == 1) {
            return dst.get();
        } else if(size == 2) {
            return dst.getShort();
        } else if(size == 4) {
            return dst.getInt();
        } else {
            return dst.getLong();
        }
    }

    /**
     * Accepts only the lengths 1, 2, 4 and 8. The bytes themselves are never inspected.
     */
    public boolean isValid(byte[] intb, int start, int size) {
        if(size != 1 && size != 2 && size != 4 && size != 8) return false;
        return true;
    }

    /**
     * Pad or truncate COMP values
     * 
     * @param src ByteBuffer with source COMP
     * @param size Target length
     * @param value Original value to be used to report potential data loss
     * @return byte[] padded or truncated to required length
     *
     * Copies the low-order size bytes of the value into dst, in the configured byte order,
     * sign-extending any extra high-order dst bytes. E.g. an int into size 2 keeps its two
     * low-order bytes; into size 6 gives two sign bytes followed by the four value bytes.
     */
    private byte[] numToComp(ByteBuffer src, int size, Object value) {
        byte[] dst = new byte[size];
        byte[] num = src.array().clone();
        if(_byteOrder == ByteOrder.LITTLE_ENDIAN) {
            reverseBytes(num);
        }
        byte fill = (num.length > 0 && num[0] < 0)? (byte) -1: 0;
        // Bytes are copied from the end of the big-endian source backwards, so the last size bytes
        // are kept and extra leading target bytes take the sign. For example, int 5 (00 00 00 05)
        // at size 2 gives 00 05.
        int j = num.length - 1;
        for(int i = size - 1; i >= 0; i--) {
            dst[i] = (j >= 0)? num[j]: fill;
            j--;
        }
        // When j >= 0 the source was wider than the field. The warning fires only if a dropped
        // byte differs from the sign extension of the kept bytes. For example, int 70000
        // (00 01 11 70) at size 2 drops 00 01 and warns once.
        if(j >= 0) {
            byte keptSign = (size > 0 && dst[0] < 0)? (byte) -1: 0;
            // Value truncated: any remaining high-order byte that is not a sign byte is truncated.
            // Stops at the first such dropped byte found, so at most one warning is reported
            // per value, carrying that byte's index j.
            for(;j >= 0; j--) {
                if(num[j] != keptSign) {
                    reportWarning(Messages.getMessage("CobolConverter.DataLossMsg", value.toString(), size, j));
                    break;
                }
            }
        }
        if(_byteOrder == ByteOrder.LITTLE_ENDIAN) {
            reverseBytes(dst);
        }
        return dst;
    }

    private static void reverseBytes(byte[] b) {
        for(int i = 0, k = b.length - 1; i < k; i++, k--) {
            byte t = b[i];
            b[i] = b[k];
            b[k] = t;
        }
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
