/*
 * A job exception that carries the map element whose errors were being turned into a status,
 * together with the message and cause.
 */
package org.talend.transform.dsql.map.editor.fragments;

import org.talend.transform.dsql.map.editor.jobs.DsqlJobException;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class DsqlFragErrorsToStatusException extends DsqlJobException {

	private static final long serialVersionUID = 1L;

	private DSQLMapElem mapElem;

	public DsqlFragErrorsToStatusException(DSQLMapElem mapElem, String message, Throwable cause) {
		super(message, cause);
		this.mapElem = mapElem;
	}
	
	public DSQLMapElem getMapElem() {
		return mapElem;
	}

}
