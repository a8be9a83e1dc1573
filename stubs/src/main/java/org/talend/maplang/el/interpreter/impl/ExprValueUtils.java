// Stand-in for the DSQL language library (not served): quoting of string literals.
package org.talend.maplang.el.interpreter.impl;

import org.talend.maplang.el.parser.DslEscapeUtils;

public final class ExprValueUtils {

	private ExprValueUtils() {
	}

	public static boolean hasQuotes(String value) {
		return value != null && value.length() >= 2
				&& ((value.startsWith("'") && value.endsWith("'")) || (value.startsWith("\"") && value.endsWith("\"")));
	}

	/** The text of a quoted literal, unescaped; other values as given. */
	public static String unQuote(String value) {
		return hasQuotes(value) ? DslEscapeUtils.unescapeLiteral(value.substring(1, value.length() - 1)) : value;
	}

	/** The value as a single-quoted literal, escaped. */
	public static String singleQuote(String value) {
		return "'" + DslEscapeUtils.escapeLiteral(value) + "'";
	}
}
