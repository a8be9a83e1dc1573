/*
 * Unchecked exception for mapper failures, so callers need not declare it; each constructor hands
 * its message and cause to RuntimeException.
 */
package org.talend.transform.dsql.mapper;

public class DsqlMapperException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public DsqlMapperException() {
    }

    public DsqlMapperException(String message, Throwable cause) {
        super(message, cause);
    }

    public DsqlMapperException(String message) {
        super(message);
    }

    public DsqlMapperException(Throwable cause) {
        super(cause);
    }
}
