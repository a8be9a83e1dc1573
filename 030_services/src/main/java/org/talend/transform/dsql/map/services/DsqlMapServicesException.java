/*
 * Unchecked exception for DSQL map service failures; it needs no throws clause, and its
 * constructors pass the message and cause straight to RuntimeException.
 */
package org.talend.transform.dsql.map.services;

public class DsqlMapServicesException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DsqlMapServicesException() {
    }

    public DsqlMapServicesException(String message, Throwable cause) {
        super(message, cause);
    }

    public DsqlMapServicesException(String message) {
        super(message);
    }

    public DsqlMapServicesException(Throwable cause) {
        super(cause);
    }
}
