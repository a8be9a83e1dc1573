/*
 * Holds one record's bytes in a growable array, together with the record's start offset in the
 * whole file. Only the first length bytes are content; the rest of the array is spare capacity.
 */
package org.talend.transform.record;

import java.util.Arrays;

public class BytesRecord implements IBytesRecord {
    
    private static final byte[] EMPTY_BYTES = new byte[0];

    private byte[] bytes;
    
    private int length;
    /** Start position in the whole file */
    private long _start;

    {
        _start = 0;
    }

    public BytesRecord() {
        bytes = EMPTY_BYTES;
    }

    public BytesRecord(byte[] bytes) {
        this.bytes = bytes;
        this.length = bytes.length;
    }

    public BytesRecord(byte[] bytes, long start) {
        this(bytes);
        _start = start;
    }

    /**
     * Get Start position in the whole file
     * 
     * @return
     */
    @Override
    public long getStart() {
        return _start;
    }

    @Override
    public int getLen() {
        return length;
    }

    @Override
    public byte[] getValue() {
        // Copies only the first length bytes, so spare capacity and bytes left over after clear or
        // setStart are never returned.
        byte[] result = new byte[length];
        System.arraycopy(bytes, 0, result, 0, length);
        return result;
    }

    @Override
    public String toString() {
        return "Record@" + _start + "+" + length;
    }

    public void setStart(long pos) {
        _start = pos;
        length = 0;
    }

    public void clear() {
        length = 0;
    }

    public void append(byte[] dataBuffer, int startPosn, int appendLength) {
        // The new array size is the larger of the needed size and double the current length:
        // length 10 plus 3 bytes gives 20, and length 0 plus 5 bytes gives 5.
        bytes = Arrays.copyOf(bytes, Math.max(length + appendLength, length << 1));
        System.arraycopy(dataBuffer, startPosn, bytes, length, appendLength);
        length += appendLength;
    }
}
