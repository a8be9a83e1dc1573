/*
 * Converts a parser's native tokens (type T) into DocTokens with document offsets, refining the
 * token kind along the way. Subclasses supply the accessors for image, line, column and type, plus
 * the function and parameter-expression tests. convertTokensFromLexer walks the list in order and
 * reclassifies simple name tokens as function, parameter expression, keyword, literal or variable.
 * It uses the following token and the last emitted token to decide. A small "java" / ":" /
 * "call"-or-"new" state marks that sequence as functions. createDsqlToken maps 1-based line and
 * column to offsets through the ILineTracker.
 */
package org.talend.transform.dsql.viewer.lexer;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ILineTracker;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.dsql.viewer.DsqlConstants;
import org.talend.transform.dsql.viewer.Messages;
import org.talend.transform.dsql.viewer.tokens.DsqlTokenType;
import org.talend.transform.dsql.viewer.tokens.DsqlTokenUtils;

public abstract class BaseDsqlLexer<T> implements DsqlLexer {

	protected BaseDsqlLexer() {
		super();
	}

	/**
	 * Any image starting with "$" counts as a variable. An empty image returns false.
	 */
	protected boolean isVariable(String image) {
		return image.startsWith("$"); //$NON-NLS-1$
	}

	protected abstract boolean isFunction(String image);

    protected abstract boolean isParamExpr(String image);

    protected abstract String getImage(T token);

    protected abstract int getBeginLine(T token);

    protected abstract int getBeginColumn(T token);

    protected abstract int getType(T token);
        
	protected void convertTokensFromLexer(List<T> tokens, List<DocToken> dsqlTokens, ILineTracker lineTracker) {
		convertTokensFromLexer(tokens, dsqlTokens, lineTracker, 0);
	}

    /**
     * Appends to dsqlTokens without clearing it. A startIndex at or past the list size adds
     * nothing.
     */
    protected void convertTokensFromLexer(List<T> tokens, List<DocToken> dsqlTokens, ILineTracker lineTracker, int startIndex) {
		int size = tokens.size();
		// Sequence state: "" becomes "java" after a java keyword, then ":" after a colon token,
		// then back to "" on call or new. These checks use token.toString(), not getImage, so they
		// depend on T's toString.
		String findJava = "";
		// The last token actually emitted (type >= 0), which is not always the previous list
		// entry. isKeyword uses it for context.
		DocToken previousDsqlToken = null;
		T nextToken = null;
		for (int index = startIndex; index < size; index++) {
            T token = tokens.get(index);
			nextToken = (index < size-1) ? tokens.get(index+1) : null;
			
            int type = getType(token);
            // 2 = name / identifier token
            if (type == DsqlTokenType.HPATH) {
				String image = getImage(token);
				// Only simple names with no '.' or '[' are reclassified. Dotted or indexed paths
				// keep HPATH.
				if ( (image.indexOf(".") < 0) && (image.indexOf("[") < 0) ){//$NON-NLS-1$
					// A name counts as a function or parameter expression only when the very next
					// token is "(". So "count(" becomes FUNCTION, while a bare "count" falls
					// through to the keyword, literal and variable tests.
					if ((isFunction(image) || isParamExpr(image))
							&& (index < size - 1) && ("(").equals(getImage(tokens.get(index+1)))) {
						// When a name passes both tests, function wins over parameter expression.
						if (isFunction(image)) {
							type = DsqlTokenType.FUNCTION;
						} else {//isParamExpr(image)
							type = DsqlTokenType.PARAM_EXPR;
						}
					} else if (isKeyword(image, previousDsqlToken, nextToken)) {
						type = DsqlTokenType.KEYWORD;
						
						// Case is ignored here, so "JAVA" also starts the sequence and is typed as
						// a function instead of a keyword.
						if (token.toString().equalsIgnoreCase("java")) {
							findJava = "java"; 
							type = DsqlTokenType.FUNCTION;							
						}
						
						if (findJava.equals(":")) {
							// Only after "java" and ":" does a case-sensitive "call" or "new" end
							// the sequence and get typed as a function.
							if (token.toString().equals("call") || token.toString().equals("new")) {
								findJava = ""; 
								type = DsqlTokenType.FUNCTION;								
							}	
						}						
					} else if (isLiteral(image)) {
						type = DsqlTokenType.LITERAL;
					} else if (isVariable(image)) {
						// A simple name that matches none of these tests keeps the type the lexer
						// gave it.
						type = DsqlTokenType.VARIABLE;
					}
				}
                else{
            		type = DsqlTokenType.HPATH;
            	}			
			}
			
			// This check runs for every token type, not only names. The state stays "java" until a
			// ":" token arrives, and that colon is then typed as a function.
			if (findJava.equals("java") && token.toString().equals(":")) {
				findJava = ":"; 
				type = DsqlTokenType.FUNCTION;
			}			
			
            // Tokens with a negative type are dropped and never become previousDsqlToken.
            if (type >= 0) {
				DocToken dsqlToken = createDsqlToken(token, type, index, lineTracker);
				dsqlTokens.add(dsqlToken);
				previousDsqlToken = dsqlToken;
			}
		}
	}

