/*
 * Unchecked exception for map context generation that can carry, besides a message and cause, the
 * source range and the map element where the problem arose. Both are optional and set after
 * construction, so callers check hasRange or hasMapElem and fall back when they are absent.
 */
package org.talend.transform.dsql.map.editor.context;

import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.Range;
import org.talend.transform.dsql.map.model.DSQLMapElem;

/**
 * Exception thrown during map context generation
 */
public class DsqlMapContextException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	private Range range;
	private DSQLMapElem mapElem;

	public DsqlMapContextException() {
		super();
	}

	public DsqlMapContextException(String message, Throwable cause) {
		super(message, cause);
	}

	public DsqlMapContextException(String message) {
		super(message);
	}

	public DsqlMapContextException(Throwable cause) {
		super(cause);
	}
	
	public Location getBeginLocation() {
		// Returns null when no range has been set, instead of failing.
		return range != null ? range.getBeginLocation() : null;
	}

	public Range getRange() {
		return range;
	}

	public boolean hasRange() {
		if (range != null) {
			return true;
		}
		return false;
	}

	public void setRange(Range range) {
		this.range = range;
	}

	public DSQLMapElem getMapElem() {
		return mapElem;
	}
	
	public boolean hasMapElem() {
		if (mapElem != null) {
			return true;
		}
		return false;
	}

	public void setMapElem(DSQLMapElem mapElem) {
		this.mapElem = mapElem;
	}

}
