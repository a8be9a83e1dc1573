/*
 * Parser exception for OAS failures; the three constructors pass a message, a cause, or both
 * straight to the parent exception.
 */
package org.talend.transform.parser.oas;

import org.talend.transform.parser.ParserException;

public class OasParserException extends ParserException {

    private static final long serialVersionUID = 1L;

    public OasParserException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public OasParserException(String message) {
        super(message);
    }

    public OasParserException(Throwable throwable) {
        super(throwable);
    }
}
