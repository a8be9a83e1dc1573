/*
 * A job exception tied to the map element whose fragment failed to parse, with the parser
 * exception kept as its cause.
 */
package org.talend.transform.dsql.map.editor.fragments;

import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.transform.dsql.map.editor.jobs.DsqlJobException;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class DsqlFragmentJobException extends DsqlJobException {

	private static final long serialVersionUID = 1L;

	private DSQLMapElem mapElem;

	public DsqlFragmentJobException(DSQLMapElem mapElem, String message, Throwable cause) {
		super(message, cause);
		this.mapElem = mapElem;
	}

	public DSQLMapElem getMapElem() {
		return mapElem;
	}

	/**
	 * The cast assumes the cause is a FragmentParserException. A null cause gives null, and any
	 * other cause type throws ClassCastException.
	 */
	public FragmentParserException getFragmentParserException() {
		return (FragmentParserException)getCause();
	}

}
