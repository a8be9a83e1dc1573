/*
 * Extracts part of the first argument's text from a 0-based start and a length. Both must be
 * Numbers and are truncated by intValue.
 */
package org.talend.transform.expression.language.interpreter.function;

import org.talend.transform.expression.language.interpreter.AbstractAvroExprFunction;
import org.talend.transform.expression.language.interpreter.AvroExprException;

public class Substring extends AbstractAvroExprFunction {
    public final static String NAME = "substring";

    public Substring() {
        super(NAME);
    }

    @Override
    public Object call(Object... parms) throws AvroExprException {
        checkNbrOfArguments(parms, 3);
        checkArgumentClass(parms, 1, Number.class);
        checkArgumentClass(parms, 2, Number.class);

        String s = parms[0].toString();
        int beginIndex = ((Number) parms[1]).intValue();
        int length = ((Number) parms[2]).intValue();

        // The end is the start plus the length, so substring("hello", 1, 3) reads indices 1 to 3
        // and gives "ell". A range past the text end, or a negative value, makes substring throw.
        int endIndex = beginIndex + length;

        return s.substring(beginIndex, endIndex);
    }

}
