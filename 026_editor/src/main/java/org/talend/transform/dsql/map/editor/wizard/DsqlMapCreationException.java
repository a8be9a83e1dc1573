/*
 * Unchecked exception that the DSQL map wizard throws when creating the map file or its target
 * folder fails, so callers need not declare it.
 */
package org.talend.transform.dsql.map.editor.wizard;

public class DsqlMapCreationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public DsqlMapCreationException() {
        super();
    }

    public DsqlMapCreationException(String message, Throwable cause) {
        super(message, cause);
    }

    public DsqlMapCreationException(String message) {
        super(message);
    }

    public DsqlMapCreationException(Throwable cause) {
        super(cause);
    }
}
