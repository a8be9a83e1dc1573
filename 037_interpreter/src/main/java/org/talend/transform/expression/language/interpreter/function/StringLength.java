/*
 * Returns the number of UTF-16 char units in the single argument's toString text, so a character
 * outside the Basic Multilingual Plane counts as two; exactly one argument is checked for.
 */
package org.talend.transform.expression.language.interpreter.function;

import org.talend.transform.expression.language.interpreter.AbstractAvroExprFunction;
import org.talend.transform.expression.language.interpreter.AvroExprException;

public class StringLength extends AbstractAvroExprFunction {
    public final static String NAME = "stringLength";

    public StringLength() {
        super(NAME);
    }

    @Override
    public Object call(Object... parms) throws AvroExprException {
        checkNbrOfArguments(parms, 1);
        return parms[0].toString().length();
    }

}
