/*
 * Turns a parser-specific token list into DocTokens for a document viewer, giving each token a
 * numeric type and mapping its 1-based line and column to document offsets. Subclasses supply the
 * accessors for image, position and type, plus the DocToken factory, and call convertTokens with
 * an ILineTracker set up on the same text. How an identifier is classed depends on its
 * neighbouring tokens and on the DsqlMapServices function and parameterized-expression catalogs,
 * which are only consulted once a services instance is given through a constructor or
 * setDsqlMapServices. State carried across the loop gives a java : call or java : new sequence the
 * function type as one unit.
 */
package org.talend.transform.dsql.map.services.doc;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ILineTracker;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;

public abstract class BaseDsqlLexer<T> implements DsqlLexer {

    /**
     * Optional; while null, isFunction and isParamExpr return false, so no identifier becomes a
     * function or parameterized expression.
     */
    private DsqlMapServices dsqlMapServices;

    protected abstract String getImage(T token);

    protected abstract int getBeginLine(T token);

    protected abstract int getBeginColumn(T token);

    protected abstract int getType(T token);

    public BaseDsqlLexer() {
        this(null);
    }

    public BaseDsqlLexer(DsqlMapServices dsqlMapServices) {
        this.dsqlMapServices = dsqlMapServices;
    }

    public void setDsqlMapServices(DsqlMapServices dsqlMapServices) {
        this.dsqlMapServices = dsqlMapServices;
    }

    protected boolean isVariable(String image) {
        return image.startsWith(DsqlConstants.DOLLAR);
    }

    protected boolean isFunction(String image) {
        return dsqlMapServices != null ? dsqlMapServices.getDsqlFunctions().isFunction(image) : false;
    }

    protected boolean isParamExpr(String image) {
        return dsqlMapServices != null ? dsqlMapServices.getDsqlParameterizedExpressions().isParameterizedExpression(image)
                : false;
    }

    /**
     * Walks the tokens in order and appends a DocToken to dsqlTokens for each token whose final
     * type is not negative. dsqlTokens is only appended to, so clearing it is up to the caller.
     * The last emitted token and the next raw token feed the keyword decision.
     */
    protected void convertTokens(List<T> tokens, List<DocToken> dsqlTokens, ILineTracker lineTracker) {
        int size = tokens.size();
        // Tracks the java-call sequence: empty, then "java" after that keyword, then ":" after a
        // colon token, and back to empty once call or new follows.
        String findJava = DsqlConstants.EMPTY_STRING;
        DocToken previousDsqlToken = null;
        T token;
        T nextToken = null;
        for (int index = 0; index < size; index++) {
            token = tokens.get(index);
            // Null for the last token, which isKeyword then treats as having no following
            // assignment.
            nextToken = index < size - 1 ? tokens.get(index + 1) : null;
            int type = getType(token);
            // 1: identifier
            if (type == 1) {
                String image = getImage(token);
                // A dotted or bracketed name such as a.b or x[0] is a path, so it is never tested
                // as a keyword, function or literal.
                if (image.indexOf(DsqlConstants.DOT) >= 0 || image.indexOf(DsqlConstants.LEFT_SQ_BRACKET) >= 0) {
                    // prefixed identifier stays an identifier
                    type = 1;
                } else if ((isFunction(image) || isParamExpr(image)) && index < size - 1
                        && DsqlConstants.LEFT_PAREN.equals(getImage(tokens.get(index + 1)))) {
                    if (isFunction(image)) {
                        // function
                        type = 3;
                    } else {
                        // parameterized expressions
                        type = 6;
                    }
                } else {
                    // An identifier that is not a keyword, literal or variable keeps type 1.
                    if (isKeyword(image, previousDsqlToken, nextToken)) {
                        // keyword
                        type = 0;
                        if (token.toString().equalsIgnoreCase(DsqlConstants.JAVA)) {
                            findJava = DsqlConstants.JAVA;
                            type = 3;
                        }
                        if (findJava.equals(":")
                                && (token.toString().equals(DsqlConstants.CALL) || token.toString().equals(DsqlConstants.NEW))) {
                            findJava = DsqlConstants.EMPTY_STRING;
                            type = 3;
                        }
                    } else if (isLiteral(image)) {
                        type = 4;
                    } else if (isVariable(image)) {
                        type = 2;
                    }
                }
            }
            // Checked for every token, not only identifiers, because the colon after java is not
            // an identifier.
            if (findJava.equals(DsqlConstants.JAVA) && token.toString().equals(":")) {
                findJava = ":";
                type = 3;
            }
            // accept type
            if (type >= 0) {
                DocToken dsqlToken = createDsqlToken(token, type, index, lineTracker);
                dsqlTokens.add(dsqlToken);
                previousDsqlToken = dsqlToken;
            }
        }
    }

