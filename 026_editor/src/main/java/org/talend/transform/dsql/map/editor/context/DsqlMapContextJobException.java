/*
 * Wraps a context-generation failure for the job layer and keeps the map element it concerns;
 * getDsqlMapContextException casts the cause, so the cause is expected to be a
 * DsqlMapContextException.
 */
package org.talend.transform.dsql.map.editor.context;

import org.talend.transform.dsql.map.editor.jobs.DsqlJobException;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class DsqlMapContextJobException extends DsqlJobException {
	private static final long serialVersionUID = 1L;
	private DSQLMapElem mapElem;

	public DsqlMapContextJobException(DSQLMapElem mapElem, String message, Throwable cause) {
		super(message, cause);
		this.mapElem = mapElem;
	}
	
	public DSQLMapElem getMapElem() {
		return mapElem;
	}
	
	public DsqlMapContextException getDsqlMapContextException() {
		return (DsqlMapContextException) getCause();
	}
}
