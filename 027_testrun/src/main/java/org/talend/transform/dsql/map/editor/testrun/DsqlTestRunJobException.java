package org.talend.transform.dsql.map.editor.testrun;

import org.talend.transform.dsql.map.services.jobs.DsqlJobException;

/**
 * Wrap runtime exceptions when a DSQL Map Test Run job runs
 *
 * @see DsqlTestRunJobExecutor
 */
public class DsqlTestRunJobException extends DsqlJobException {

    private static final long serialVersionUID = 1L;

    /**
     * The test run executor passes the failure's own message here, so this message may be null.
     */
    public DsqlTestRunJobException(String message, Throwable cause) {
        super(message, cause);
    }
}
