package org.talend.transform.record;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the record iterators: keeps the input, the split's bounds, the current position in the
 * whole input and the current record. The position moves with the reads made through
 * {@link #read()} and {@link #read(byte[])}; an iterator reading the stream itself moves it with
 * {@link #incrementCurrentPosition(long)} or {@link #setCurrentPosition(long)}.
 *
 * @param <T> the kind of record
 */
public abstract class AbstractRecordIterator<T extends IBytesRecord> implements IRecordIterator {

    private InputStream _inputStream;

    private long _startPosition;

    private long _inputSplitLength;

    private long _currentPosition;

    private T _currentRecord;

    @Override
    public void initialize(InputStream inputStream, long startPosition, long inputSplitLength) throws IOException {
        _inputStream = inputStream;
        _startPosition = startPosition;
        _inputSplitLength = inputSplitLength;
        _currentPosition = startPosition;
    }

    @Override
    public T getCurrentRecord() {
        return _currentRecord;
    }

    protected void setCurrentRecord(T record) {
        _currentRecord = record;
    }

    @Override
    public float getProgress() {
        if (_inputSplitLength <= 0) {
            return 0f;
        }
        return Math.min(1f, getTotalBytesRead() / (float) _inputSplitLength);
    }

    @Override
    public long getTotalBytesRead() {
        return _currentPosition - _startPosition;
    }

    public InputStream getInputStream() {
        return _inputStream;
    }

    public long getStartPosition() {
        return _startPosition;
    }

    /**
     * @return the position just past the split
     */
    public long getEndPosition() {
        return _startPosition + _inputSplitLength;
    }

    public long getInputSplitLength() {
        return _inputSplitLength;
    }

    public long getCurrentPosition() {
        return _currentPosition;
    }

    public void setCurrentPosition(long position) {
        _currentPosition = position;
    }

    public void incrementCurrentPosition(long increment) {
        _currentPosition += increment;
    }

    /**
     * @return the next byte (0 to 255), or -1 at the end of the input
     */
    protected int read() throws IOException {
        int b = _inputStream.read();
        if (b != -1) {
            _currentPosition++;
        }
        return b;
    }

    /**
     * Reads until the buffer is full or the input ends.
     *
     * @return the number of bytes read, or -1 when the input had ended
     */
    protected int read(byte[] buffer) throws IOException {
        int count = _inputStream.readNBytes(buffer, 0, buffer.length);
        _currentPosition += count;
        return count == 0 && buffer.length > 0 ? -1 : count;
    }

    /**
     * Returns the length of the longest tag prefix that ends the bytes read so far, which are the
     * first matched bytes of the tag followed by the mismatching byte b.
     */
    protected static int matchedAfterMismatch(byte[] tag, int matched, int b) {
        for (int k = matched; k > 0; k--) {
            if (b != tag[k - 1])
                continue;
            boolean ok = true;
            for (int i = 0; i < k - 1 && ok; i++)
                ok = tag[i] == tag[matched + 1 - k + i];
            if (ok)
                return k;
        }
        return 0;
    }
}
