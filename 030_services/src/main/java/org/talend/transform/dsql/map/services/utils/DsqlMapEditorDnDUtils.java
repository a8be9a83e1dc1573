/*
 * Finds DSQL tokens near a caret offset for drag-and-drop in the mapping editor. It covers the
 * token under the offset, the function whose argument list encloses the offset, and the offset
 * where a further argument of a function can go. Every lookup moves token by token through the
 * DsqlScript and classifies tokens with DsqlTokenUtils or the script's DsqlLexer. Parentheses are
 * matched by counting depth, backward in getTargetFunctionToken and forward in getRightParenthese.
 * NextFreeFuncArg carries the insertion offset and whether a comma must come before the inserted
 * text.
 */
package org.talend.transform.dsql.map.services.utils;

import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.viewer.lexer.DsqlLexer;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.map.services.doc.DsqlTokenUtils;

/**
 * Helpers to manage Drag'n drop in the mapping editor
 */
public class DsqlMapEditorDnDUtils {

	/**
	 * Returns the function or parameter expression token under the offset, or null. When the
	 * offset is on a "(", the token just before it is tested instead.
	 */
	public static DocToken getCurrentFuncOrParamExprToken(int offset, DsqlScript dsqlScript) {
		DocToken currentToken = getTokenAtCurrentOffset(offset, dsqlScript);
		if (currentToken != null && isLeftParentheseToken(currentToken)) {
			// if "(", then assume the token before it as the target
			currentToken = dsqlScript.getPreviousToken(currentToken);
		}
		if (currentToken != null && isFuncOrParamExprToken(currentToken)) {
			return currentToken;
		} else
			return null;
	}

	/**
	 * <p>
	 * Search in the backward direction from the current offset to find the function token enclosing the offset.
	 * 
	 * @return the token associated to the function, or null if none is found
	 */
	public static DocToken getTargetFunctionToken(int offset, DsqlScript dsqlScript) {
		DocToken currentToken = getTokenAtCurrentOffset(offset, dsqlScript);
		if (currentToken != null && isLeftParentheseToken(currentToken)) {
			// if "(", then assume the token before it as the target
			currentToken = dsqlScript.getPreviousToken(currentToken);
		}
		if (currentToken != null && isFunctionToken(currentToken)) {
			return currentToken;
		}
		// if ")", then assume function as the target
		int openedParentheses = 0;
		// Unless the search starts on a ")", the offset is inside an argument list, so the count
		// starts at one open parenthesis. With no token at the offset, the nearest token before it
		// is used. Example f(g(x), y) with the caret on y: the ")" after x raises the count to 2,
		// and the "(" of g lowers it to 1, so g is skipped. The "(" of f then lowers it to 0 and f
		// is returned.
		if (currentToken == null || !isRightParentheseToken(currentToken)) {
			openedParentheses++;
			currentToken = currentToken != null ? currentToken : getTargetToken(offset, dsqlScript);
		}
		while (currentToken != null) {
			// if ")", then openedParentheses++
			if (isRightParentheseToken(currentToken)) {
				openedParentheses++;
			}
			// if "(", then openedParentheses--
			else if (isLeftParentheseToken(currentToken)) {
				openedParentheses--;
			}
			currentToken = dsqlScript.getPreviousToken(currentToken);
			// A function only matches when the parentheses passed so far balance to zero, so
			// functions of nested, closed calls are passed over.
			if (currentToken != null && (currentToken !=null && isFunctionToken(currentToken) && openedParentheses == 0)) {
				return currentToken;
			}
		}
		return null;
	}

	protected static boolean isFunctionToken(DocToken token) {
		return DsqlTokenUtils.isFunctionToken(token);
	}

	protected static boolean isFuncOrParamExprToken(DocToken token) {
		if (!DsqlTokenUtils.isFunctionToken(token) && !DsqlTokenUtils.isParamExprToken(token)) {
			return false;
		} else
			return true;
	}

	protected static boolean isHPathOrVariableOrLiteralToken(DocToken token) {
		if (!DsqlTokenUtils.isHPathToken(token) && !DsqlTokenUtils.isVariableToken(token) && !DsqlTokenUtils.isLiteralToken(token)) {
			return false;
		} else
			return true;
		
	}
	protected static boolean isLeftParentheseToken(DocToken token) {
		return DsqlTokenUtils.isLeftParenthesis(token);
	}

	protected static boolean isRightParentheseToken(DocToken token) {
		return DsqlTokenUtils.isRightParenthesis(token);
	}

	protected static DocToken getTokenAtCurrentOffset(int caretOffset, DsqlScript dsqlScript) {
		return dsqlScript.getTokenAtOffset(caretOffset);
	}

	/**
	 * Steps the offset down one at a time until a token is found, and gives null if nothing is
	 * found down to offset 0.
	 */
	protected static DocToken getTargetToken(int caretOffset, DsqlScript dsqlScript) {
		DocToken currentToken = dsqlScript.getTokenAtOffset(caretOffset);
		while (currentToken == null && caretOffset > 0) {
			currentToken = dsqlScript.getTokenAtOffset(--caretOffset);
		}
		return currentToken;

	}

