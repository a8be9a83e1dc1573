/*
 * Finds the first occurrence of the second argument's text in the first argument's text and
 * reports it as a 1-based position, with exactly two arguments checked for.
 */
package org.talend.transform.expression.language.interpreter.function;

import org.talend.transform.expression.language.interpreter.AbstractAvroExprFunction;
import org.talend.transform.expression.language.interpreter.AvroExprException;

public class IndexOf extends AbstractAvroExprFunction {
    public final static String NAME = "indexOf";

    public IndexOf() {
        super(NAME);
    }

    @Override
    public Object call(Object... parms) throws AvroExprException {
        checkNbrOfArguments(parms, 2);
        int index = parms[0].toString().indexOf(parms[1].toString());
        // String.indexOf counts from 0, so a hit is shifted by one: indexOf("hello", "l") turns 2
        // into 3. A miss stays -1, not 0.
        if (index >= 0) {
            return index + 1;
        } else {
            return -1;
        }
    }

}
