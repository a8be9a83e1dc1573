// Stand-in for the DSQL language library (not served): an error of a DSQL text, with its range.
package org.talend.maplang.el.parser;

public class DSLException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** Moves a location, e.g. from a generated script back into the text that the user sees. */
	public interface LocationAdapter {
		Location adapt(Location location);
	}

	private ParserExceptionType type = ParserExceptionType.UNKNOWN;
	private DslContent dslContent;
	private Range range;

	public DSLException(String message) {
		super(message);
	}

	public DSLException(String message, Throwable cause) {
		super(message, cause);
	}

	public DSLException(String message, Range range) {
		super(message);
		this.range = range;
	}

	public DSLException(String message, DslContent dslContent, Range range) {
		this(message, range);
		this.dslContent = dslContent;
	}

	public DSLException(ParserExceptionType type, String message, DslContent dslContent, Range range) {
		this(message, dslContent, range);
		this.type = type;
	}

	public ParserExceptionType getType() {
		return type;
	}

	public void setType(ParserExceptionType type) {
		this.type = type;
	}

	public DslContent getDslContent() {
		return dslContent;
	}

	public Range getRange() {
		return range;
	}

	public void setRange(Range range) {
		this.range = range;
	}

	public boolean hasRange() {
		return range != null && range.hasBeginLocation();
	}

	public String getFullMessage() {
		return getFullMessage(null);
	}

	/** The message preceded by the (adapted) begin location, e.g. "[line 2, column 5] unexpected ')'". */
	public String getFullMessage(LocationAdapter adapter) {
		if (!hasRange()) {
			return getMessage();
		}
		Location loc = range.getBeginLocation();
		if (adapter != null) {
			loc = adapter.adapt(loc);
		}
		return "[" + loc + "] " + getMessage();
	}
}
