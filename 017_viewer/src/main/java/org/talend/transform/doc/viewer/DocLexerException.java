/*
 * Unchecked exception declared by DocLexer.tokenize, with the usual message and cause
 * constructors; callers need not catch it.
 */
package org.talend.transform.doc.viewer;

public class DocLexerException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DocLexerException() {
        super();
    }

    public DocLexerException(String message, Throwable cause) {
        super(message, cause);
    }

    public DocLexerException(String message) {
        super(message);
    }

    public DocLexerException(Throwable cause) {
        super(cause);
    }

}
