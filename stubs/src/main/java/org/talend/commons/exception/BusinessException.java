// Stand-in for the host studio's BusinessException (org.talend.commons.exception): a rule of the repository refused
// an operation.
package org.talend.commons.exception;

public class BusinessException extends Exception {

    private static final long serialVersionUID = 1L;

    public BusinessException(String message) {
        super(message);
    }

    public BusinessException(Throwable cause) {
        super(cause);
    }
}
