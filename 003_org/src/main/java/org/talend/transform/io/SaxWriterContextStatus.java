package org.talend.transform.io;

/**
 * A writer that can describe where it stands, for error messages.
 */
public interface SaxWriterContextStatus {

    String reportStatus();
}
