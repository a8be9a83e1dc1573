// Stand-in for the host studio's PersistenceException (org.talend.commons.exception): the repository could not
// read or write.
package org.talend.commons.exception;

public class PersistenceException extends Exception {

    private static final long serialVersionUID = 1L;

    public PersistenceException(String message) {
        super(message);
    }

    public PersistenceException(Throwable cause) {
        super(cause);
    }

    public PersistenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
