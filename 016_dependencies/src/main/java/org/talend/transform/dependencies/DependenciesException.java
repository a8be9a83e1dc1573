/*
 * An unchecked exception for dependency-tracking failures that carries a message, a cause, or
 * both, so callers need not declare it.
 */
package org.talend.transform.dependencies;

public class DependenciesException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DependenciesException(String message, Throwable e) {
        super(message, e);
    }

    public DependenciesException(String message) {
        super(message);
    }
    
    public DependenciesException(Throwable e) {
        super(e);
    }

}
