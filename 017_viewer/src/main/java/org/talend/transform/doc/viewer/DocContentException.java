/*
 * Unchecked exception type with the usual message and cause constructors; since it extends
 * RuntimeException, callers need not declare it.
 */
package org.talend.transform.doc.viewer;

public class DocContentException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DocContentException() {
        super();
    }

    public DocContentException(String message, Throwable cause) {
        super(message, cause);
    }

    public DocContentException(String message) {
        super(message);
    }

    public DocContentException(Throwable cause) {
        super(cause);
    }

}
