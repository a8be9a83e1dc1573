package org.talend.transform.io;

/**
 * Receives the problems a writer meets on its data, without stopping it.
 */
public interface SaxWriterErrorHandler {

    void warning(SaxWriterError writerError);

    void error(SaxWriterError writerError);
}
