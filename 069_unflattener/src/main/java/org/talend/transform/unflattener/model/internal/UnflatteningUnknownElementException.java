/*
 * Signals a path that names no node in the unflattening model, thrown when node lookup gets an
 * empty, malformed or unmatched path. Each constructor passes its arguments straight to the
 * matching UnflattenerException constructor.
 */
package org.talend.transform.unflattener.model.internal;

import org.talend.transform.unflattener.UnflattenerException;

public class UnflatteningUnknownElementException extends UnflattenerException {

    private static final long serialVersionUID = 1L;

    public UnflatteningUnknownElementException() {
        super();
    }

    public UnflatteningUnknownElementException(String message, Throwable cause, boolean enableSuppression,
            boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public UnflatteningUnknownElementException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnflatteningUnknownElementException(String message) {
        super(message);
    }

    public UnflatteningUnknownElementException(Throwable cause) {
        super(cause);
    }

}