    protected DocToken createDsqlToken(T token, int type, int index, ILineTracker lineTracker) {
        int tokenLineIndex = getBeginLine(token) - 1;
        int lineOffset;
        try {
            lineOffset = lineTracker.getLineOffset(tokenLineIndex);
        } catch (BadLocationException e) {
            throw new DsqlLexerException(Messages.getMessage("DsqlLexer.invalidLineIndex", index));
        }
        int beginOffset = getBeginColumn(token) - 1 + lineOffset;
        int endOffset = beginOffset + getImage(token).length();
        int lineIndex;
        try {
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
     * A keyword followed by the assignment token is a name being assigned, so it is not a keyword.
     * After a token that counts as a keyword, only the listed pairs stay keywords. Group then by
     * gives true, but where then select gives false, and select falls through to the literal and
     * variable checks and keeps type 1. A keyword with no keyword token before it is always a
     * keyword.
     */
    protected boolean isKeyword(String image, DocToken previousDsqlToken, T nextToken) {
        if (isKeyword(image)) {
            if (nextToken != null && DsqlConstants.ASSIGN.equals(getImage(nextToken))) {
                // special keyword uses as variable name: "select", "as", "all", "entry", "if" ...
                return false;
            }
            if (previousDsqlToken != null && DsqlTokenUtils.isKeywordToken(previousDsqlToken)) {
                String keyword = image.toLowerCase();
                String previousKeyword = previousDsqlToken.getImage().toLowerCase();
                // Both images are lowercased, so pairs match regardless of case. Any keyword not
                // listed here is rejected when it directly follows a keyword.
                switch (keyword) {
                case DsqlConstants.AS:
                    return DsqlConstants.GROUP.equals(previousKeyword);
                case DsqlConstants.BY:
                    return DsqlConstants.GROUP.equals(previousKeyword) || DsqlConstants.ORDER.equals(previousKeyword);
                case DsqlConstants.JOIN:
                    return DsqlConstants.INNER.equals(previousKeyword) || DsqlConstants.OUTER.equals(previousKeyword);
                case DsqlConstants.OUTER:
                    return DsqlConstants.LEFT.equals(previousKeyword);
                case DsqlConstants.ON:
                    return DsqlConstants.RECURSIVE.equals(previousKeyword);
                case DsqlConstants.ENTRY:
                    return DsqlConstants.SELECT.equals(previousKeyword) || DsqlConstants.ALL.equals(previousKeyword);
                case DsqlConstants.IF:
                    return DsqlConstants.ELSE.equals(previousKeyword);
                case DsqlConstants.ALL:
                    return DsqlConstants.UNION.equals(previousKeyword);
                case DsqlConstants.FROM:
                case DsqlConstants.SELECT:
                case DsqlConstants.SET:
                case DsqlConstants.WITH:
                    return DsqlConstants.ALL.equals(previousKeyword);
                case DsqlConstants.RECURSIVE:
                    return DsqlConstants.FROM.equals(previousKeyword) || DsqlConstants.UNNEST.equals(previousKeyword);
                default:
                    return false;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    protected boolean isLiteral(String image) {
        return DsqlConstants.isLiteral(image);
    }

}
