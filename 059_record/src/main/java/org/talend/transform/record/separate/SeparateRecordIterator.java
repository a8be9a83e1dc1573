package org.talend.transform.record.separate;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.record.AbstractRecordIterator;
import org.talend.transform.record.BytesRecord;

/**
 * Splits a byte stream into records ending at a custom byte separator or, when none is given, at
 * LF, CR-LF or a lone CR. A split that does not start at 0 drops its first, possibly partial,
 * record, because the previous split reads one record past its own end.
 */
public class SeparateRecordIterator extends AbstractRecordIterator<BytesRecord> {
    private static final Logger LOG = LoggerFactory.getLogger(SeparateRecordIterator.class);

    private static final byte CR = '\r';
    private static final byte LF = '\n';

    private byte[] separator;
    private int skiplines;

    // local enhanced LineReader
    private byte[] recordBuffer;
    private int recordBufferLength = 0, recordBufferPosition = 0;
    private int recordMaxLength;
    // Line ending length of the last record read on line endings
    private int lastEolLength = 0;

    private boolean stopAtExcessOfRecordMaxlength = false;

    public SeparateRecordIterator(String separator, int skiplines) {
        this(separator, skiplines, 0, false);
    }

    /**
     * A null separator means records are split on line separators. A record exceeding the max length is either
     * skipped or stops the reading.
     *
     * @param separator
     * @param skiplines
     * @param recordMaxLength
     * @param stopAtExcessOfRecordMaxlength
     */
    public SeparateRecordIterator(String separator, int skiplines, int recordMaxLength,
                                  boolean stopAtExcessOfRecordMaxlength) {
        // The limit includes the separator bytes because the read counts it is compared with
        // include them. For example, 100 with separator "||" gives 102. A value of 0 or less falls
        // back to 1048576.
        try {
            // The separator is matched byte by byte against its UTF-8 encoding.
            this.separator = null != separator ? separator.getBytes("UTF-8") : null;
            // Override with the default value if not properly configured
            this.recordMaxLength = recordMaxLength > 0 ? (int) Math
                    .min((long) recordMaxLength + (null == this.separator ? 0 : this.separator.length), Integer.MAX_VALUE)
                    : 1048576;
            this.stopAtExcessOfRecordMaxlength = stopAtExcessOfRecordMaxlength;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Failed to initialize " + separator, e);
        }

        this.skiplines = skiplines;
        setCurrentRecord(new BytesRecord());
    }

    /**
     * Read bytes from in until EOL, reach {@code maxRecordLength} bytes or max bytes to skip (set by caller) Read until
     * \n (LF) or \r\n (CR-LF)
     *
     * @param line
     * @param maxRecordLength
     * @return length of bytes read
     * @throws IOException
     *             read bytes exceed Integer.MAX_VALUE
     */
    private int readUntilSeparatorEOL(BytesRecord line, int maxRecordLength, int maxBytesToConsume)
            throws IOException {
        line.clear();
        int txtLength = 0; // tracks str.length() as an optimization
        int eolLength = 0;

        boolean prevCharCR = false; // true of prev char was CR
        long bytesConsumed = 0;

        do {
            int startPosn = recordBufferPosition; // tracks recordBufferPosition as an optimization
            if (recordBufferPosition >= recordBufferLength) {
                recordBufferPosition = 0;
                startPosn = 0;
                // A CR that ended the previous buffer was not counted then, since it could have
                // been the first half of CR-LF. It is counted now.
                if (prevCharCR) {
                    ++bytesConsumed; // account for CR from previous read
                }
                recordBufferLength = getInputStream().read(recordBuffer);
                if (recordBufferLength <= 0) {
                    break; // EOF
                }

            }
            while (recordBufferPosition < recordBufferLength) {
                if (recordBuffer[recordBufferPosition] == LF) {
                    eolLength = prevCharCR ? 2 : 1;
                    ++recordBufferPosition; // at next invocation proceed from following byte
                    break;
                }
                // A lone CR ends the line. The position is left on the following byte, so that
                // byte starts the next record.
                if (prevCharCR) { // CR + notLF, we are at notLF
                    eolLength = 1;
                    break;
                }
                prevCharCR = (recordBuffer[recordBufferPosition] == CR);
                ++recordBufferPosition;
            }

            int readLength = recordBufferPosition - startPosn;
            // A CR as the last byte of the buffer is neither appended nor counted until the refill
            // shows whether LF follows.
            if (prevCharCR && eolLength == 0) {
                --readLength; // CR at the end of the buffer
            }

            bytesConsumed += readLength;
            int appendLength = readLength - eolLength;
            // Bytes beyond maxRecordLength are consumed and counted but not stored. The returned
            // count can therefore exceed the limit, which nextRecord uses to spot overlong
            // records.
            if (appendLength > maxRecordLength - txtLength) {
                appendLength = maxRecordLength - txtLength;
            }
            if (appendLength > 0) {
                line.append(recordBuffer, startPosn, appendLength);
                txtLength += appendLength;
            }
        } while (eolLength == 0 && bytesConsumed < maxBytesToConsume);

        if (bytesConsumed > Integer.MAX_VALUE) {
            throw new IOException("Too many bytes before newline: " + bytesConsumed);
        }
        lastEolLength = eolLength;
        return (int) bytesConsumed;
    }

