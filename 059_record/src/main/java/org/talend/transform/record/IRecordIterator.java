package org.talend.transform.record;

import java.io.IOException;
import java.io.InputStream;

/**
 * Splits one part (a split) of a byte stream into records, one {@link #nextRecord()} call a record.
 */
public interface IRecordIterator {

    /**
     * @param inputStream the input, positioned at {@code startPosition}
     * @param startPosition the position of the split in the whole input
     * @param inputSplitLength the length of the split; a record starting in the split may end past it
     */
    void initialize(InputStream inputStream, long startPosition, long inputSplitLength) throws IOException;

    /**
     * Reads the next record, then given by {@link #getCurrentRecord()}.
     *
     * @return false when the split holds no further record
     */
    boolean nextRecord() throws IOException;

    IBytesRecord getCurrentRecord();

    /**
     * @return the part of the split read so far, from 0 to 1
     */
    float getProgress();

    /**
     * @return the number of bytes read since the start of the split
     */
    long getTotalBytesRead();
}
