package org.talend.transform.io.utils;

import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The bytes of the text of a reader, encoded in UTF-8.
 */
public class ReaderInputStream extends org.apache.commons.io.input.ReaderInputStream {

    public ReaderInputStream(Reader reader) {
        super(reader, StandardCharsets.UTF_8);
    }
}
