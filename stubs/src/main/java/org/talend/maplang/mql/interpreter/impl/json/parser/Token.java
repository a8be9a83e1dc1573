// Stand-in for the DSQL language library (not served): one token of a JSON text with its place (1-based, end inclusive).
package org.talend.maplang.mql.interpreter.impl.json.parser;

import org.talend.maplang.el.parser.Range;

public class Token {

	private final JSONConstants.TokenType type;
	private final String image;
	private final int beginLine;
	private final int beginColumn;
	private final int endLine;
	private final int endColumn;

	public Token(JSONConstants.TokenType type, String image, int beginLine, int beginColumn, int endLine,
			int endColumn) {
		this.type = type;
		this.image = image;
		this.beginLine = beginLine;
		this.beginColumn = beginColumn;
		this.endLine = endLine;
		this.endColumn = endColumn;
	}

	public JSONConstants.TokenType getType() {
		return type;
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

	public Range getRange() {
		return new Range(beginLine, beginColumn, endLine, endColumn);
	}

	@Override
	public String toString() {
		return type + " " + image;
	}
}