    /**
     * Turns tokens whose kinds a parser gave: here classified as the lexer's tokens; a lexer that
     * reads the parser's kinds overrides it.
     */
    protected void convertTokensFromParser(List<T> tokens, List<DocToken> dsqlTokens, ILineTracker lineTracker) {
        convertTokensFromLexer(tokens, dsqlTokens, lineTracker);
    }

    protected DocToken createDsqlToken(T token, int type, int index, ILineTracker lineTracker) {
        int tokenLineIndex = getBeginLine(token)-1;
		int lineOffset;
		try {
			lineOffset = lineTracker.getLineOffset(tokenLineIndex);
		} catch (BadLocationException e) {
            // The message carries the token's list index, not the bad line number.
            throw new DsqlLexerException(Messages.getMessage("DsqlLexer.invalidLineIndex", index));
		}
		int beginOffset = getBeginColumn(token)-1 + lineOffset;
		int endOffset = beginOffset + getImage(token).length();
		int lineIndex;
		try {
			// The line is recomputed from the final offset. If that lookup fails, it falls back to
			// the line the token reported.
			lineIndex = lineTracker.getLineNumberOfOffset(beginOffset);
		} catch (BadLocationException e) {
			lineIndex = tokenLineIndex;
		}
        return newDsqlToken(token, index, type, beginOffset, endOffset, lineIndex);
	}

    protected abstract DocToken newDsqlToken(T token, int index, int type, int beginOffset, int endOffset, int lineIndex);

	protected boolean isKeyword(String image) {
		return DsqlConstants.isDsqlKeyword(image);
	}

	/**
	 * A keyword followed by the assignment token is treated as a plain name. After another
	 * keyword, only the listed pairs stay keywords: "group by" is true, "select from" is false.
	 * Without a preceding keyword, every DSQL keyword is accepted.
	 */
	protected boolean isKeyword(String image, DocToken previousDsqlToken, T nextToken) {
		if (isKeyword(image)) {
			// case with assignment
			if ( (nextToken != null) && (DsqlConstants.ASSIGN.equals(getImage(nextToken))) ) {
				return false;
			}
			// with context
			else if ( (previousDsqlToken != null) && (DsqlTokenUtils.isKeywordToken(previousDsqlToken)) ) {
				// Both images are lower-cased, so these pairings ignore case.
				String keyword = image.toLowerCase();
				String previousKeyword = previousDsqlToken.getImage().toLowerCase();
				switch (keyword) {
				case "all": //$NON-NLS-1$
					return ("union".equals(previousKeyword)); //$NON-NLS-1$
				case "as": //$NON-NLS-1$
					return ("group".equals(previousKeyword)); //$NON-NLS-1$
				case "by": //$NON-NLS-1$
					return ( ("group".equals(previousKeyword)) || ("order".equals(previousKeyword)) ); //$NON-NLS-1$//$NON-NLS-2$
				case "entry": //$NON-NLS-1$
					return ( ("select".equals(previousKeyword)) || ("all".equals(previousKeyword)) ); //$NON-NLS-1$//$NON-NLS-2$
				case "from": //$NON-NLS-1$
					return ("all".equals(previousKeyword)); //$NON-NLS-1$
				case "if": //$NON-NLS-1$
					return ("else".equals(previousKeyword)); //$NON-NLS-1$
				case "join": //$NON-NLS-1$
					return ( ("inner".equals(previousKeyword)) || ("outer".equals(previousKeyword)) ); //$NON-NLS-1$//$NON-NLS-2$
				case "on": //$NON-NLS-1$
					return ("recursive".equals(previousKeyword)); //$NON-NLS-1$
				case "outer": //$NON-NLS-1$
					return ("left".equals(previousKeyword)); //$NON-NLS-1$
				case "recursive": //$NON-NLS-1$
					return ( ("from".equals(previousKeyword)) || ("unnest".equals(previousKeyword)) ); //$NON-NLS-1$//$NON-NLS-2$
				case "select": //$NON-NLS-1$
					return ("all".equals(previousKeyword)); //$NON-NLS-1$
				case "set": //$NON-NLS-1$
					return ("all".equals(previousKeyword)); //$NON-NLS-1$
				case "with": //$NON-NLS-1$
					return ("all".equals(previousKeyword)); //$NON-NLS-1$
				// Any other keyword directly after a keyword is not highlighted as a keyword.
				default:
					return false;
				}
			}
			return true;
		}
		return false;
	}

	protected boolean isLiteral(String image) {
		return DsqlConstants.isLiteral(image);
	}
}
