/*
 * Signals JSON that the lexer cannot tokenize, such as mismatched brackets or misplaced colons and
 * commas. As a DocLexerException it can leave DocLexer.tokenize, and every constructor just passes
 * its arguments to the parent.
 */
package org.talend.transform.dsql.map.editor.testrun.json;

import org.talend.transform.doc.viewer.DocLexerException;

/**
 * Exception thrown by {@code JsonLexer}.
 */
public class JsonLexerException extends DocLexerException {

    private static final long serialVersionUID = 1L;

    public JsonLexerException() {
        super();
    }

    public JsonLexerException(String message, Throwable cause) {
        super(message, cause);
    }

    public JsonLexerException(String message) {
        super(message);
    }

    public JsonLexerException(Throwable cause) {
        super(cause);
    }
}
