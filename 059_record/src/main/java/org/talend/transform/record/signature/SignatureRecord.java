/*
 * Holds one signature-delimited record in a fixed buffer of maxLen bytes, along with its start
 * offset in the stream. A record begins with the signature bytes through setSignature, grows
 * through append or safeRead, and can be trimmed with decreaseLength. append does no bounds check,
 * so hasFreeSpace reports whether another byte still fits. getValue hands out a copy of only the
 * filled part.
 */
package org.talend.transform.record.signature;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.talend.transform.record.IBytesRecord;
import org.talend.transform.signature.Signature;

public class SignatureRecord implements IBytesRecord {

    private final Signature _signature;

    private final int _minLen; // <= _maxLen

    private final int _maxLen;

    private final byte[] _buffer;

    private int _len = 0;

    private long _start = 0L;

    private boolean _isValid = true;

    public SignatureRecord(int minLen, int maxLen, Signature signature) {
        _minLen = minLen;
        _maxLen = maxLen;
        _buffer = new byte[getMaxLength()];
        _signature = signature;
    }

    public void initStart(long start) {
        _start = start;
    }

    public void setSignature(Signature signature) {
        System.arraycopy(_signature.getBuffer(), 0, _buffer, 0, _signature.getLength());

        // Each new record begins where the previous one ended. Start 100 with length 40 moves the
        // start to 140 before the signature length replaces _len.
        _start += _len;
        _len = _signature.getLength();
    }

    public void decreaseLength(int diff) {
        _len -= diff;
    }

    public void append(byte data) {
        _buffer[_len++] = data;
    }

    public int safeRead(InputStream src, int len) throws IOException {
        int bytesRead = 0;

        // read until len bytes are read or end of stream
        while (bytesRead < len) {
            // Writes after the bytes already held. A single read may return fewer bytes than
            // asked, which is why this loops.
            int rc = src.read(_buffer, _len + bytesRead, len - bytesRead);
            if (rc == -1) {
                return bytesRead;
            }
            bytesRead += rc;
        }
        _len += bytesRead;

        return bytesRead;
    }

    public boolean hasFreeSpace() {
        return _len < getMaxLength(); // the greaters and equal cases are managed below
    }

    @Override
    public long getStart() {
        return _start;
    }

    @Override
    public int getLen() {
        return _len;
    }

    @Override
    public byte[] getValue() {
        // Returns a copy of only the filled bytes, so later writes to _buffer don't change the
        // returned array.
        return Arrays.copyOf(_buffer, _len);
    }

    @Override
    public String toString() {
        return "Record@" + _start + "+" + _len + " [" + _minLen + ", " + getMaxLength() + "]";
    }

    public int getMaxLength() {
        return _maxLen;
    }

    public void setValid(boolean valid) {
        _isValid = valid;
    }

    public boolean isValid() {
        return _isValid;
    }

}
