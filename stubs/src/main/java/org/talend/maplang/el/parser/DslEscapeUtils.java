// Stand-in for the DSQL language library (not served): escaping of literals and field names in DSQL texts.
package org.talend.maplang.el.parser;

public final class DslEscapeUtils {

	private DslEscapeUtils() {
	}

	/** Backslash before each quote and backslash, so that the text can stand between single quotes. */
	public static String escapeLiteral(String literal) {
		StringBuilder buf = new StringBuilder();
		for (char c : literal.toCharArray()) {
			if (c == '\'' || c == '\\') {
				buf.append('\\');
			}
			buf.append(c);
		}
		return buf.toString();
	}

	/** The inverse of escapeLiteral. */
	public static String unescapeLiteral(String literal) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < literal.length(); i++) {
			char c = literal.charAt(i);
			if (c == '\\' && i + 1 < literal.length()) {
				c = literal.charAt(++i);
				switch (c) {
				case 'n': c = '\n'; break;
				case 't': c = '\t'; break;
				case 'r': c = '\r'; break;
				default: break;
				}
			}
			buf.append(c);
		}
		return buf.toString();
	}

	/** A character that a path segment may hold without backticks. */
	public static boolean isSupportedCharacterInHPath(char c) {
		return DslLexer.isSegmentPart(c);
	}

	/** A character that a field name may hold between backticks. */
	public static boolean isSupportedCharacterInDsql(char c) {
		return c != '`' && !Character.isISOControl(c);
	}

	/** A name that stands as a path segment without backticks. */
	public static boolean isValidDsqlFieldName(String name) {
		if (name == null || name.isEmpty() || !DslLexer.isSegmentStart(name.charAt(0))) {
			return false;
		}
		for (char c : name.toCharArray()) {
			if (!isSupportedCharacterInHPath(c)) {
				return false;
			}
		}
		return true;
	}

	/** The name, between backticks when it is not a plain segment. */
	public static String escapeFieldName(String fieldName) {
		return isValidDsqlFieldName(fieldName) ? fieldName : "`" + fieldName + "`";
	}
}
