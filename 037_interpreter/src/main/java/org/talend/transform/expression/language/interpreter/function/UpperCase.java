/*
 * Converts the single argument's text to upper case with String.toUpperCase under the default
 * locale, so output can vary with the JVM's locale; a non-string argument is first made into text
 * with toString.
 */
package org.talend.transform.expression.language.interpreter.function;

import org.talend.transform.expression.language.interpreter.AbstractAvroExprFunction;
import org.talend.transform.expression.language.interpreter.AvroExprException;

public class UpperCase extends AbstractAvroExprFunction {
    public final static String NAME = "upperCase";

    public UpperCase() {
        super(NAME);
    }

    @Override
    public Object call(Object... parms) throws AvroExprException {
        checkNbrOfArguments(parms, 1);
        return parms[0].toString().toUpperCase();
    }

}