    /**
     * Read bytes until the custom separator; line bytes are not shifted after read
     *
     * @param str
     * @param maxRecordLength
     * @return length of bytes read
     * @throws IOException
     *             read bytes exceed Integer.MAX_VALUE
     */
    private int readUntilSeparatorCustom(BytesRecord str, int maxRecordLength, int maxBytesToConsume)
            throws IOException {
        str.clear();
        int txtLength = 0; // tracks str.length() as an optimization
        long bytesConsumed = 0;
        // delPosn is the number of separator bytes matched so far. It carries over into the next
        // buffer.
        int delPosn = 0, ambiguousByteCount = 0; // To capture the ambiguous characters count
        do {
            int startPosn = recordBufferPosition; // tracks recordBufferPosition as an optimization
            if (recordBufferPosition >= recordBufferLength) {
                startPosn = recordBufferPosition = 0;
                recordBufferLength = getInputStream().read(recordBuffer);
                if (recordBufferLength <= 0) {
                    // At end of input, held-back bytes that began a separator were only data, so
                    // they are kept.
                    str.append(separator, 0, ambiguousByteCount);
                    bytesConsumed += ambiguousByteCount;
                    break; // EOF
                }
            }
            while (recordBufferPosition < recordBufferLength) {
                if (recordBuffer[recordBufferPosition] == separator[delPosn]) {
                    ++delPosn;
                    if (delPosn >= separator.length) {
                        ++recordBufferPosition;
                        break;
                    }
                } else if (0 != delPosn) { // Firstly laddered to delimiter's 1st byte, at the 2nd it is not equal
                    // Together with the increment below, this re-checks the mismatching byte
                    // against the longest shorter separator prefix the matched bytes end with.
                    // Earlier partly matched bytes stay in the record.
                    --recordBufferPosition; // Re-check the current byte
                    delPosn = separatorFallback(delPosn);
                }
                ++recordBufferPosition;
            }

            int readLength = recordBufferPosition - startPosn;
            bytesConsumed += readLength;
            // Matched separator bytes, whole or partial, are not part of the record.
            int appendLength = readLength - delPosn;
            if (appendLength > maxRecordLength - txtLength) {
                appendLength = maxRecordLength - txtLength;
            }
            if (appendLength > 0) {
                // The bytes held back at the end of the previous buffer did not complete a
                // separator, so they go in before the new data and are counted now.
                if (ambiguousByteCount > 0) {
                    // If previous ambiguous characters need to be appended
                    // Append them now
                    str.append(separator, 0, ambiguousByteCount);
                    // Number of bytes read needs to be modified (add ambiguous length)
                    bytesConsumed += ambiguousByteCount;
                    // Reset ambiguous character count
                    ambiguousByteCount = 0;
                }
                str.append(recordBuffer, startPosn, appendLength);
                txtLength += appendLength;
            } else if (ambiguousByteCount > 0) {
                // Held-back bytes that no longer begin the separator are data, all are consumed
                int heldData = Math.min(ambiguousByteCount + readLength - delPosn, maxRecordLength - txtLength);
                if (heldData > 0) {
                    str.append(separator, 0, heldData);
                    txtLength += heldData;
                }
                bytesConsumed += ambiguousByteCount;
                ambiguousByteCount = 0;
            }
            // A partial separator at the end of the buffer is held back as ambiguous bytes
            if (recordBufferPosition >= recordBufferLength && 0 < delPosn && delPosn < separator.length) {
                // These bytes are held back until the next buffer shows whether the separator
                // completes. They are left out of the count until then.
                ambiguousByteCount = delPosn;
                bytesConsumed -= ambiguousByteCount; // substract ambiguous characters counts
            }
        } while (delPosn < separator.length && bytesConsumed < maxBytesToConsume);

        if (bytesConsumed > Integer.MAX_VALUE) {
            throw new IOException("Too many bytes before delimiter: " + bytesConsumed);
        }
        return (int) bytesConsumed;
    }

