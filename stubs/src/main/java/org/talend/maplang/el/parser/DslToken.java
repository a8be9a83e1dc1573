// Stand-in for the DSQL language library (not served): one token of a DSQL text with its 1-based position.
package org.talend.maplang.el.parser;

public class DslToken {

	private final DslTokenKind kind;
	private final String image;
	private final int beginLine;
	private final int beginColumn;
	private final int endLine;
	private final int endColumn;
	private final int offset;
	private DslToken next;
	private DslToken previous;
	/** One of the document token codes: 0 keyword, 1 hpath, 2 variable, 3 function, 4 literal, 5 operator, 6 parameterized expression, 9 other. */
	private int dslTokenType = -1;

	public DslToken(DslTokenKind kind, String image, int beginLine, int beginColumn, int endLine, int endColumn, int offset) {
		this.kind = kind;
		this.image = image;
		this.beginLine = beginLine;
		this.beginColumn = beginColumn;
		this.endLine = endLine;
		this.endColumn = endColumn;
		this.offset = offset;
	}

	public DslTokenKind getKind() {
		return kind;
	}

	public String getImage() {
		return image;
	}

	public int getBeginLine() {
		return beginLine;
	}

	public int getBeginColumn() {
		return beginColumn;
	}

	public int getEndLine() {
		return endLine;
	}

	public int getEndColumn() {
		return endColumn;
	}

	/** 0-based offset of the first character. */
	public int getOffset() {
		return offset;
	}

	public Location getBeginLocation() {
		return new Location(beginLine, beginColumn);
	}

	public Location getEndLocation() {
		return new Location(endLine, endColumn);
	}

	public Range getRange() {
		return new Range(getBeginLocation(), getEndLocation());
	}

	public DslToken getNext() {
		return next;
	}

	public DslToken getPrevious() {
		return previous;
	}

	void link(DslToken previous) {
		this.previous = previous;
		if (previous != null) {
			previous.next = this;
		}
	}

	public int getDslTokenType() {
		return dslTokenType;
	}

	public void setDslTokenType(int dslTokenType) {
		this.dslTokenType = dslTokenType;
	}

	/** True for an hpath token whose image is the keyword, in any case. */
	public boolean isKeyword(String keyword) {
		return kind == DslTokenKind.HPATH && image.equalsIgnoreCase(keyword);
	}

	@Override
	public String toString() {
		return image;
	}
}
