package org.talend.transform.expression.language.interpreter;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CharStream;

/**
 * Avro expression to evaluate.
 */
public class InputExpression {

    private String _string;

    public InputExpression() {
        // nothing
    }

    public InputExpression(String string) {
        _string = string;
    }

    /**
     * Empties the expression string.
     */
    public void cleanUp() {
        _string = null;
    }

    /**
     * @return the internal expression string
     */
    public String getString() {
        return _string;
    }

    /**
     * Sets the internal expression string.
     * 
     * @param string
     *            the expression string
     */
    public void setString(String string) {
        _string = string;
    }

    /**
     * @return a character stream for the current internal expression string
     */
    public CharStream getCharStream() {
        if (_string != null) {
            return new ANTLRInputStream(_string);
        }
        throw new AvroExprException(Messages.getMessage("AvroExprInterpreterInput.noInput_err"));
    }
}