	/**
	 * <p>
	 * Return the offset where the next free argument of the function can be inserted
	 * 
	 * @return the next free argument offset, and whether a comma is needed before it
	 */
	public static NextFreeFuncArg getNextFuncFreeArgOffset(DocToken funcToken, int caretOffset, DsqlScript dsqlScript) {
		// The default is the caret offset with no comma. It is returned when no "(" follows the
		// function, the script ends after it, or no matching ")" is found.
		NextFreeFuncArg nextFreeFuncArg = new NextFreeFuncArg(caretOffset);
		DsqlLexer dsqlLexer = dsqlScript.getDsqlLexer();
		DocToken nextToken = getNextLeftParentheseToken(dsqlScript, funcToken);
		if (nextToken == null) {
			return nextFreeFuncArg;
		}
		if (!dsqlLexer.isLeftParenthesis(nextToken)) {
			throw new IllegalArgumentException(Messages.getMessage("DsqlViewerDnDProcessor.leftParenthesisExpected"));
		}
		nextToken = dsqlScript.getNextToken(nextToken);
		if (nextToken == null) {
			return nextFreeFuncArg;
		}
		// An empty first slot, as in f() or f(,b), is filled at the start of the token after "(".
		if (dsqlLexer.isComma(nextToken) || dsqlLexer.isRightParenthesis(nextToken)) {
			return nextFreeFuncArg.setOffset(nextToken.getBeginOffset());
		}
		nextToken = getRightParenthese(dsqlScript, nextToken, 0);
		if (nextToken != null) {
			DocToken previousToken = dsqlScript.getPreviousToken(nextToken);
			// Trailing commas mark empty slots, so the walk goes back over the run of commas, then
			// forward to its first comma. Example f(a,,): the offset is the end of the first comma
			// and no comma is needed.
			if (dsqlLexer.isComma(previousToken)) {
				while (dsqlLexer.isComma(previousToken)) {
					previousToken = dsqlScript.getPreviousToken(previousToken);
				}
				previousToken = dsqlScript.getNextToken(previousToken);
				return nextFreeFuncArg.setOffset(previousToken.getEndOffset());
			} else {
				// The last argument is taken, as in f(a), so the caller must add a comma after a.
				nextFreeFuncArg.setNeedComma(true);
				return nextFreeFuncArg.setOffset(previousToken.getEndOffset());
			}
		}
		return nextFreeFuncArg;
	}

	/**
	 * Recurses once per token, adding one per "(" and removing one per ")". Returns the first ")"
	 * met at depth zero, or null when the tokens run out.
	 */
	protected static DocToken getRightParenthese(DsqlScript dsqlScript, DocToken currentToken, int openedParentheses) {
		if (currentToken == null) {
			return null;
		}
		if (dsqlScript.getDsqlLexer().isLeftParenthesis(currentToken)) {
			return getRightParenthese(dsqlScript, dsqlScript.getNextToken(currentToken), openedParentheses + 1);

		} else if (dsqlScript.getDsqlLexer().isRightParenthesis(currentToken)) {
			if (openedParentheses == 0) {
				return currentToken;
			}
			return getRightParenthese(dsqlScript, dsqlScript.getNextToken(currentToken), openedParentheses - 1);
		}
		return getRightParenthese(dsqlScript, dsqlScript.getNextToken(currentToken), openedParentheses);
	}

	public static boolean needToPrependWithSpace() {
		return false;
	}

	public static String prependWithSpace(String str) {
		return new StringBuilder(" ").append(str).toString();

	}

	/**
	 * Setters return this so calls can be chained, and needComma starts false.
	 */
	public static class NextFreeFuncArg {
		private int offset;
		private boolean needComma;

		public NextFreeFuncArg(int offset) {
			this.offset = offset;
		}

		public int getOffset() {
			return this.offset;
		}

		public NextFreeFuncArg setOffset(int offset) {
			this.offset = offset;
			return this;
		}

		public boolean isNeedComma() {
			return this.needComma;
		}

		public NextFreeFuncArg setNeedComma(boolean needComma) {
			this.needComma = needComma;
			return this;
		}

	}

	/**
	 * Skips function or parameter expression tokens after funcToken and returns the next token
	 * only if it is "(".
	 */
	protected static DocToken getNextLeftParentheseToken(DsqlScript dsqlScript, DocToken funcToken) {
		DocToken nextToken = dsqlScript.getNextToken(funcToken);
		while (nextToken != null && isFuncOrParamExprToken(nextToken)) {
			nextToken = dsqlScript.getNextToken(nextToken);
		}
		if (nextToken != null && isLeftParentheseToken(nextToken)) {
			return nextToken;
		}
		return null;

	}


	/**
	 * Returns the token under the offset if it is an hpath, variable or literal token, else null.
	 * Unlike the function lookups, a "(" is not stepped over.
	 */
	public static DocToken getCurrentHPathOrVariableToken(int offset, DsqlScript dsqlScript) {
		DocToken currentToken = getTokenAtCurrentOffset(offset, dsqlScript);
		if (currentToken != null && isHPathOrVariableOrLiteralToken(currentToken)) {
			return currentToken;
		} else
			return null;
	}
}
