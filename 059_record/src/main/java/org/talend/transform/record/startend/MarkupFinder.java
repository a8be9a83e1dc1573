package org.talend.transform.record.startend;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.CharBuffer;

/**
 * Attempts to find patterns within the buffer, filling as necessary. Meant to be called
 * repeatedly for successive patterns.
 */
public class MarkupFinder {
    private final PreserveBuffer _buffer;

    /**
     * @param bufferLen buffer length
     * @param preserveLen number of characters preserved across refills
     */
    public MarkupFinder(int bufferLen, int preserveLen) {
        _buffer = new PreserveBuffer(bufferLen, preserveLen);
    }

    public void init(Reader reader) throws IOException {
        _buffer.initialFill(reader);
    }

    /**
     * Attempts to find the matching pattern within the current buffer (from {@code start}).
     * Does NOT fill the buffer if the end is reached.
     *
     * @param matcher a pattern to search for
     * @param start the start offset in the buffer to search.
     * @return the match position, or null if not found
     */
    public MarkupMatch findInCurrentBuffer(MarkupMatcher matcher, int start) {
        // A search starts only before the preserved tail. A start inside the tail is searched
        // after the refill moves the tail to the front.
        int preservePos = getPreservePos();

        if (start > preservePos) {
            return null;
        }

        // The window runs to the data length, so a match may extend into the preserved tail.
        CharBuffer cb = CharBuffer.wrap(_buffer.getBuffer(), start, _buffer.getDataLen() - start);
        return matcher.match(cb, start);
    }

    /**
     * Attempts to find the matching pattern within the data, filling the buffer as necessary.
     * Parts of the data before the start point may be dropped.
     * 
     * @param matcher a pattern to search for
     * @param start the start offset in the buffer to search.
     * @return the match position, or null if not found before end of data
     */
    public MarkupMatch findInDataDrop(MarkupMatcher matcher, int start) throws IOException {
        MarkupMatch matchPos = findInCurrentBuffer(matcher, start);
        // At EOF a null result means there is no match in the rest of the data. Each refill
        // continues the search in the same loop.
        while (matchPos == null && !_buffer.isEOF()) {
            int preservePos = getPreservePos();
            _buffer.reFill(); // fill the buffer when buffer is exhausted.
            if (start < preservePos) {
                start = 0;
            } else {
                start = start - preservePos;
            }
            matchPos = findInCurrentBuffer(matcher, start);
        }
        return matchPos;
    }

    /**
     * Attempts to find the matching pattern within the data, filling the buffer as necessary.
     * The data between the start point and the match (or the end of data) is written to
     * {@code save}.
     * 
     * @param matcher a pattern to search for
     * @param start the start offset in the buffer to search
     * @param save the buffer we're saving to
     * @return the match position, or null if not found before end of data
     */
    public MarkupMatch findInDataSave(MarkupMatcher matcher, int start, Writer save) throws IOException {
        MarkupMatch matchPos = findInCurrentBuffer(matcher, start);
        while (matchPos == null && !_buffer.isEOF()) {
            int preservePos = getPreservePos();
            // Characters before the preserved tail are lost on refill, so they are saved now.
            // Example: data 100, preserve 10, start 20 writes 70 characters, and the restart
            // at 0 is at old offset 90.
            if (start < preservePos) {
                save.write(_buffer.getBuffer(), start, preservePos - start);
            }
            _buffer.reFill();
            if (start < preservePos) {
                start = 0;
            } else {
                start = start - preservePos;
            }
            matchPos = findInCurrentBuffer(matcher, start);
        }
        if (matchPos == null) {
            // At EOF, all remaining data after start is saved, so an unmatched search saves up
            // to the end of data.
            save.write(_buffer.getBuffer(), start, _buffer.getDataLen() - start);
            return null;
        } else {
            // The matched text itself is not saved; the caller appends it.
            save.write(_buffer.getBuffer(), start, matchPos.getStart() - start);
            return matchPos;
        }
    }

    private int getPreservePos() {
        // Once EOF is reached no refill follows, so the whole data is searchable.
        if (!_buffer.isEOF() && _buffer.getDataLen() > _buffer.getPreserveLen()) {
            return _buffer.getDataLen() - _buffer.getPreserveLen();
        } else {
            return _buffer.getDataLen();
        }
    }

    public long getFindStartPosition() {
        return _buffer.getStartPosition();
    }

    public long getTotalCharRead() {
        return _buffer.getTotalCharRead();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("startPosition=");
        builder.append(getFindStartPosition());
        builder.append(", buffer=[");
        builder.append(_buffer);
        builder.append("]");
        builder.append(", totalCharRead=");
        builder.append(getTotalCharRead());
        return builder.toString();
    }

}
