// Stand-in for the DSQL language library (not served): one item of the execution status of a run: severity, message, the output
// element and the range of the script it concerns.
package org.talend.maplang.mql.interpreter;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.SeverityLevel;

public class MqlStatusItem {

	private final SeverityLevel severityLevel;
	private final String message;
	private final String elementPath;
	private final Exception exception;
	private final Range range;

	public MqlStatusItem(SeverityLevel severityLevel, String message, String elementPath, Exception exception,
			Range range) {
		this.severityLevel = severityLevel;
		this.message = message;
		this.elementPath = elementPath;
		this.exception = exception;
		this.range = range;
	}

	public SeverityLevel getSeverityLevel() {
		return severityLevel;
	}

	public String getMessage() {
		return message;
	}

	/** The output element, as /root/field/..., or null. */
	public String getElementPath() {
		return elementPath;
	}

	public Exception getException() {
		return exception;
	}

	/** The range of the script text, or null. */
	public Range getRange() {
		return range;
	}
}
