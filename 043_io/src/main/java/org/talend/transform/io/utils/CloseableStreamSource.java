/*
 * Wraps an input stream as an XML transform source with a system identifier, and closes that
 * stream when the source is closed, so try-with-resources can release it.
 */
package org.talend.transform.io.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import javax.xml.transform.stream.StreamSource;

/**
 * A {@link StreamSource} that closes its underlying input stream when closed.
 */
final class CloseableStreamSource
    extends StreamSource
        implements Closeable {

    private final InputStream inputStream;

    CloseableStreamSource(InputStream stream, String systemId) {
        super(stream);
        // Rejects a null stream with a NullPointerException, and keeps its own reference so close
        // acts on this stream even if the source's stream is later replaced.
        this.inputStream = Objects.requireNonNull(stream, "Stream cannot be null");
        // The system identifier lets processors resolve relative references.
        this.setSystemId(systemId);
    }

    @Override
    public void close() throws IOException {
        if (inputStream != null) {
            inputStream.close();
        }
    }

}
