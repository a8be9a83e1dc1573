/*
 * Unchecked wrapper that lets DsqlOperationCommand pass on a checked operation failure from
 * Command methods.
 */
package org.talend.transform.views.dsql.controller.cmd;

public class DsqlOperationCommandException extends RuntimeException {

    /** default serial uid */
    private static final long serialVersionUID = 1L;

    /**
     * @param cause
     */
    public DsqlOperationCommandException(Throwable cause) {
        super(cause);
    }

}
