// Stand-in for the DSQL language library (not served): what the parser knew where the text ended: the keywords it could take there, the context (expression,
// query clauses, sub-query) and the last token. Completion proposals are built on it.
package org.talend.maplang.fragment.parser;

import java.util.List;

public interface FragmentParserInfo {

	/** Keyword names, words joined by '_' (SELECT, WHERE, ORDER_BY, LEFT_OUTER_JOIN ...). */
	List<String> getExpectedKeywords();

	boolean hasExprContext();

	boolean hasQueryBlockContext();

	boolean hasSubQueryContext();

	boolean hasLastTokenInfo();

	/** True when the last token could not be lexed (an unclosed string, a stray character). */
	boolean isLastTokenInvalid();

	String getLastTokenImage();

	/** The name of the last token's FragmentConstants.TokenType. */
	String getLastTokenType();
}
