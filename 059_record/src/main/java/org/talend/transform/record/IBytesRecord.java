package org.talend.transform.record;

/**
 * One record found by an {@link IRecordIterator}: its bytes and where it starts in the whole input.
 */
public interface IBytesRecord {

    /**
     * @return the position of the record's first byte in the whole input
     */
    long getStart();

    /**
     * @return the number of bytes of the record
     */
    int getLen();

    /**
     * @return the bytes of the record
     */
    byte[] getValue();
}
