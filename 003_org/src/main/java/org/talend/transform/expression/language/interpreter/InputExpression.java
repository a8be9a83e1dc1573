package org.talend.transform.expression.language.interpreter;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CharStream;

/**
 * Holds the expression text; a new CharStream is built from it on each request.
 */
public class InputExpression {

    /** Expression string */
    private String _string;

    /**
     * Default constructor
     */
    public InputExpression() {
    }

    /**
     * Constructor with a string expression
     */
    public InputExpression(String string) {
        _string = string;
    }

    public void cleanUp() {
        _string = null;
    }

    /**
     * @return the expression string value
     */
    public String getString() {
        return _string;
    }

    /**
     * @param string
     *            the expression string value to set
     */
    public void setString(String string) {
        _string = string;
    }

    public CharStream getCharStream() {
        // An empty string is accepted; a null string, from the default constructor or after
        // cleanUp, throws AvroExprException.
        if (_string != null) {
            return new ANTLRInputStream(_string);
        }
        throw new AvroExprException(Messages.getMessage("AvroExprInterpreterInput.noInput_err")); //$NON-NLS-1$
    }

}
