/*
 * Converts the single argument's text to lower case with String.toLowerCase under the default
 * locale, so results can vary with the JVM's locale; a non-string argument is first made into text
 * with toString.
 */
package org.talend.transform.expression.language.interpreter.function;

import org.talend.transform.expression.language.interpreter.AbstractAvroExprFunction;
import org.talend.transform.expression.language.interpreter.AvroExprException;

public class LowerCase extends AbstractAvroExprFunction {
    public final static String NAME = "lowerCase";

    public LowerCase() {
        super(NAME);
    }

    @Override
    public Object call(Object... parms) throws AvroExprException {
        checkNbrOfArguments(parms, 1);
        return parms[0].toString().toLowerCase();
    }

}
