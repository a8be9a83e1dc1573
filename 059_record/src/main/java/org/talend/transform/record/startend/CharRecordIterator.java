package org.talend.transform.record.startend;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.record.AbstractRecordIterator;

/**
 * CharRecordIterator is used to get records from input text. This class can work under
 * two treatment patterns.<br>
 * Pattern 1 (no end matcher): {@link #init(Reader)} locates the first start text and drops
 * everything before it. Each {@link #nextRecord()} call returns the text from the current start
 * text up to (not including) the next start text, or up to the end of data.<br>
 * Pattern 2 (with end matcher): {@link #init(Reader)} locates the first start text. Each
 * {@link #nextRecord()} call returns the text from the current start text up to and including the
 * next end text; the content between that end text and the following start text is dropped.<br>
 * In both patterns, once the next start text lies at or beyond the split length, no further
 * records are returned.
 */
public class CharRecordIterator extends AbstractRecordIterator<CharsRecord> {

    private static final Logger LOG = LoggerFactory.getLogger(CharRecordIterator.class);

    private final MarkupMatcher _startMatcher;

    private final MarkupMatcher _endMatcher;

    private final MarkupFinder _finder;

    /**
     * -1 means no record remains: no start text was found, or the next one lies at or beyond the
     * split length. nextRecord then returns false.
     */
    private int _startTextBufferPos; // The positon of startText begin in the buffer.

    private CharSequence _startText;

    private CharSequence _endText;

    /**
     * When null, UTF-8 is used both to decode the input and to encode each record.
     */
    private String _encoding;

    private CharRecordIterator(int bufferSize, MarkupMatcher startTextMatcher, MarkupMatcher endTextMatcher) {
        _startMatcher = startTextMatcher;
        _endMatcher = endTextMatcher;

        // The finder keeps this many trailing characters across refills, so a markup cut by a
        // refill is searched again whole. The buffer size must exceed this value or PreserveBuffer
        // rejects it.
        int preserve = endTextMatcher == null ? startTextMatcher.getMaxMatchSize() - 1
                : Math.max(startTextMatcher.getMaxMatchSize(), endTextMatcher.getMaxMatchSize()) - 1;
        _finder = new MarkupFinder(bufferSize, preserve);
    }
    
    public void setEncoding(String encoding) {
        _encoding = encoding;
    }

    /**
     * Initializes the finder with this Reader and locates the first start text. Content before
     * the first start text is dropped.
     */
    public void init(Reader reader) throws IOException {
        if (LOG.isDebugEnabled()) {
            LOG.debug(formatTrace("splitSize:" + getInputSplitLength()));
        }

        _finder.init(reader);

        // Searching from offset 0 with dropping discards all text before the first start text.
        MarkupMatch mp = _finder.findInDataDrop(_startMatcher, 0);

        if (LOG.isDebugEnabled()) {
            LOG.debug(formatTrace("Found next start at: " + mp + ", Finder state: " + _finder));
        }

        _startText = mp == null ? null : mp.getText();
        _startTextBufferPos = mp == null ? -1 : mp.getStart();

        // A start text at or beyond the split length begins no record in this split.
        if (mp != null && startPastSplitEnd()) {
            _startTextBufferPos = -1;
            _startText = null;
        }
    }

    private boolean startPastSplitEnd() {
        // A split length of 0 or less turns the check off. Example: with split length 1000, a
        // start at 999 is still read, even if its record runs past 1000; a start at 1000 is not.
        return getInputSplitLength() > 0L && getStartTextPositionInSplit() >= getInputSplitLength();
    }

