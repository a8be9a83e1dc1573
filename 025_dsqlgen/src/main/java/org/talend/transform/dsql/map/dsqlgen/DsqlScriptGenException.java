/*
 * Unchecked exception for failures during DSQL script generation, such as an unsupported fragment
 * type. Callers need not declare it.
 */
package org.talend.transform.dsql.map.dsqlgen;

public class DsqlScriptGenException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DsqlScriptGenException() {
    }

    public DsqlScriptGenException(String message, Throwable cause) {
        super(message, cause);
    }

    public DsqlScriptGenException(String message) {
        super(message);
    }

    public DsqlScriptGenException(Throwable cause) {
        super(cause);
    }

}
