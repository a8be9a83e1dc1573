/*
 * Returns the trailing characters of the first argument's text, as many as the second argument
 * gives; that argument must be a Number and is truncated by intValue.
 */
package org.talend.transform.expression.language.interpreter.function;

import org.talend.transform.expression.language.interpreter.AbstractAvroExprFunction;
import org.talend.transform.expression.language.interpreter.AvroExprException;

public class Right extends AbstractAvroExprFunction {
    public final static String NAME = "right";

    public Right() {
        super(NAME);
    }

    @Override
    public Object call(Object... parms) throws AvroExprException {
        checkNbrOfArguments(parms, 2);
        checkArgumentClass(parms, 1, Number.class);

        String s = parms[0].toString();
        int size = ((Number) parms[1]).intValue();

        // For right("hello", 2) the start is 5 - 2 = 3, which gives "lo". A count above the text
        // length makes the start negative, and substring then throws.
        int beginIndex = s.length() - size;
        return s.substring(beginIndex);
    }

}
