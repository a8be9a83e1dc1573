/*
 * Holds one record built by CharRecordIterator as bytes, encoded once at construction, together
 * with its start offset. The length and value come straight from that byte array, and toString
 * decodes it back with the same encoding for logging.
 */
package org.talend.transform.record.startend;

import java.io.UnsupportedEncodingException;

import org.talend.transform.record.IBytesRecord;

public class CharsRecord implements IBytesRecord {

    private final byte[] _bytes;

    private final long _startPosition;
    
    private final String _encoding;
 
    public CharsRecord(String record, long startPosition, String encoding) {
        try {
            // A null encoding falls back to the platform default charset, so getLen counts encoded
            // bytes, not characters; for example, "é" in UTF-8 gives a length of 2.
            _bytes = (encoding == null) ? record.getBytes() : record.getBytes(encoding);
            _startPosition = startPosition;
            _encoding = encoding;
        } catch (UnsupportedEncodingException e) {
            // The checked exception is rethrown unchecked, so an unknown encoding name fails here,
            // at construction.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public long getStart() {
        return _startPosition;
    }

    @Override
    public int getLen() {
        return _bytes.length;
    }

    @Override
    public byte[] getValue() {
        return _bytes;
    }
    
    @Override
    public String toString() {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("record=[");
            builder.append((_encoding == null) ? new String(_bytes) : new String(_bytes, _encoding));
            builder.append("]");
            builder.append(", startPosition=");
            builder.append(_startPosition);
            return builder.toString();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

}
