// Stand-in for the DSQL language library (not served): an error of a run of the interpreter (unchecked), with the range of the
// script (or input) text where it happened and the output element being built.
package org.talend.maplang.mql.interpreter;

import org.talend.maplang.el.parser.DSLException;
import org.talend.maplang.el.parser.DslContent;
import org.talend.maplang.el.parser.Range;

public class MqlInterpreterException extends DSLException {

	private static final long serialVersionUID = 1L;

	private String elementPath;

	public MqlInterpreterException(String message) {
		super(message);
	}

	public MqlInterpreterException(String message, Throwable cause) {
		super(message, cause);
	}

	public MqlInterpreterException(String message, Range range) {
		super(message, range);
	}

	public MqlInterpreterException(String message, DslContent dslContent, Range range) {
		super(message, dslContent, range);
	}

	/** The output element being built, as /root/field/..., or null. */
	public String getElementPath() {
		return elementPath;
	}

	public void setElementPath(String elementPath) {
		this.elementPath = elementPath;
	}
}
