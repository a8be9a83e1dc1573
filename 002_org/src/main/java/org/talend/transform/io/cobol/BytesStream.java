package org.talend.transform.io.cobol;

import java.io.IOException;

/**
 * The bytes of a COBOL input, read in order, with the position reached.
 */
public interface BytesStream {

    /**
     * @return the number of bytes read into buf from start, at most len; -1 at the end of the input
     */
    int read(byte[] buf, int start, int len) throws IOException;

    long getBytesRead();

    long getOffset();

    boolean isEof();

    void reset();

    String getPublicId();

    String getSystemId();
}
