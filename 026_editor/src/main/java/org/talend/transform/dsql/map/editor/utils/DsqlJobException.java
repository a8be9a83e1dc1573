/*
 * Unchecked exception for failed DSQL jobs, carrying a message and its cause.
 */
package org.talend.transform.dsql.map.editor.utils;

public class DsqlJobException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DsqlJobException(String message, Throwable cause) {
        super(message, cause);
    }

}
