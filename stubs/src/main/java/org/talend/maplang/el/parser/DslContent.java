// Stand-in for the DSQL language library (not served): the source text that a syntax tree was parsed from.
package org.talend.maplang.el.parser;

public class DslContent {

	private final String content;

	public DslContent(String content) {
		this.content = content == null ? "" : content;
	}

	public String getContent() {
		return content;
	}

	/** 0-based offset of a location, or -1 when the line is out of the text. */
	public int getOffset(Location location) {
		int line = 1;
		int offset = 0;
		while (line < location.getLine()) {
			int nl = content.indexOf('\n', offset);
			if (nl < 0) {
				return -1;
			}
			offset = nl + 1;
			line++;
		}
		return offset + location.getColumn() - 1;
	}

	/** The text of a range (end inclusive), or null when the range is not valid. */
	public String getText(Range range) {
		if (range == null || !range.isValid()) {
			return null;
		}
		int begin = getOffset(range.getBeginLocation());
		int end = getOffset(range.getEndLocation()) + 1;
		return begin < 0 || end < begin || end > content.length() ? null : content.substring(begin, end);
	}

	@Override
	public String toString() {
		return content;
	}
}
