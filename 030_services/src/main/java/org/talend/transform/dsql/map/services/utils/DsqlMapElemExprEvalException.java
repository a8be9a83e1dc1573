/*
 * Unchecked exception that can carry an optional Range from the maplang EL parser. No constructor
 * sets the range; it is attached only through setRange, so hasRange stays false until a caller
 * supplies one.
 */
package org.talend.transform.dsql.map.services.utils;

import org.talend.maplang.el.parser.Range;

public class DsqlMapElemExprEvalException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	private Range range;

	public DsqlMapElemExprEvalException() {
		super();
	}

	public DsqlMapElemExprEvalException(String message, Throwable cause) {
		super(message, cause);
	}

	public DsqlMapElemExprEvalException(String message) {
		super(message);
	}

	public DsqlMapElemExprEvalException(Throwable cause) {
		super(cause);
	}
	
	public boolean hasRange() {
		if (range != null) {
			return true;
		}
		
		return false;
	}
	
	public Range getRange() {
		return range;
	}
	
	public void setRange(Range range) {
		this.range = range;
	}
}
