/*
 * Unchecked exception for lexing failures; BaseDsqlLexer throws it when a token's line cannot be
 * mapped to a document offset. The constructors mirror RuntimeException's.
 */
package org.talend.transform.dsql.map.services.doc;

public class DsqlLexerException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DsqlLexerException() {
        super();
    }

    public DsqlLexerException(String message, Throwable cause) {
        super(message, cause);
    }

    public DsqlLexerException(String message) {
        super(message);
    }

    public DsqlLexerException(Throwable cause) {
        super(cause);
    }

}