    // Length of the longest proper separator prefix that the first matched separator bytes end with
    private int separatorFallback(int matched) {
        for (int k = matched - 1; k > 0; k--) {
            int i = 0;
            while (i < k && separator[i] == separator[matched - k + i]) {
                i++;
            }
            if (i == k) {
                return k;
            }
        }
        return 0;
    }

    private int readRecordUntilSeparator(BytesRecord line, int maxRecordLength, int maxBytesToConsume)
            throws IOException {
        // A null separator selects line-ending splitting.
        return separator != null ? readUntilSeparatorCustom(line, maxRecordLength, maxBytesToConsume)
                : readUntilSeparatorEOL(line, maxRecordLength, maxBytesToConsume);
    }

    @Override
    public void initialize(InputStream input, long start, long len) throws IOException {
        super.initialize(input, start, len);
        // The multiplication is done in long to avoid int overflow. With the default limit the
        // buffer is 1048576 * 32 = 33554432 bytes.
        recordBuffer = new byte[(int) Math.min(recordMaxLength * 32L, Integer.MAX_VALUE)];

        // Only the split at offset 0 skips header lines.
        boolean isFirstSplit = (start == 0); // Is current split the 1st one?

        // Skip the line per the configuration value
        if (isFirstSplit) {
            // Skip the lines until exhausted
            for (int i = 0; i < skiplines; i++) {
                // Header lines are always split on line ends, even with a custom separator. A
                // limit of 0 stores nothing and only counts the bytes.
                start += readUntilSeparatorEOL(getCurrentRecord(), 0, maxBytesToConsume(start));
                LOG.info("[SKIP]" + getCurrentRecord());
            }
        } else {
            // Skip 1st (partial) line in current split preceded by the previous one, and will be reserved for next
            // one
            start += readRecordUntilSeparator(getCurrentRecord(), 0, maxBytesToConsume(start));
            LOG.info("[SKIP]" + getCurrentRecord());
        }
        // Moves the current position past everything skipped.
        incrementCurrentPosition(start - getStartPosition());
    }

    // Bytes left until the end of the split, capped at Integer.MAX_VALUE
    private int maxBytesToConsume(long pos) {
        return (int) Math.min(Integer.MAX_VALUE, getEndPosition() - pos);
    }

    @Override
    public boolean nextRecord() throws IOException {
        int newSize = 0;

        // "<=" lets a record starting exactly at the end be read here; the next split discards it
        // as its first record.
        while (getCurrentPosition() <= getEndPosition()) {
            getCurrentRecord().setStart(getCurrentPosition());
            // At least recordMaxLength bytes may be consumed, so that a record crossing the split
            // end is read whole.
            newSize = readRecordUntilSeparator(getCurrentRecord(), recordMaxLength,
                    Math.max(maxBytesToConsume(getCurrentPosition()), recordMaxLength));
            incrementCurrentPosition(newSize);

            // newSize includes the separator. A custom separator is counted in recordMaxLength, a
            // line ending is taken off newSize here.
            if (newSize - (null == separator ? lastEolLength : 0) <= recordMaxLength) {
                break;
            }

            // try to seek to the next line
            String message = "The record started at " + (getCurrentPosition() - newSize) + " of length "
                    + (newSize - (null == separator ? 1 : separator.length)) + " exceeds the max length "
                    + (recordMaxLength - (null == separator ? 0 : separator.length)) + ".\n\n"
                    + "Please configure the spark job with \"spark.hadoop.mapreduce.input.linerecordreader.line.maxlength\"";
            LOG.warn(message);
            // Unless told to stop, the loop drops the overlong record and reads the next one.
            if (stopAtExcessOfRecordMaxlength) {
                throw new IOException(message);
            }
        }

        // Zero bytes read means end of input.
        return newSize > 0;
    }
}
