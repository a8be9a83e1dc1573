/*
 * Unchecked exception a DSQL job throws to report failure; the executor turns it into a failed
 * result.
 */
package org.talend.transform.dsql.map.services.jobs;

public class DsqlJobException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DsqlJobException(String message, Throwable cause) {
        super(message, cause);
    }
    
}
