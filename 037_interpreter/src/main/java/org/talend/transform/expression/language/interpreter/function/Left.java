/*
 * Returns the leading characters of the first argument's text, taking as many as the second
 * argument gives; that argument must be a Number and is truncated by intValue.
 */
package org.talend.transform.expression.language.interpreter.function;

import org.talend.transform.expression.language.interpreter.AbstractAvroExprFunction;
import org.talend.transform.expression.language.interpreter.AvroExprException;

public class Left extends AbstractAvroExprFunction {
    public final static String NAME = "left";

    public Left() {
        super(NAME);
    }

    @Override
    public Object call(Object... parms) throws AvroExprException {
        checkNbrOfArguments(parms, 2);
        checkArgumentClass(parms, 1, Number.class);
        
        String s = parms[0].toString();

        int endIndex = ((Number) parms[1]).intValue();

        // The count must lie between 0 and the text length, or substring throws
        // StringIndexOutOfBoundsException; left("hello", 2) gives "he".
        return s.substring(0, endIndex);
    }

}
