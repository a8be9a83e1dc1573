package org.talend.transform.io.idocs;

/**
 * An IDoc structure or segment that does not have the form of an IDoc.
 */
public class SapIDocsSyntaxException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SapIDocsSyntaxException(String message) {
        super(message);
    }
}
