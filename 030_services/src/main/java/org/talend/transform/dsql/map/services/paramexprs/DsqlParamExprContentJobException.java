/*
 * Job exception for parameterized expression content parsing that also keeps the name of the
 * definition whose content failed. getFragmentParserException casts the cause, matching the
 * executor, which passes a FragmentParserException; any other non-null cause type would make it
 * throw ClassCastException.
 */
package org.talend.transform.dsql.map.services.paramexprs;

import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.transform.dsql.map.services.jobs.DsqlJobException;

/**
 * {@link Exception} thrown by {@link DsqlParamExprContentGenExecutor}.
 *
 */
public class DsqlParamExprContentJobException extends DsqlJobException {

	/**
	 * Generated Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	private String name;

	public DsqlParamExprContentJobException(String name, String message, Throwable cause) {
		super(message, cause);
		this.name = name;
	}
	
	public String getParamExprName() {
		return name;
	}
	
	public FragmentParserException getFragmentParserException() {
		return (FragmentParserException) getCause();
	}

}
