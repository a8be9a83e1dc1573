/*
 * Exception type for JSON schema parsing whose three constructors pass a message, a cause, or both
 * straight to ParserException.
 */
package org.talend.transform.parser.json.schema;

import org.talend.transform.parser.ParserException;

public class JsonSchemaParserException extends ParserException {

    private static final long serialVersionUID = 1L;

    public JsonSchemaParserException(String message, Throwable cause) {
        super(message, cause);
    }

    public JsonSchemaParserException(String message) {
        super(message);
    }

    public JsonSchemaParserException(Throwable cause) {
        super(cause);
    }

}