    @Override
    public boolean nextRecord() throws IOException {
        if (_startTextBufferPos == -1) { // EOF
            return false;
        }

        // Taken before the search, because fromStartTo* overwrites _startTextBufferPos and may
        // refill the buffer, which shifts buffer offsets.
        long recordStartPositionInSplit = getStartTextPositionInSplit();

        String record = null;
        if (_endMatcher == null) {
            record = fromStartToStart();
        } else {
            record = fromStartToEnd();
        }
        if (record == null) {// EOF
            return false;
        }
        
        // The record position is the split's start position plus the character offset of its start
        // text within the split.
        CharsRecord charsRecord = new CharsRecord(record, recordStartPositionInSplit + getStartPosition(), getEncoding());
        setCurrentRecord(charsRecord);
        if (LOG.isDebugEnabled()) {
            LOG.debug(formatTrace("record: " + charsRecord.toString()));
        }

        // _startTextBufferPos now refers to the next start text, so the split check applies to the
        // record that would follow.
        if (startPastSplitEnd()) {
            _startTextBufferPos = -1;
            _startText = null;
        }
        // Total characters read includes lookahead already buffered beyond the end of this record.
        setCurrentPosition(getStartPosition() + _finder.getTotalCharRead());
        return true;
    }

    /**
     * Builds a record from the current start text up to the next start text.
     * 
     * @return the record text.
     * @throws IOException
     */
    private String fromStartToStart() throws IOException {
        Writer _record = new StringWriter();
        _record.append(_startText);
        // The search begins after the current start text so it cannot match itself again.
        int start = _startTextBufferPos + _startText.length();
        MarkupMatch mp = _finder.findInDataSave(_startMatcher, start, _record);
        if (LOG.isDebugEnabled()) {
            LOG.debug(formatTrace("Found next start at: " + mp + ", Finder state: " + _finder));
        }

        // With no further start text, this record runs to the end of data and the next call
        // returns false.
        _startText = mp == null ? null : mp.getText();
        _startTextBufferPos = mp == null ? -1 : mp.getStart();
        return _record.toString();
    }

    private String fromStartToEnd() throws IOException {
        Writer _record = new StringWriter();
        _record.append(_startText);
        int start = _startTextBufferPos + _startText.length();
        MarkupMatch mp = _finder.findInDataSave(_endMatcher, start, _record);
        if (LOG.isDebugEnabled()) {
            LOG.debug(formatTrace("Found next end at: " + mp + ", Finder state: " + _finder));
        }

        // A trailing start text with no end text after it yields no record. The characters already
        // saved for it are discarded.
        if (mp == null) { // EOF, no more end found
            _startText = null;
            _startTextBufferPos = -1;
            return null;
        }

        _endText = mp.getText();
        _record.append(_endText);
        start = mp.getStart() + _endText.length();

        // Dropping here means the text between the end text and the next start text belongs to no
        // record.
        mp = _finder.findInDataDrop(_startMatcher, start);
        if (LOG.isDebugEnabled()) {
            LOG.debug(formatTrace("Found next start at: " + mp + ", Finder state: " + _finder));
        }
        _startText = mp == null ? null : mp.getText();
        _startTextBufferPos = mp == null ? -1 : mp.getStart();
        return _record.toString();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private int _bufferSize;

        private MarkupMatcher _startMatcher;

        private MarkupMatcher _endMatcher; // can be null

        public Builder setBufferSize(int bufferSize) {
            _bufferSize = bufferSize;
            return this;
        }

        public Builder setStartMatcher(MarkupMatcher startMatcher) {
            _startMatcher = startMatcher;
            return this;
        }

        public Builder setEndMatcher(MarkupMatcher endMatcher) {
            _endMatcher = endMatcher;
            return this;
        }

        /**
         * A start matcher is required; a null one fails in the constructor. An unset buffer size
         * of 0 is rejected by PreserveBuffer.
         */
        public CharRecordIterator build() {
            return new CharRecordIterator(_bufferSize, _startMatcher, _endMatcher);
        }
    }
    
    @Override
    public void initialize(InputStream inputStream, long startPosition, long inputSplitLength) throws IOException {
        super.initialize(inputStream, startPosition, inputSplitLength);
        init(new InputStreamReader(inputStream, getEncoding()));
    }
    
    private String getEncoding() {
        return null == _encoding ? "UTF-8" : _encoding;
    }

    /**
     * Stream offset of the buffer's first character plus the offset within the buffer gives the
     * character offset from the split start.
     */
    private long getStartTextPositionInSplit() {
        return _finder.getFindStartPosition() + _startTextBufferPos;
    }

    private String formatTrace(String msg) {
        return "SplitID: " + getStartPosition() + ", " + msg;
    }

}
