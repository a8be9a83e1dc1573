package org.talend.transform.record.startend;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;

/**
 * A character buffer for streaming operations that supports refilling while preserving a
 * subset of the buffer.
 */
public class PreserveBuffer {

    private final char[] _buffer;

    private final int _preserveLen;

    private int _dataLen;

    private Reader _reader;

    private boolean _eof;

    private long _startPosition; // Start position of data loaded

    private static final int MAX_CHARS_TO_PRINT = 128;

    /**
     * @param bufferLen buffer length
     * @param preserveLen number of characters kept from the end of the buffer on refill
     */
    public PreserveBuffer(int bufferLen, int preserveLen) {
        // The preserved length must be strictly smaller than the buffer length, so a refill always
        // has room for new characters.
        if (preserveLen >= bufferLen) {
            throw new IllegalArgumentException("Buffer length " + bufferLen
                    + " must be larger than preserved length " + preserveLen);
        }

        _buffer = new char[bufferLen];
        _preserveLen = preserveLen;
    }

    /**
     * Initialize the buffer by filling from the reader for the first time.
     * 
     * @param reader
     * @return true if the end of the reader was reached.
     * @throws IOException
     */
    public boolean initialFill(Reader reader) throws IOException {
        _reader = reader;
        _startPosition = 0L;
        _dataLen = read(_reader, _buffer, 0, _buffer.length);
        // EOF is set only after a short read. A stream ending exactly at the buffer length is
        // flagged at the next refill.
        return _eof = (_dataLen < _buffer.length);
    }

    /**
     * Refills the data of the buffer while preserving the end of the buffer:
     * <code>srcPrerverePos = curDataLen - preserveLen</code>
     * 
     * @return true if the end of the reader was reached.
     * @throws IOException
     */
    public boolean reFill() throws IOException {
        // Callers check isEOF before refilling.
        if (_eof) {
            throw new EOFException("No more data to fill the buffer");
        }

        // While not EOF, _dataLen equals the buffer length. Example: buffer 100, preserve 10 moves
        // characters 90..99 to 0..9, then reads up to 90 new characters into 10..99.
        int preservePos = _dataLen - _preserveLen;
        System.arraycopy(_buffer, preservePos, _buffer, 0, _preserveLen); // preserve.

        _dataLen = read(_reader, _buffer, _preserveLen, preservePos); // fill position
        _dataLen += _preserveLen; // realy data length.

        if (_dataLen > 0 || _preserveLen > preservePos) {
            // The stream offset advances by the number of characters dropped from the front.
            _startPosition += preservePos;
        }

        return (_eof = (_dataLen < _buffer.length));
    }

    public char[] getBuffer() {
        return _buffer;
    }

    /**
     * @return the length of valid data in the buffer.
     */
    public int getDataLen() {
        return _dataLen;
    }

    public boolean isEOF() {
        return _eof;
    }

    public int getPreserveLen() {
        return _preserveLen;
    }

    public long getStartPosition() {
        return _startPosition;
    }

    /**
     * @return the total number of characters read from the reader.
     */
    public long getTotalCharRead() {
        // Stream offset of the buffer start plus the characters currently held.
        return _startPosition + _dataLen;
    }

    /**
     * Reads characters from an input character stream.
     * 
     * @param input
     * @param buffer
     * @param offset
     * @param length
     * @return the number of read characters.
     * @throws IOException
     */
    private int read(Reader input, char[] buffer, int offset, int length) throws IOException {
        if (length < 0) {
            throw new IllegalArgumentException("Length must not be negative: " + length);
        }
        int remaining = length;
        // Reader.read may return fewer characters than requested, so reading continues until the
        // range is full or -1 is returned.
        while (remaining > 0) {
            int location = length - remaining;
            int count = input.read(buffer, offset + location, remaining);
            if (-1 == count) { // EOF
                break;
            }
            remaining -= count;
        }
        return length - remaining;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Caps the output at 128 characters to keep log lines short.
        if (_dataLen < MAX_CHARS_TO_PRINT) {
            sb.append(_buffer, 0, _dataLen);
        } else {
            sb.append(_buffer, 0, MAX_CHARS_TO_PRINT);
            sb.append("...");
        }
        return sb.toString();
    }

}
